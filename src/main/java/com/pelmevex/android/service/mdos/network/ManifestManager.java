/*
 * Set with a server URI, app id, asset base path and AdSourceManager; start, stop and reset it,
 * then read the Manifest or a creative's asset map.
 */
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Manifest;

import java.io.File;
import java.util.Map;

public interface ManifestManager {
	public void start();
	public void stop();
	public void reset();
	
	public void setServerURI(String serverURI);
	public void setAppId(String appId);
	
	public void setAssetBasePath(File assetBasePath);
	public void setAdSourceManager(AdSourceManager adSourceManager);
	
	public Manifest getManifest();
	/**
	 * creativeId is a String here but a Long in AdSourceManager.getAdProviderByCreativeId.
	 */
	public Map<String, Asset> getAssetsForCreativeId(String creativeId);
}

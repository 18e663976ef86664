/*
 * Gives the device id and its manifest, ad-source and storage managers.
 */
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.mdos.local.DeviceManagerLocal;

/**
 * Extends the empty DeviceManagerLocal.
 */
public interface DeviceManager extends DeviceManagerLocal {
	public String getDeviceId();
	
	public ManifestManager getManifestManager();
	public AdSourceManager getAdSourceManager();
	public StorageManager getStorageManager();
}

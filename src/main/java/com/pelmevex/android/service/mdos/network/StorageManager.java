/*
 * Fetches a DownloadSet, gives the asset base path as a File and a String, and stops.
 */
package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;

public interface StorageManager {
	public void fetch(DownloadSet assets);
	
	public File getAssetBasePath();
	public String baseDir();
	
	public void stop();
}

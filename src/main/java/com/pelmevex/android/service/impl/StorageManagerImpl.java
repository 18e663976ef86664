/*
 * Stores downloaded assets in a private app directory named "pelmevex" and reports each download
 * to the DownloadSet. fetch streams each item's URL through a shared PelmeVexRuntime into
 * item.file, one item after another on the calling thread. getAssetBasePath and baseDir expose the
 * same directory so callers can place item files inside it.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.pelmevex.android.workflow.PelmeVexRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Keeps the assets in the app's "pelmevex" folder (beside the manifest files, which the manifest's
 * asset reconciling skips).
 */
public class StorageManagerImpl implements StorageManager {

	private static final PelmeVexRuntime http = new PelmeVexRuntime(null);

	private final File assetBasePath;

	public StorageManagerImpl(Context context) {
		// getDir creates the directory if it does not exist, so the path exists once the
		// constructor returns.
		assetBasePath = context.getDir("pelmevex", Context.MODE_PRIVATE);
	}

	/**
	 * Downloads each item to its file on the calling thread and reports each to the set.
	 */
	@Override
	public void fetch(DownloadSet assets) {
		for (DownloadItem item : assets) {
			// Starts as OK and changes to FAILED only in the catch, so each item gets exactly one
			// fetchDone call whatever happens.
			int code = DownloadItem.RETURN_FETCH_OK;
			// try-with-resources closes both streams before fetchDone runs, so the file has been
			// written out by the time the set is told. A bad URL, a network error or a write error
			// all lead to the FAILED code.
			try (InputStream in = http.doStreamGet(new URI(item.url), null);
					OutputStream out = new FileOutputStream(item.file)) {
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns -1 at end of stream; a read of 0
				// bytes just loops again.
				for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
					out.write(buffer, 0, read);
				}
			} catch (Exception e) {
				Loggy.storage("could not fetch " + item.url + ": " + e);
				code = DownloadItem.RETURN_FETCH_FAILED;
			}
			assets.fetchDone(item.url, item.file, code);
		}
	}

	@Override
	public File getAssetBasePath() {
		return assetBasePath;
	}

	@Override
	public String baseDir() {
		return assetBasePath.getPath();
	}

	/**
	 * Nothing runs between fetches: each runs to its end on its caller's thread.
	 */
	@Override
	public void stop() {
	}
}

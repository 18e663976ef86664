/*
 * Tracks a batch of downloads and reports the outcome through two continuations. Each add sets the
 * pending count to the list size, so every item should be added before any fetch reports back.
 * fetchDone either fires failure on a failed fetch or counts down toward success.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.Loggy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadSet implements Iterable<DownloadItem> {
	public final AtomicInteger totalAssets = new AtomicInteger(0);

	private final AtomicBoolean failed = new AtomicBoolean(false);
	private final Continuation success;
	private final Continuation failure;
	ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
	
	public DownloadSet(Continuation success, Continuation failure) {
		this.success = success;
		this.failure = failure;
	}
	
	public void add(DownloadItem item) {
		items.add(item);
		totalAssets.set(items.size());
	}
	
	public void fetchDone(String url, String response, int fetchResponseCode) {
		// A failed fetch sets the flag and calls failure at once, without touching the pending
		// count.
		if(fetchResponseCode == DownloadItem.RETURN_FETCH_FAILED) {
			failed.set(true);
			Loggy.storage("fetch completed unsuccessfully.  proceeding failure.proceed() " + failure);
			failure.proceed();
		} else {
			// With three items added, successful reports take the count to 2, 1, 0, and only the
			// third one calls success.
			if(totalAssets.decrementAndGet() == 0) {
				Loggy.storage("fetch completed successfully.  proceeding success.proceed() " + success);
				success.proceed();
			}
		}
	}

	public Iterator<DownloadItem> iterator() {
		return items.iterator();
	}

	public boolean failed() {
		return failed.get();
	}
}

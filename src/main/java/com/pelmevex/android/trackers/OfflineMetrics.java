/*
 * Queues tracking URLs in a local SQLite table named metrics and sends them later by HTTP GET on a
 * low-priority daemon thread that runs its own Looper. addMetricURLToDB stores each new URL once,
 * with an expiry at the next UTC midnight. runMetricsQueueThread starts that thread, which creates
 * handler and posts a send pass. addDelayed and postMetricEventViaWebView reuse that handler, so
 * they depend on runMetricsQueueThread having run first.
 */
package com.pelmevex.android.trackers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.ManifestManagerImpl;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class OfflineMetrics {
	
	private MetricsSQLite metricsDBhelper;
	private SQLiteDatabase database;
	private Handler handler;
	private Context context;
	private static OfflineMetrics instance = null;
	private Thread looperThread;
	private int attempts = 0;
	private static final int MILISECONDS_UNTIL_ATTEMPT = 60000;
	private static final int MAX_ATTEMPTS = 10;

	/**
	 * Set when a send pass is started or scheduled, and cleared only when a pass finds the table
	 * drained; canRunMetrics refuses to start another pass while it is set.
	 */
	private volatile boolean isRunning;
	
	public static synchronized OfflineMetrics getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineMetrics(context);
		}
		return instance;
	}

	public synchronized boolean isRunning() {
		return this.isRunning;
	}

	public synchronized void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * True only when the manifest enables offline metrics, at least one row is queued, and no pass
	 * is active.
	 */
	public boolean canRunMetrics() {
		return (ManifestManagerImpl.getInstance().getManifest()
				.hasOfflineMetrics()
				&& !getMetricsList().isEmpty() && !isRunning());
	}

	public synchronized void runMetricsQueueThread() {
		try {
			// The Handler is created inside this thread after Looper.prepare, so every posted pass
			// runs here one at a time, off the caller's thread.
			looperThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					handler = new Handler();
					isRunning = true;
					handler.post(attemptToSendMetrics());
					Looper.loop();
				}
			});
			looperThread.setDaemon(true);
			looperThread.setPriority(Thread.MIN_PRIORITY);
			looperThread.start();
		} catch (Exception e) {
			Loggy.service("Error processing queue" + e.getMessage());
		}
	}

	/**
	 * Does nothing until the looper thread has created handler; otherwise the pass runs 60000 ms
	 * later.
	 */
	public void addDelayed() {
		try {
			if (handler != null && looperThread != null) {
				isRunning = true;
				handler.postDelayed(attemptToSendMetrics(),
						MILISECONDS_UNTIL_ATTEMPT);
			}
		} catch (Exception e) {
			if (Loggy.Enabled)
				e.printStackTrace();
		}
	}

	private Runnable attemptToSendMetrics() {
		return new Runnable() {
			public void run() {
				try {
					if (isInternetAvailable()) {
						boolean isInternetAvailable = true;
						ArrayList<Metrics> listMetrics = getMetricsList();
						if (!listMetrics.isEmpty()) {
							// Connectivity is checked again for each row, so a drop partway
							// through stops the loop; rows already visited are gone and the rest
							// stay for the retry.
							for (Metrics item : listMetrics) {
								if (isInternetAvailable()) {
									if (isCachedURLStillValid(item)) {
										postMetricEvent(item.getURL());
									}
									// The row is deleted whether it was sent or had expired, and
									// also when postMetricEvent swallowed a network error, so each
									// URL gets one send try.
									deleteMetricURL(item);
								} else {
									isInternetAvailable = false;
									break;
								}
							}
							if (!isInternetAvailable) {
								// At most 10 retries are chained, 60 s apart; after that no pass
								// is scheduled and isRunning stays true.
								if (attempts < MAX_ATTEMPTS) {
									handler.postDelayed(
											attemptToSendMetrics(),
											MILISECONDS_UNTIL_ATTEMPT);
									attempts++;
								}
							} else {
								attempts = 0;
								isRunning = false;
							}
						} else {
							attempts = 0;
							isRunning = false;
						}
					} else {
						if (attempts < MAX_ATTEMPTS) {
							handler.postDelayed(attemptToSendMetrics(),
									MILISECONDS_UNTIL_ATTEMPT);
							attempts++;
						}
					}
				} catch (Exception e) {
					if (Loggy.Enabled)
						e.printStackTrace();
				}
			}
		};
	}

	public boolean isInternetAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork
				.isConnectedOrConnecting());
	}

	/**
	 * Any failure is logged and not rethrown, so callers cannot tell a sent URL from a failed one;
	 * the body is read only to log it.
	 */
	public void postMetricEvent(String url) {
		try {
			Loggy.tracker("Metrics " + url);
			URL metricURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection
					.instrument(metricURL.openConnection());
			try {
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				Loggy.tracker("Metrics" + convertStreamToString(in));
			} finally {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			Loggy.tracker("Exception failed to send offline metric", e);
		}
	}

	static String convertStreamToString(java.io.InputStream is) {
	    // The \\A delimiter matches only the start of input, so next() returns the whole stream as
	    // one token; an empty stream yields an empty string.
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}

	/**
	 * If runMetricsQueueThread has not yet created handler, the resulting exception is caught and
	 * the URL is not sent.
	 */
	public void postMetricEventViaWebView(final String url) {
		try {
			
			handler.post(new Runnable() {
				public void run() {
					postMetricEvent(url);
				}
			});
		} catch (Exception e) {
			if (Loggy.Enabled)
				e.printStackTrace();
		}
	}

	private String[] columns = { "_id", "url", "timestamp",
			"timestamp_expiration" };

	public OfflineMetrics(Context context) {
		this.context = context;
		metricsDBhelper = new MetricsSQLite(context);
		open();
	}

	public synchronized void open() throws SQLException {
		database = metricsDBhelper.getWritableDatabase();
	}

	public synchronized void close() {
		metricsDBhelper.close();
	}

	public void addMetricURLToDB(String url) {
		try {
			// A URL that is already queued is skipped and keeps its original timestamps.
			if (!checkIfURLExistsInQuery(url)) {
				ContentValues values = new ContentValues();
				values.put("url", url);
				values.put("timestamp", getUTCTimeStamp());
				values.put("timestamp_expiration",
						setUTCTimeStampExpiration());
				database.insert("metrics", null, values);
			}
		} catch (Exception e) {
			if (Loggy.Enabled)
				e.printStackTrace();
		}
	}

	private boolean checkIfURLExistsInQuery(String value) {
		boolean isUrlAlreadyExists = true;
		Cursor cursor = database.query("metrics",
				new String[] { "url" },
				"url" + " =?", new String[] { value }, null,
				null, null, "1");
		if (cursor != null) {
			isUrlAlreadyExists = (cursor.getCount() > 0);
			cursor.close();
			return isUrlAlreadyExists;
		}
		return false;
	}

	public void deleteMetricURL(Metrics item) {
		try {
			long id = item.getId();
			database.delete("metrics",
					"_id" + " = " + id, null);
		} catch (Exception e) {
			if (Loggy.Enabled)
				e.printStackTrace();
		}
	}

	/**
	 * Loads every row. On an empty table isAfterLast is true at once and an empty list is
	 * returned; if a read throws, the rows read so far are returned.
	 */
	public synchronized ArrayList<Metrics> getMetricsList() {
		ArrayList<Metrics> list = new ArrayList<Metrics>();
		try {
			Cursor cursor = database.query("metrics",
					columns, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Metrics metrics = cursorToMetrics(cursor);
				list.add(metrics);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			if (Loggy.Enabled)
				e.printStackTrace();
		}
		return list;
	}

	private Metrics cursorToMetrics(Cursor cursor) {
		Metrics metrics = new Metrics(cursor.getLong(0), cursor.getString(1),
				cursor.getLong(2), cursor.getLong(3));
		return metrics;
	}

	private boolean isCachedURLStillValid(Metrics metrics) {
		// A URL is valid up to and including its expiry millisecond: one queued at 15:30 UTC is
		// sent until 00:00:00.000 UTC the next day and dropped after that.
		long diff = metrics.getTimeStampExpiraton() - getUTCTimeStamp();
		return (diff >= 0);
	}

	private long getUTCTimeStamp() {
		Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long currentTime = current.getTimeInMillis();
		return currentTime;
	}

	private long setUTCTimeStampExpiration() {
		Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Calendar is lenient by default, so the last day of the year plus one rolls into January
		// 1; zeroing the time fields then gives that day's UTC midnight.
		utcCalendar.set(Calendar.DAY_OF_YEAR,
				utcCalendar.get(Calendar.DAY_OF_YEAR) + 1);
		utcCalendar.set(Calendar.HOUR_OF_DAY, 0);
		utcCalendar.set(Calendar.MINUTE, 0);
		utcCalendar.set(Calendar.SECOND, 0);
		utcCalendar.set(Calendar.MILLISECOND, 0);
		long timeInMilis = utcCalendar.getTimeInMillis();
		return timeInMilis;
	}
}

/*
 * Opens the metrics database, or creates it, at schema version 1. onCreate builds the table the
 * first time the database is opened.
 */
package com.pelmevex.android.trackers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of OfflineMetrics: table metrics (_id, url, timestamp, timestamp_expiration).
 */
public class MetricsSQLite extends SQLiteOpenHelper {

	public MetricsSQLite(Context context) {
		super(context, "pelmevex_metrics.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops row ids from being reused after deletes. url is NOT NULL, so an
		// insert without a URL fails.
		db.execSQL("CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, "
				+ "timestamp INTEGER, timestamp_expiration INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

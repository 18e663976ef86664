/*
 * Sends one request to the URL given as the first parameter on the AsyncTask background thread,
 * with the connection instrumented by Firebase Performance, and discards the response.
 */
package com.ironsource.sdk.utils;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that opens a connection to the given URL and ignores the response.
 */
public class IronSourceAsyncHttpRequestTask extends AsyncTask<String, Integer, Integer> {

    @Override
    protected Integer doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			try {
				try {
                    URL url = new URL(params[0]);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setConnectTimeout(3000);
                    // Calling getInputStream is what sends the request; the stream is never read,
                    // and disconnect in finally releases the connection.
                    urlConnection.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
        return 1;
    }

}

/*
 * Launch screen that unpacks data.zip from the assets, applies the orientation resource and calls
 * protocol.r. It then forwards its own intent to LoveActivity and finishes itself.
 */
package br.com.draderex.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.utils.UnzipAssets;
import com.game.plugin.protocol;

import utils.gamebox.req.ProtocolBase;

public class SplashActivity extends Activity {
	/** Called when the activity is first created. */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// unpack the bundled data archive
		UnzipAssets.releaseData(this, "data.zip");

		final int requestedOrientation = this.getResources().getInteger(
				R.integer.screen_orientation);
		if (this.getRequestedOrientation() != requestedOrientation) {
			this.setRequestedOrientation(requestedOrientation);
		}

		protocol.r(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		// Copying the launching intent carries its data URL and notification extras on to
		// LoveActivity.
		Intent intent = new Intent(this.getIntent());
		intent.setClass(this, LoveActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	protected void onStart() {
		ProtocolBase.postRequest(this);
		super.onStart();
	}

}

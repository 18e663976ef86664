/*
 * URL-decodes the "referrer" string extra of an incoming broadcast as UTF-8 and saves it in
 * private shared preferences, under the name and key that the Lua plugin loader reads back.
 */
package plugin.tpninstallreferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static final String	SHARED_PREFERENCES_NAME		= "TPNInstallReferrer";
    public static final String	SHARED_PREFERENCES_FIELD	= "referrerQuery";

    @Override
    public void onReceive(Context context, Intent intent) {
        String INTENT_EXTRA_REFERRER = "referrer";
        String referrer = intent.getStringExtra(INTENT_EXTRA_REFERRER);
        if (referrer == null) {
            return;
        }
        try {
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed percent escape ends here, so nothing is stored and any earlier saved
            // value stays.
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Each stored referrer replaces the previous one; apply writes asynchronously.
        preferences.edit().putString(SHARED_PREFERENCES_FIELD, referrer).apply();

    }

}

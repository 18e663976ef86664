/*
 * Starts the splash activity with a deep-link intent that carries an extra, and checks the whole
 * launch. It expects a version file in the files directory, portrait orientation, the same data
 * and extras forwarded to LoveActivity, and the splash finishing itself.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void unpacksDataSetsOrientationAndForwardsItsIntentToTheGame() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("epicparty://open?level=3"));
        launch.putExtra("message_id", "m1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // version.txt in the files directory is the sign that the game data was unpacked.
        assertTrue(new File(splash.getFilesDir(), "version.txt").isFile());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("epicparty://open?level=3", next.getDataString());
        assertEquals("m1", next.getStringExtra("message_id"));
        // isFinishing shows that the splash removes itself once it has handed off.
        assertTrue(splash.isFinishing());
    }
}

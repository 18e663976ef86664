/*
 * Tests the store of data notifications kept as a JSON string in shared preferences. Additions
 * stay in memory until commit, clear empties what is stored but not the instance's own list, and a
 * corrupt string or incomplete entries are dropped on load. stored() always reads through a new
 * instance, so it shows only what reached the preferences.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.draderex.notifications.DataNotification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataNotificationPersistenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> stored() {
        List<String> list = new ArrayList<>();
        for (DataNotification n : new DataNotificationPersistence(context).getDataNotifications()) {
            list.add(n.getNotificationType() + " " + n.getMessageId() + " " + n.getGameData());
        }
        return list;
    }

    private void storeRaw(String data) {
        // Writes straight to the preference file and key that the store reads, to feed it data it
        // did not write itself.
        context.getSharedPreferences("data-notification-persistence", Context.MODE_PRIVATE).edit()
                .putString("data", data).commit();
    }

    @Test
    public void addedNotificationsAreStoredOnCommitAndClearEmptiesTheStore() {
        DataNotificationPersistence persistence = new DataNotificationPersistence(context);
        persistence.addNotification(new DataNotification(1, "{\"a\":1}", "m-1"));
        persistence.addNotification(new DataNotification(2, "", "m-2"));
        assertEquals(List.of(), stored());

        persistence.commit();
        assertEquals(List.of("1 m-1 {\"a\":1}", "2 m-2 "), stored());

        persistence.clear();
        assertEquals(List.of(), stored());
        // The instance still holds both entries after clear; only the persisted copy is emptied.
        assertEquals(2, persistence.getDataNotifications().size());
    }

    @Test
    public void corruptStoreStartsEmptyAndMalformedEntriesAreSkipped() {
        storeRaw("not json");
        assertEquals(List.of(), stored());

        storeRaw("[{\"message_id\":\"m-0\"},{\"notification_type\":4,\"game_data\":\"g\",\"message_id\":\"m-4\"}]");
        // The entry without notification_type is skipped, while the complete one loads.
        assertEquals(List.of("4 m-4 g"), stored());
    }
}

/*
 * Checks that storeKey and retrieveKey round-trip numbers, booleans and strings, and that a read
 * removes the key. The second round of reads therefore gives nil for every key. A key that is
 * never read stays in the shared preferences.
 */
package plugin.tpnpersistence;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnads.LuaAdGame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNPersistenceTest extends LuaAdGame {

    @Test
    public void storedKeysAreReadOnceFromThePreferences() {
        // 16777217 is 2^24 + 1. It comes back as 16777216, the rounding a 32-bit float makes. The
        // table value is not kept and reads back as nil.
        List<String> lua = play("local p = require('plugin.tpnpersistence')\n"
                + "p.storeKey('score', 16777217) p.storeKey('sound', false) p.storeKey('name', 'Ana')\n"
                + "p.storeKey('kept', 'yes') p.storeKey('table', {})\n"
                + "r(p.retrieveKey('score'), p.retrieveKey('sound'), p.retrieveKey('name'), p.retrieveKey('table'))\n"
                + "r(p.retrieveKey('score'), p.retrieveKey('sound'), p.retrieveKey('name'))\n");

        assertEquals(List.of("16777216 false Ana nil", "nil nil nil"), lua);
        // 'kept' was never retrieved, so it is still in the preferences as a string.
        assertEquals("yes", LuaLoader.getPreferences().getString("kept", null));
    }
}

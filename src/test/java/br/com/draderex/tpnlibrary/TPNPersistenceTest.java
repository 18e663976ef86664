/*
 * Checks through Lua that TPNPersistence.storeKey keeps numbers, booleans and strings, and that
 * retrieveKey hands each value back only once.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import com.ansca.corona.CoronaTestEnvironment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPNPersistenceTest {

    @Rule
    public final TestRule corona = CoronaTestEnvironment.fresh();

    @Test
    public void storesNumbersBooleansAndStringsAndReadsEachOnce() {
        CoronaTestEnvironment.start("local P = TPNPersistence\n"
                + "P.storeKey('n', 16777217) P.storeKey('b', false) P.storeKey('s', 'hi') P.storeKey('t', {})\n"
                + "require('plugin.probe').record(P.retrieveKey('n'), P.retrieveKey('b'), P.retrieveKey('s'),\n"
                + "  P.retrieveKey('t'), P.retrieveKey('n'))");

        // 16777217 comes back as 16777216, so the stored form does not keep every integer of that
        // size. false survives as false rather than nil. The table reads as nil, and the second
        // read of n gives nil because the first read used it up.
        assertEquals(List.of("16777216 false hi nil nil"), plugin.probe.LuaLoader.records);
    }
}

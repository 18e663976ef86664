/*
 * Exercises the Lua helpers against a bare LuaState. One helper reads a Lua array into a typed
 * Java list. Another keeps a stack value in a reference that can be fetched and released. A
 * registered callback calls the stored Lua function with Java arguments until it is discarded. The
 * error cases check that wrong argument types become Lua errors, and that calling or releasing in
 * the wrong state does no harm.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LuaTools, LuaReference and CallbackFunction. */
@RunWith(RobolectricTestRunner.class)
public class LuaHelpersTest {

    private final LuaState luaState = new LuaState();
    /**
     * Becomes game.registerDone once it is registered into the game table.
     */
    private final CallbackFunction done = new CallbackFunction("registerDone");

    private void run(String chunk) {
        luaState.load(chunk, "=test");
        luaState.call(0, 0);
    }

    @Test
    public void helpersReadArraysKeepReferencesAndCallRegisteredFunctions() {
        luaState.load("return {3, 4}", "=test");
        luaState.call(0, 1);
        assertEquals(List.of(3, 4), LuaTools.checkArray(luaState, -1, Integer.class));

        LuaTools.newEvent(luaState, "tap");
        // withTop refers to the value on top of the stack, here the event table. getAndRelease
        // pushes that table back and frees the reference, so valid is false afterwards.
        LuaReference reference = LuaReference.withTop(luaState);
        reference.getAndRelease(luaState);
        luaState.getField(-1, "name");
        assertEquals("tap", luaState.toString(-1));
        assertFalse(reference.valid());

        luaState.register("game", new NamedJavaFunction[]{done});
        run("seen = '' game.registerDone(function(a, b) seen = seen .. tostring(a) .. b .. ' ' end)");
        // Arguments are converted to Lua values, so true and "x" append "truex " and 1 and "y"
        // append "1y ".
        done.callFunction((CoronaRuntime) null, true, "x");
        done.callFunctionWith(1, "y");
        done.discard();
        // After discard the call does nothing, so "z" never appears in seen.
        done.callFunctionWith(false, "z");
        luaState.getGlobal("seen");
        assertEquals("truex 1y ", luaState.toString(-1));
    }

    @Test
    public void badArgumentsRaiseLuaErrorsUnregisteredCallbacksDoNothingAndReleasingTwiceFreesOnce() {
        // Calling before any function is registered does nothing and raises no error.
        done.callFunctionWith("ignored");
        luaState.register("game", new NamedJavaFunction[]{done});
        assertThrows(LuaRuntimeException.class, () -> run("game.registerDone(5)"));

        luaState.pushNumber(2);
        assertThrows(LuaRuntimeException.class, () -> LuaTools.checkArray(luaState, -1, Integer.class));

        LuaReference reference = LuaReference.withTop(luaState);
        reference.release(luaState);
        // The second release has no further effect. The two references taken after it still hold
        // their own values, so p reads back "p", not "q".
        reference.release(luaState);
        luaState.pushString("p");
        LuaReference p = LuaReference.withTop(luaState);
        luaState.pushString("q");
        LuaReference.withTop(luaState);
        p.get(luaState);
        assertEquals("p", luaState.toString(-1));
    }
}

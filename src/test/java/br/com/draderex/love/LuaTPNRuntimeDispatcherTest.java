/*
 * Checks that runtime tasks and events posted from a background thread are held by the dispatcher
 * until Lua calls the flush function, and then run on the Lua thread in the order they were
 * posted. The dispatcher is installed in TPNEnvironment and its flush function is exposed to Lua
 * as a global. A Lua listener collects score events, so the result of one flush can be read back
 * from the stack.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnlibrary.RuntimeEvent;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LuaTPNRuntimeDispatcherTest {

    @Test
    public void tasksFromAnyThreadRunInOrderWhenLuaFlushesAndEventsReachRuntimeListeners() throws Exception {
        LuaTPNRuntimeDispatcher dispatcher = new LuaTPNRuntimeDispatcher();
        TPNEnvironment.setRuntimeTaskDispatcher(dispatcher);
        LuaState luaState = new LuaState();
        luaState.openLibs();
        // The flush function drains the queued work, so it must be a Lua global before the update
        // chunk calls it.
        luaState.pushJavaFunction(dispatcher.getLuaFlushNativeCallbacks());
        luaState.setGlobal("_flushNativeCallbacks");
        luaState.load("seen = {}\n"
                + "require('tplove.Runtime'):addEventListener('score', function(e)\n"
                + "  seen[#seen + 1] = e.name .. '=' .. e.points end)", "main.lua");
        luaState.call(0, 0);

        final List<String> ran = new ArrayList<>();
        // Captured so each task can record whether it ran on the thread that later flushes, here
        // the test thread that owns the LuaState.
        final Thread lua = Thread.currentThread();
        Thread network = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String name : new String[]{"first", "second"}) {
                    TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
                        @Override
                        public void executeUsing(TPNRuntime runtime) {
                            ran.add(name + (Thread.currentThread() == lua ? " on lua" : " elsewhere"));
                        }
                    });
                }
                RuntimeEvent event = new RuntimeEvent("score");
                event.put("points", 12);
                TPNEnvironment.dispatchRuntimeEvent(event);
            }
        });
        network.start();
        network.join();
        // The network thread has already finished, yet nothing has run, because posting only
        // queues the work.
        assertEquals(0, ran.size());

        luaState.load("_flushNativeCallbacks() return seen[1]", "update");
        // One result is requested so seen[1], the string the listener built from the event, is
        // left on top of the stack; with points 12 it reads "score=12".
        luaState.call(0, 1);

        assertEquals(List.of("first on lua", "second on lua"), ran);
        assertEquals("score=12", luaState.toString(-1));
    }
}

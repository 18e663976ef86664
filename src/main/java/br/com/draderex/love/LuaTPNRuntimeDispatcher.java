/*
 * Native code on any thread hands tasks to dispatch, which only enqueues them. When Lua calls the
 * function from getLuaFlushNativeCallbacks, it drains the queue on the Lua thread, running each
 * task against a TPNRuntime over the calling state.
 */
package br.com.draderex.love;

import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues native tasks from any thread; Lua runs them, in order, by calling _flushNativeCallbacks.
 */
public class LuaTPNRuntimeDispatcher {

    private final ConcurrentLinkedQueue<TPNRuntimeTask> tasks = new ConcurrentLinkedQueue<>();

    public void dispatch(TPNRuntimeTask task) {
        tasks.add(task);
    }

    public JavaFunction getLuaFlushNativeCallbacks() {
        return new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                TPNRuntime runtime = new TPNRuntime(luaState);
                TPNRuntimeTask task;
                // Tasks queued while flushing run in the same flush.
                while ((task = tasks.poll()) != null) {
                    // A task that throws ends the flush; it is already removed, and the rest stay
                    // queued for the next call.
                    task.executeUsing(runtime);
                }
                return 0;
            }
        };
    }
}

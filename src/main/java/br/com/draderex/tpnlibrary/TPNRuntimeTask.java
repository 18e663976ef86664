/*
 * LuaTPNRuntimeDispatcher calls executeUsing once per queued task, in queue order.
 */
package br.com.draderex.tpnlibrary;

/**
 * Work queued from native code that runs on the Lua thread.
 */
public interface TPNRuntimeTask {
    void executeUsing(TPNRuntime runtime);
}

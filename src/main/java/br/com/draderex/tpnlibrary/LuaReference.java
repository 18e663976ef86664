/*
 * Holds a Lua registry reference so Java can keep a Lua value alive and push it again later. A
 * negative number means no reference is held. save first releases any current reference, then pops
 * the stack top into the registry.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

public class LuaReference {
    
    private int reference = -1;
    
    public static LuaReference withTop(LuaState luaState) {
        LuaReference luaReference = new LuaReference();
        luaReference.save(luaState);
        return luaReference;
    }

    public void discard() {
        reference = -1;
    }

    public void get(LuaState luaState) {
        luaState.rawGet(LuaState.REGISTRYINDEX, reference);
    }
    
    /**
     * Pushes the value before releasing the reference, so the value stays on the stack afterwards.
     */
    public void getAndRelease(LuaState luaState) {
        get(luaState);
        release(luaState);
    }
    
    public void release(LuaState luaState) {
        if (valid()) {
            luaState.unref(LuaState.REGISTRYINDEX, reference);
        }
        discard();
    }
    
    public void save(LuaState luaState) {
        release(luaState);
        reference = luaState.ref(LuaState.REGISTRYINDEX);
    }

    public boolean valid() {
        return reference >= 0;
    }
    
}

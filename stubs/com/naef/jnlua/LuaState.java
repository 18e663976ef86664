// Stand-in for JNLua's com.naef.jnlua (outside code that can't be had here), on LuaJ.
package com.naef.jnlua;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Emulates the Lua C stack over LuaJ: a stack of frames, one per Java function call in
 * progress, each a list of values indexed 1..n from the bottom or -1..-n from the top.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int GLOBALSINDEX = -10002;

    /**
     * The standard libraries are loaded here from the start, whereas a new JNLua state has none
     * until openLibs runs, so Lua code sees them even if openLibs is never called.
     */
    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final ArrayList<ArrayList<LuaValue>> frames = new ArrayList<>();
    private boolean open = true;

    public LuaState() {
        frames.add(new ArrayList<LuaValue>());
    }

    // ---- life cycle

    /** The standard libraries are already open; this adds the searcher for Java plugins. */
    public void openLibs() {
        LuaTable searchers = globals.get("package").get("searchers").checktable();
        searchers.rawset(searchers.rawlen() + 1, new PluginSearcher());
    }

    public void close() {
        open = false;
        frames.clear();
    }

    public boolean isOpen() {
        return open;
    }

    // ---- stack

    public int getTop() {
        return frame().size();
    }

    public void setTop(int index) {
        ArrayList<LuaValue> f = frame();
        int n = index < 0 ? f.size() + index + 1 : index;
        if (n < 0) {
            throw new IllegalArgumentException("illegal index " + index);
        }
        while (f.size() > n) {
            f.remove(f.size() - 1);
        }
        while (f.size() < n) {
            f.add(LuaValue.NIL);
        }
    }

    public void pop(int count) {
        if (count < 0 || count > getTop()) {
            throw new IllegalArgumentException("illegal count " + count);
        }
        setTop(-count - 1);
    }

    public void insert(int index) {
        int position = position(index);
        ArrayList<LuaValue> f = frame();
        f.add(position, f.remove(f.size() - 1));
    }

    public void pushValue(int index) {
        LuaValue v = get(index);
        if (v == null) {
            throw new IllegalArgumentException("illegal index " + index);
        }
        push(v);
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(function == null ? LuaValue.NIL : wrap(function));
    }

    /** Pushes a Java value as the matching Lua value; other objects become userdata. */
    public void pushJavaObject(Object object) {
        push(toLua(object, false));
    }

    public void pushMapAsTable(Map<Object, Object> map) {
        push(toLua(map, true));
    }

    public <T> void pushSetAsTable(Set<T> set) {
        push(toLua(set, true));
    }

    // ---- tables

    public void newTable() {
        push(new LuaTable());
    }

    public void getField(int index, String key) {
        LuaValue table = value(index);
        try {
            push(table.get(key));
        } catch (LuaError e) {
            throw error(e);
        }
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        LuaValue v = popValue();
        try {
            table.set(key, v);
        } catch (LuaError e) {
            throw error(e);
        }
    }

    public void getGlobal(String name) {
        getField(GLOBALSINDEX, name);
    }

    public void setGlobal(String name) {
        setField(GLOBALSINDEX, name);
    }

    public void rawGet(int index, int key) {
        LuaValue table = value(index);
        try {
            push(table.rawget(key));
        } catch (LuaError e) {
            throw error(e);
        }
    }

    /** Pops the top value into a free integer slot of the table; nil gives -1. */
    public int ref(int index) {
        LuaTable table = value(index).checktable();
        LuaValue v = popValue();
        if (v.isnil()) {
            return -1;
        }
        int ref = table.rawget(0).toint();
        if (ref != 0) {
            table.rawset(0, table.rawget(ref));
        } else {
            ref = table.rawlen() + 1;
        }
        table.rawset(ref, v);
        return ref;
    }

    public void unref(int index, int ref) {
        if (ref < 1) {
            return;
        }
        LuaTable table = value(index).checktable();
        table.rawset(ref, LuaValue.valueOf(table.rawget(0).toint()));
        table.rawset(0, LuaValue.valueOf(ref));
    }

    public int length(int index) {
        LuaValue v = value(index);
        return v.istable() || v.type() == LuaValue.TSTRING ? v.rawlen() : 0;
    }

    /**
     * Like Lua 5.1's luaL_register: uses package.loaded[moduleName], else the table at the
     * dotted global path (created as needed), adds the functions and leaves the table on top.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        LuaValue module = loaded.get(moduleName);
        if (!module.istable()) {
            module = globals;
            for (String part : moduleName.split("\\.")) {
                LuaValue next = module.rawget(part);
                if (next.isnil()) {
                    next = new LuaTable();
                    module.rawset(part, next);
                } else if (!next.istable()) {
                    throw new LuaRuntimeException("name conflict for module '" + moduleName + "'");
                }
                module = next;
            }
            loaded.set(moduleName, module);
        }
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), wrap(function));
        }
        push(module);
    }

    public int pushModuleTable(ModuleFunction[] functions) {
        LuaTable table = new LuaTable();
        for (ModuleFunction function : functions) {
            table.set(function.getName(), wrap(function));
        }
        push(table);
        return 1;
    }

    // ---- calls and chunks

    /** Pops the function and nargs arguments, calls it, pushes nresults results (-1: all). */
    public void call(int nargs, int nresults) {
        ArrayList<LuaValue> f = frame();
        int base = f.size() - nargs - 1;
        if (nargs < 0 || base < 0) {
            throw new IllegalArgumentException("illegal argument count " + nargs);
        }
        LuaValue function = f.get(base);
        LuaValue[] args = f.subList(base + 1, f.size()).toArray(new LuaValue[0]);
        f.subList(base, f.size()).clear();
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw error(e);
        }
        int n = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= n; i++) {
            f.add(results.arg(i));
        }
    }

    public void load(String chunk, String chunkName) {
        try {
            push(globals.load(chunk, sourceName(chunkName)));
        } catch (LuaError e) {
            throw error(e);
        }
    }

    public void load(InputStream in, String chunkName, String mode) throws IOException {
        try {
            Prototype prototype = globals.loadPrototype(in, sourceName(chunkName), mode);
            push(globals.loader.load(prototype, sourceName(chunkName), globals));
        } catch (LuaError e) {
            throw error(e);
        }
    }

    // ---- type queries and conversions

    /** The type at the index, or null for an index holding no value. */
    public LuaType type(int index) {
        LuaValue v = get(index);
        return v == null ? null : LuaType.values()[v.type()];
    }

    public String typeName(int index) {
        LuaType type = type(index);
        return type == null ? "no value" : type.displayText();
    }

    public boolean isNil(int index) {
        LuaValue v = get(index);
        return v != null && v.isnil();
    }

    public boolean isNone(int index) {
        return get(index) == null;
    }

    public boolean isNoneOrNil(int index) {
        return value(index).isnil();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public double toNumber(int index) {
        LuaValue n = value(index).tonumber();
        return n.isnil() ? 0 : n.todouble();
    }

    /** Strings and numbers as a string, else null. */
    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    /** Converts to String, Boolean, the number classes, Object, LuaValueProxy or a pushed object. */
    public <T> T toJavaObject(int index, Class<T> type) {
        return toJava(value(index), type);
    }

    public int normalizeIndex(int index) {
        return index > 0 || index <= REGISTRYINDEX ? index : getTop() + index + 1;
    }

    // ---- argument checks

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.displayText());
        }
    }

    public String checkString(int index) {
        LuaValue v = value(index);
        if (!v.isstring()) {
            throw argError(index, "string");
        }
        return v.tojstring();
    }

    public String checkString(int index, String defaultValue) {
        return isNoneOrNil(index) ? defaultValue : checkString(index);
    }

    public double checkNumber(int index) {
        LuaValue n = value(index).tonumber();
        if (n.isnil()) {
            throw argError(index, "number");
        }
        return n.todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return value(index).toboolean();
    }

    /** A table with string keys as a Bundle: strings, booleans, ints or doubles, nested Bundles. */
    public Bundle checkBundle(int index) {
        checkType(index, LuaType.TABLE);
        return toBundle(value(index));
    }

    public <T> HashMap<String, T> checkStringKeysMap(int index, Class<T> valueClass) {
        checkType(index, LuaType.TABLE);
        LuaValue table = value(index);
        HashMap<String, T> map = new HashMap<>();
        LuaValue key = LuaValue.NIL;
        for (Varargs entry = table.next(key); !(key = entry.arg1()).isnil(); entry = table.next(key)) {
            if (key.type() == LuaValue.TSTRING) {
                map.put(key.tojstring(), toJava(entry.arg(2), valueClass));
            }
        }
        return map;
    }

    // ---- internals

    private ArrayList<LuaValue> frame() {
        if (!open) {
            throw new IllegalStateException("Lua state is closed");
        }
        return frames.get(frames.size() - 1);
    }

    /** The value at an index, or null for none. */
    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        if (index == GLOBALSINDEX) {
            return globals;
        }
        ArrayList<LuaValue> f = frame();
        int i = index > 0 ? index - 1 : f.size() + index;
        return index != 0 && index > REGISTRYINDEX && i >= 0 && i < f.size() ? f.get(i) : null;
    }

    private LuaValue value(int index) {
        LuaValue v = get(index);
        return v == null ? LuaValue.NIL : v;
    }

    /** The 0-based frame position of a stack index that holds a value. */
    private int position(int index) {
        int size = frame().size();
        int i = index > 0 ? index - 1 : size + index;
        if (index == 0 || index <= REGISTRYINDEX || i < 0 || i >= size) {
            throw new IllegalArgumentException("illegal index " + index);
        }
        return i;
    }

    /** Lua's "=name" and "@file" chunk names show as name and file in messages. */
    private static String sourceName(String chunkName) {
        return chunkName.startsWith("=") || chunkName.startsWith("@") ? chunkName.substring(1) : chunkName;
    }

    private void push(LuaValue v) {
        frame().add(v);
    }

    private LuaValue popValue() {
        ArrayList<LuaValue> f = frame();
        if (f.isEmpty()) {
            throw new IllegalStateException("stack underflow");
        }
        return f.remove(f.size() - 1);
    }

    private LuaRuntimeException argError(int index, String expected) {
        return new LuaRuntimeException("bad argument #" + index + " (expected " + expected + ", got "
                + typeName(index) + ")");
    }

    private static LuaRuntimeException error(LuaError e) {
        LuaValue m = e.getMessageObject();
        return new LuaRuntimeException(m != null && !m.isnil() ? m.tojstring() : e.getMessage(), e);
    }

    /** A Lua function running the Java function on a new frame holding its arguments. */
    private LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> f = new ArrayList<>(args.narg());
                for (int i = 1; i <= args.narg(); i++) {
                    f.add(args.arg(i));
                }
                frames.add(f);
                try {
                    int n = function.invoke(LuaState.this);
                    if (n < 0 || n > f.size()) {
                        throw new LuaError("illegal return count " + n);
                    }
                    return LuaValue.varargsOf(f.subList(f.size() - n, f.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(LuaValue.valueOf(e.getMessage() != null ? e.getMessage() : e.toString()));
                } finally {
                    int last = frames.size() - 1;
                    if (last >= 0 && frames.get(last) == f) {
                        frames.remove(last);
                    }
                }
            }
        };
    }

    private LuaValue toLua(Object o, boolean collections) {
        if (o == null) {
            return LuaValue.NIL;
        } else if (o instanceof Boolean) {
            return LuaValue.valueOf((Boolean) o);
        } else if (o instanceof Number) {
            return LuaValue.valueOf(((Number) o).doubleValue());
        } else if (o instanceof CharSequence) {
            // Only a CharSequence becomes a string, so a Character is pushed as userdata here,
            // while JNLua pushes it as a one-character string.
            return LuaValue.valueOf(o.toString());
        } else if (o instanceof LuaValueProxy && ((LuaValueProxy) o).getLuaState() == this) {
            ((LuaValueProxy) o).pushValue();
            return popValue();
        } else if (o instanceof JavaFunction) {
            return wrap((JavaFunction) o);
        } else if (o instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                LuaValue key = toLua(entry.getKey(), true);
                if (!key.isnil()) {
                    table.rawset(key, toLua(entry.getValue(), true));
                }
            }
            return table;
        } else if (collections && (o instanceof Collection || o.getClass().isArray())) {
            Object[] items = o instanceof Collection ? ((Collection<?>) o).toArray() : null;
            int n = items != null ? items.length : Array.getLength(o);
            LuaTable table = new LuaTable();
            for (int i = 0; i < n; i++) {
                table.rawset(i + 1, toLua(items != null ? items[i] : Array.get(o, i), true));
            }
            return table;
        }
        return LuaValue.userdataOf(o);
    }

    @SuppressWarnings("unchecked")
    private <T> T toJava(LuaValue v, Class<T> type) {
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (v.isnil() && !type.isPrimitive()) {
            return null;
        } else if (type == LuaValueProxy.class) {
            return (T) proxy(v);
        } else if (v.isuserdata() && boxed.isInstance(v.touserdata())) {
            return (T) v.touserdata();
        }
        int luaType = v.type();
        if (boxed == String.class && v.isstring()) {
            return (T) v.tojstring();
        } else if (boxed == Boolean.class && luaType == LuaValue.TBOOLEAN) {
            return (T) Boolean.valueOf(v.toboolean());
        } else if (Number.class.isAssignableFrom(boxed) && v.isnumber()) {
            double d = v.tonumber().todouble();
            // Cast to Object so the conditional does not promote every branch to double.
            Object n = boxed == Integer.class ? (Object) (int) d
                    : boxed == Long.class ? (Object) (long) d
                    : boxed == Float.class ? (Object) (float) d
                    : boxed == Short.class ? (Object) (short) d
                    : boxed == Byte.class ? (Object) (byte) d
                    : (Object) d;
            if (boxed.isInstance(n)) {
                return (T) n;
            }
        } else if (boxed == Object.class) {
            return (T) (luaType == LuaValue.TBOOLEAN ? Boolean.valueOf(v.toboolean())
                    : luaType == LuaValue.TNUMBER ? Double.valueOf(v.todouble())
                    : luaType == LuaValue.TSTRING ? v.tojstring()
                    : proxy(v));
        }
        throw new ClassCastException("cannot convert " + v.typename() + " to " + type.getName());
    }

    private LuaValueProxy proxy(LuaValue v) {
        push(v);
        // The registry slot taken here is never released, so every value turned into a proxy stays
        // alive for the life of the state, whereas JNLua frees a proxy's slot after the proxy is
        // garbage collected.
        return new Proxy(ref(REGISTRYINDEX));
    }

    private Bundle toBundle(LuaValue table) {
        Bundle bundle = new Bundle();
        LuaValue key = LuaValue.NIL;
        for (Varargs entry = table.next(key); !(key = entry.arg1()).isnil(); entry = table.next(key)) {
            if (key.type() != LuaValue.TSTRING) {
                continue;
            }
            String name = key.tojstring();
            LuaValue v = entry.arg(2);
            switch (v.type()) {
                case LuaValue.TSTRING:
                    bundle.putString(name, v.tojstring());
                    break;
                case LuaValue.TBOOLEAN:
                    bundle.putBoolean(name, v.toboolean());
                    break;
                case LuaValue.TNUMBER:
                    double d = v.todouble();
                    if (d == (int) d) {
                        bundle.putInt(name, (int) d);
                    } else {
                        bundle.putDouble(name, d);
                    }
                    break;
                case LuaValue.TTABLE:
                    bundle.putBundle(name, toBundle(v));
                    break;
                default:
                    break;
            }
        }
        return bundle;
    }

    /** Keeps its value in a registry slot. */
    private final class Proxy implements LuaValueProxy {
        private final int ref;

        Proxy(int ref) {
            this.ref = ref;
        }

        @Override
        public LuaState getLuaState() {
            return LuaState.this;
        }

        @Override
        public void pushValue() {
            rawGet(REGISTRYINDEX, ref);
        }
    }

    /** package.searchers entry: require("plugin.NAME") runs the Java class plugin.NAME.LuaLoader. */
    private final class PluginSearcher extends VarArgFunction {
        @Override
        public Varargs invoke(Varargs args) {
            final String moduleName = args.checkjstring(1);
            String className = moduleName + ".LuaLoader";
            Class<?> c = moduleName.startsWith("plugin.") ? findClass(className) : null;
            if (c == null) {
                return LuaValue.valueOf("\n\tno Java plugin class '" + className + "'");
            }
            final JavaFunction loader;
            try {
                loader = (JavaFunction) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new LuaError("cannot load plugin '" + moduleName + "': " + e);
            }
            return new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs ignored) {
                    LuaValue result = wrap(loader).invoke(LuaValue.valueOf(moduleName)).arg1();
                    return result.isnil() ? globals.get("package").get("loaded").get(moduleName) : result;
                }
            };
        }

        private Class<?> findClass(String className) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            try {
                if (context != null) {
                    return Class.forName(className, true, context);
                }
            } catch (ClassNotFoundException e) {
                // falls back to this class's loader
            }
            try {
                return Class.forName(className, true, LuaState.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}

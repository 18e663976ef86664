/*
 * A Lua module loader: require('plugin.probe') calls invoke with the module name, which builds a
 * table holding one function, record. record turns its arguments into one line and appends it to
 * the static records list that tests compare against. The list only grows; this class never clears
 * it.
 */
package plugin.probe;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Test plugin: require("plugin.probe").record(...) keeps its arguments, joined by spaces as
 * Lua's tostring writes them, for the test to read.
 */
public class LuaLoader implements JavaFunction {

    public static final List<String> records = new ArrayList<>();

    @Override
    public int invoke(LuaState luaState) {
        // register creates the module table under the required name and leaves it on the stack,
        // which is the one value returned.
        luaState.register(luaState.checkString(1), new NamedJavaFunction[]{new NamedJavaFunction() {
            @Override
            public String getName() {
                return "record";
            }

            @Override
            public int invoke(LuaState L) {
                StringBuilder line = new StringBuilder();
                // The bound is read on each pass, which works because every push is undone by the
                // pop below.
                for (int i = 1; i <= L.getTop(); i++) {
                    // Going through Lua's tostring makes nil, booleans and tables print as Lua
                    // prints them: record('isLoaded', true, false) gives "isLoaded true false".
                    L.getGlobal("tostring");
                    L.pushValue(i);
                    L.call(1, 1);
                    line.append(i > 1 ? " " : "").append(L.toString(-1));
                    L.pop(1);
                }
                records.add(line.toString());
                return 0;
            }
        }});
        return 1;
    }
}

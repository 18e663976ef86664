/*
 * Test helper that points the game at a Lua script through the GameActivity.SCRIPT_PROPERTY system
 * property. use writes the text to a temporary file and sets the property; none clears it. Both
 * empty the probe plugin's shared records, so each test sees only the Lua output it produced.
 */
package br.com.draderex.love;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.love2d.android.GameActivity;

/**
 * Test helper: makes the given Lua the game's main.lua for the next start, with plugin.probe
 * (plugin/probe/LuaLoader in the tests) to record what the game sees.
 */
public final class GameScripts {

    private GameScripts() {
    }

    public static void use(String lua) {
        try {
            // Each call makes a new temporary file, deleted when the JVM exits, so scripts from
            // different tests never overwrite each other.
            File script = File.createTempFile("main", ".lua");
            script.deleteOnExit();
            Files.write(script.toPath(), lua.getBytes(StandardCharsets.UTF_8));
            System.setProperty(GameActivity.SCRIPT_PROPERTY, script.getPath());
        } catch (IOException e) {
            // Wraps the checked IOException so tests can call use without declaring it.
            throw new RuntimeException(e);
        }
        plugin.probe.LuaLoader.records.clear();
    }

    public static void none() {
        System.clearProperty(GameActivity.SCRIPT_PROPERTY);
        plugin.probe.LuaLoader.records.clear();
    }
}

// Stand-in for the LÖVE engine's org.love2d.android.GameActivity (a host: the engine is not rebuilt
// here). It runs the game script named by the system property "game.script" as the game's main.lua
// on the main thread, then, frame by frame through the main looper and for at most "game.frames"
// frames (default 600), calls love.update(dt) when the script defines it. Lua's print goes to stdout.
package org.love2d.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.naef.jnlua.LuaState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.libsdl.app.SDLActivity;

public class GameActivity extends SDLActivity {

    public static final String SCRIPT_PROPERTY = "game.script";
    public static final String FRAMES_PROPERTY = "game.frames";
    public static final long FRAME_MILLIS = 16;

    protected boolean mBrokenLibraries;
    protected ViewGroup mLayout;
    protected ImageView customSplash;

    private LuaState luaState;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int framesLeft;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (luaState == null || framesLeft-- <= 0) {
                return;
            }
            if (mCurrentNativeState == NativeState.RESUMED) {
                // Passes a fixed dt of 0.016 seconds (FRAME_MILLIS / 1000.0) and never calls
                // love.draw, unlike LÖVE, whose default love.run passes the time measured since
                // the last frame and calls love.draw after each update.
                callLove("update", FRAME_MILLIS / 1000.0);
            }
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        setContentView(mLayout);
        luaState = createLuaState();
        handleIntent(getIntent());
        framesLeft = Integer.getInteger(FRAMES_PROPERTY, 600);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (luaState != null) {
            luaState.close();
            luaState = null;
        }
        super.onDestroy();
    }

    /** Creates the game's Lua state with the standard libraries, plugin loading and a love table. */
    public LuaState createLuaState() {
        LuaState state = new LuaState();
        state.openLibs();
        state.newTable();
        // The love table stays empty in this stub, unlike LÖVE, which fills it with its modules
        // such as love.graphics before main.lua runs.
        state.setGlobal("love");
        return state;
    }

    /** Loads main.lua, calls love.load, takes the splash away and starts the frames. */
    private void startGame() {
        String script = System.getProperty(SCRIPT_PROPERTY);
        if (luaState == null || script == null || script.isEmpty()) {
            return;
        }
        try (InputStream in = new FileInputStream(script)) {
            luaState.load(in, "main.lua", "t");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the game script " + script, e);
        }
        luaState.call(0, 0);
        // love.load gets no arguments in this stub, unlike LÖVE, whose default love.run passes it
        // the parsed command-line arguments.
        callLove("load", null);
        if (customSplash != null) {
            mLayout.removeView(customSplash);
        }
        handler.post(frame);
    }

    private void callLove(String name, Double argument) {
        luaState.getGlobal("love");
        luaState.getField(-1, name);
        if (!luaState.isFunction(-1)) {
            luaState.pop(2);
            return;
        }
        if (argument != null) {
            luaState.pushNumber(argument);
        }
        luaState.call(argument != null ? 1 : 0, 0);
        luaState.pop(1);
    }

    public ViewGroup getContentView() {
        return mLayout;
    }

    /** Adds a view over the game, placed by position as android.view.Gravity flags. */
    public void addView(View view, int position) {
        mLayout.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, position));
    }

    public void removeView(View view) {
        mLayout.removeView(view);
    }

    public void enterImmersiveMode() {
        setWindowStyle(true);
    }

    public void setWindowStyle(boolean fullscreen) {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(fullscreen
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    protected void handleIntent(Intent intent) {
    }

    protected void logException(UnsatisfiedLinkError linkError) {
    }
}

// Stand-in for the Corona engine's com.ansca.corona.CoronaRuntime (a host, not rebuilt here): a Lua
// state on the JNLua stand-in holding what the project calls there: Runtime (the event hub, the same
// as the game's tplove.Runtime), display.pixelWidth/pixelHeight, network.request and the plugin.NAME
// loader. Lua's print goes to stdout.
package com.ansca.corona;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CoronaRuntime {

    private final LuaState luaState = new LuaState();
    private final Handler handler = new Handler(Looper.getMainLooper());

    CoronaRuntime(Context context) {
        luaState.openLibs();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Only Runtime, display.pixelWidth, display.pixelHeight and network.request are set up
        // here, while Corona's own runtime supplies its full display, network and other libraries
        // itself.
        luaState.load("local width, height, request = ...\n"
                + "Runtime = require('tplove.Runtime')\n"
                + "display = { pixelWidth = width, pixelHeight = height }\n"
                + "network = { request = request }", "=corona");
        luaState.pushInteger(metrics.widthPixels);
        luaState.pushInteger(metrics.heightPixels);
        luaState.pushJavaFunction(this::request);
        luaState.call(3, 0);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /**
     * network.request(url, method, listener, params) sends params.headers and runs the request on
     * its own thread; the listener then gets, on the Lua thread, a "networkRequest" event with url,
     * status (-1 without a response), response (the body, or the error) and isError.
     */
    private int request(LuaState L) {
        L.setTop(4);
        final String url = L.checkString(1);
        final String method = L.checkString(2, "GET");
        final int listener = CoronaLua.newRef(L, 3);
        final Map<String, String> headers = new HashMap<>();
        // Only params.headers is read; params.body is ignored, so no request body is ever sent,
        // unlike Corona's network.request.
        if (L.isTable(4)) {
            L.getField(4, "headers");
            if (L.isTable(-1)) {
                headers.putAll(L.checkStringKeysMap(-1, String.class));
            }
            L.pop(1);
        }
        new Thread(() -> {
            int status = -1;
            String response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                headers.forEach(connection::setRequestProperty);
                status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                status = -1;
                response = e.toString();
            }
            final int code = status;
            final String body = response;
            final boolean isError = status < 0;
            handler.post(() -> respond(listener, url, code, body, isError));
        }).start();
        return 0;
    }

    private void respond(int listener, String url, int status, String response, boolean isError) {
        if (listener < 0 || !luaState.isOpen()) {
            return;
        }
        // The event carries only url, status, response and isError, without the phase, requestId
        // or responseHeaders that Corona's network events carry.
        CoronaLua.newEvent(luaState, "networkRequest");
        luaState.pushString(url);
        luaState.setField(-2, "url");
        luaState.pushInteger(status);
        luaState.setField(-2, "status");
        luaState.pushString(response);
        luaState.setField(-2, "response");
        luaState.pushBoolean(isError);
        luaState.setField(-2, "isError");
        CoronaLua.dispatchEvent(luaState, listener, 0);
        CoronaLua.deleteRef(luaState, listener);
    }
}

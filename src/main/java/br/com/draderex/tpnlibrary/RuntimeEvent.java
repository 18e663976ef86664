/*
 * Collects event fields in a string map that starts with the event name under "name"; asMap
 * returns that same map, not a copy.
 */
package br.com.draderex.tpnlibrary;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class RuntimeEvent {

    private HashMap<String, Object> map;

    public RuntimeEvent(@NonNull String name) {
        this.map = new HashMap<>();
        this.map.put("name", name);
    }

    public HashMap<String, Object> asMap() {
        return this.map;
    }

    public void put(@NonNull String key, Object value) {
        this.map.put(key, value);
    }

}

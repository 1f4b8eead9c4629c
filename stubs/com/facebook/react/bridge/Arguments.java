/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {

    /** A new empty map, kept in plain Java instead of the bridge's native map. */
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, Object> values = new HashMap<>();

            @Override
            public String getString(String name) {
                return (String) values.get(name);
            }

            @Override
            public int getInt(String name) {
                return ((Number) values.get(name)).intValue();
            }

            @Override
            public double getDouble(String name) {
                return ((Number) values.get(name)).doubleValue();
            }

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }

            @Override
            public void putInt(String key, int value) {
                values.put(key, value);
            }

            @Override
            public void putDouble(String key, double value) {
                values.put(key, value);
            }

            @Override
            public String toString() {
                return values.toString();
            }
        };
    }
}

/*
 * Stand-in for React Native (host of the app's native modules and views): a read-only map handed in from JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);
    boolean getBoolean(String name);
    int getInt(String name);
    String getString(String name);
    HashMap<String, Object> toHashMap();
}

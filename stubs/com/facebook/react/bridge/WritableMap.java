/*
 * Stand-in for React Native (host of the app's native modules and views): a map that native code fills for JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);
    void putDouble(String key, double value);
    void putInt(String key, int value);
    void putString(String key, String value);
    void putArray(String key, WritableArray value);
}

/*
 * Stand-in for React Native (host of the app's native modules and views): an array that native code fills for JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);
    void pushMap(WritableMap map);
}

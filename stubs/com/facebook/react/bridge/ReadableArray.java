/*
 * Stand-in for React Native (host of the app's native modules and views): a read-only array handed in from JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();
    boolean isNull(int index);
    boolean getBoolean(int index);
    double getDouble(int index);
    int getInt(int index);
    String getString(int index);
    ReadableArray getArray(int index);
    ReadableMap getMap(int index);
    ArrayList<Object> toArrayList();
}

/*
 * Stand-in for React Native (host of the app's native modules and views): a read-only array handed in from JS.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();
    boolean getBoolean(int index);
    String getString(int index);
    ReadableArray getArray(int index);
    ArrayList<Object> toArrayList();
}

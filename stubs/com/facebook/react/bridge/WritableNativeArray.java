/*
 * Stand-in for React Native (host of the app's native modules and views): the bridge array, here a plain Java list (ints are kept as doubles, as JS numbers are).
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    public static WritableNativeArray of(List<?> items) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object item : items) {
            array.values.add(item instanceof Integer ? Double.valueOf((Integer) item) : item);
        }
        return array;
    }

    @Override public int size() { return values.size(); }
    @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object v : values) {
            if (v instanceof ReadableMap) v = ((ReadableMap) v).toHashMap();
            else if (v instanceof ReadableArray) v = ((ReadableArray) v).toArrayList();
            out.add(v);
        }
        return out;
    }

    @Override public void pushString(String value) { values.add(value); }
    @Override public void pushMap(WritableMap map) { values.add(map); }

    @Override public String toString() { return toArrayList().toString(); }
}

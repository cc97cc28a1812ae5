/*
 * Stand-in for React Native (host of the app's native modules and views): the factory of bridge maps.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}

/*
 * Stand-in for React Native (host of the app's native modules and views): a native module that JS reaches by name.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}

/*
 * Stand-in for React Native (host of the app's native modules and views): an Application that holds a React host.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

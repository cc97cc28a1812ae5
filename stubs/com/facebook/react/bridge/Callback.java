/*
 * Stand-in for React Native (host of the app's native modules and views): a JS callback; a module may invoke it once.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

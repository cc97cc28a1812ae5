/*
 * Stand-in for React Native (host of the app's native modules and views): a JS promise handed to a module.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}

/*
 * Stand-in for React Native (host of the app's native modules and views): a JS module that native code calls into.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

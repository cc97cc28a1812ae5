/*
 * Stand-in for React Native (host of the app's native modules and views): a view manager of views without React children.
 * Plain Java, written from the app's callers; not the real library.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}

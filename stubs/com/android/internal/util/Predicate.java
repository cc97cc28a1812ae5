/*
 * Stand-in for Android's internal Predicate, which Fresco 1.x loads and Android 15 no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

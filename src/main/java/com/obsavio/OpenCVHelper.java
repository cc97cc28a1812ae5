/*
 * Loads the native "OpenCV" library once, when the class is initialized, and exposes one native
 * call that takes image paths and two distance thresholds.
 */
package com.obsavio;

public class OpenCVHelper {
    static {
        System.loadLibrary("OpenCV");
    }

    public static native String getFromPc(String[] paths, double maxHashDistance, double maxHistogramDistance);
}

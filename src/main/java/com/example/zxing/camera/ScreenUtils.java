/*
 * Reads screen dimensions in pixels from the context's resource display metrics, one dimension per
 * method, so callers get the size that those metrics report for the current configuration.
 */
package com.example.zxing.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/* 
 * 获取屏幕大小工具类
 */
public class ScreenUtils {

	/**
	 * Returns DisplayMetrics.widthPixels; the pixel count comes from the resources, not from the
	 * window manager lookup.
	 */
	public static  int getScreenWidth(Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources()
				.getDisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return mDisplayMetrics.widthPixels;
	}
	/**
	 * 获取屏幕高度
	 */
	public static  int getScreenHeight(Context context) {
		DisplayMetrics mDisplayMetrics = context.getResources()
				.getDisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return mDisplayMetrics.heightPixels;
	}
}

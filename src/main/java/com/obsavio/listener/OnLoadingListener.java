/*
 * Single callback that passes one message string to the implementer.
 */
package com.obsavio.listener;

public interface OnLoadingListener {

	public void onLoading(String msg);
}

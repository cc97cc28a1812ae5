/*
 * Single callback that passes one boolean select-all flag to the implementer.
 */
package com.obsavio.listener;

/**
 * 用于通知相册文件夹list全选文件夹
 * 
 */
public interface OnSelectAllListener {

	public void onSelectAll(boolean isSelectAll);
}

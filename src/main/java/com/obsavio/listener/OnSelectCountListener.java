/*
 * Single callback that passes the current selection count as an int.
 */
package com.obsavio.listener;

/**
 * 相册文件夹选择文件监听接口
 * 
 */
public interface OnSelectCountListener {

    public void onSelect(int selectCount);
}

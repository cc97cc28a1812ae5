/*
 * Single no-argument callback whose implementer updates its state when notified.
 */
package com.obsavio.listener;

public interface OnChooseListener {

	/**
	 * 用于改变全选按钮显示状态
	 */
	void change();

}

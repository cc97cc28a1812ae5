/*
 * Single callback that passes one boolean flag to the implementer's setSelect.
 */
package com.obsavio.listener;

public interface OnChangeItemListener {

	public void setSelect(boolean isRefresh);
}

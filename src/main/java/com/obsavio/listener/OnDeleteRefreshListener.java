/*
 * Single no-argument callback that implementers receive as deleteRefresh.
 */
package com.obsavio.listener;

public interface OnDeleteRefreshListener {

	public void deleteRefresh();
}

/*
 * Single no-argument callback; implementers act whenever change() is invoked.
 */
package com.obsavio.listener;

public interface ChangeDisplayListener {

	public void change();
}

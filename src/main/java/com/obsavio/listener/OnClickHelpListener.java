/*
 * Single no-argument onClick callback, a separate type from Android's View click listeners.
 */
package com.obsavio.listener;

public interface OnClickHelpListener {

    public void onClick();
}

/*
 * Callback that carries a position, a checked flag and a selected count together.
 */
package com.obsavio.listener;

public interface OnPictureClickListener {

    public void onClick(int pos,boolean isCheck,int selectCount);
}

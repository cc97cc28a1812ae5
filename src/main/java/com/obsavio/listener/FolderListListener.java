/*
 * Callback that hands implementers a whole List of GroupImage values in one call.
 */
package com.obsavio.listener;

import com.obsavio.album.GroupImage;

import java.util.List;

/**
 * 相册列表刷新监听
 */

public interface FolderListListener {

    public void addFoldList(List<GroupImage> mGroupList);
}

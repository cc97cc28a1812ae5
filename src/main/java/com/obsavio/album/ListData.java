/*
 * Abstract base for the album list screens. It holds the screen's parameters, its AlbumListView
 * and PullToRefreshLayout, one slot per listener, and references to the shared cache maps of
 * AlbumCacheDataUtils. Subclasses supply loading, UI refresh, removal, choose, display and
 * select-all behaviour. The upload, download, user-change, receiver and cache hooks default to
 * doing nothing, so a subclass overrides only what it uses. Each listener stays null until its
 * setter is called.
 */
package com.obsavio.album;

import android.content.Context;

import com.obsavio.listener.ChangeDisplayListener;
import com.obsavio.listener.FolderListListener;
import com.obsavio.listener.OnChooseListener;
import com.obsavio.listener.OnDeleteRefreshListener;
import com.obsavio.listener.OnLoadingListener;
import com.obsavio.listener.OnPictureClickListener;
import com.obsavio.listener.OnSelectAllListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.ui.listview.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

public abstract class ListData {
    //pos表示位置，value 表示数据
    public Map<Integer, Map<String, List<AlbumDoc>>> dataCacheRouteMap;
    /**
     * Keyed like dataCacheRouteMap, but holding a Boolean per string key instead of a doc list.
     */
    public Map<Integer, Map<String, Boolean>> endCacheRouteMap;
    public Map<String, Long> timeCacheMap;

    public Context context;
    public String source;
    public String type;
    public String folderName;
    public String name;
    public String position;
    public boolean dayState = true;
    public int albumType;
    public AlbumListView listView;
    public PullToRefreshLayout pullToRefreshLayout;
    public OnSelectCountListener mSelectListener;
    /**
     * A second OnSelectCountListener slot, separate from mSelectListener; each has its own setter.
     */
    public OnSelectCountListener mPicCountListener;
    public OnPictureClickListener mOnPictureClickListener;
    public FolderListListener folderListListener;
    public OnSelectAllListener onSelectAllListener;
    public ChangeDisplayListener changeDisplayListener;
    public OnDeleteRefreshListener onDeleteRefreshListener;
    public OnChooseListener onChooseListener;
    public OnLoadingListener onLoadingListener;

    public ListData(AlbumListView listView, Context context, String source, String type, String name, String position, PullToRefreshLayout pullToRefreshLayout) {
        this.context = context;
        this.source = source;
        this.type = type;
        this.name = name;
        this.position = position;
        this.listView = listView;
        this.pullToRefreshLayout = pullToRefreshLayout;

        // These are the singleton's own map objects, not copies, so every ListData and
        // AlbumCacheDataUtils see the same entries.
        dataCacheRouteMap = AlbumCacheDataUtils.get().dataRouteMap;
        endCacheRouteMap = AlbumCacheDataUtils.get().endRouteMap;
        timeCacheMap = AlbumCacheDataUtils.get().timeMap;
    }

    public abstract void notifyUpdateUI();

    public abstract void loadData();

    public abstract void removeDoc();

    public abstract void setChooseState(boolean chooseState);

    public abstract void setDisplayType(boolean displayType);

    public abstract void setSelectAll(boolean selectAll);

    public abstract void updateFolderName();

    public abstract void toPictureHDAct(AlbumDoc child);

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * No-op defaults; subclasses that support these actions override them.
     */
    public void upload() {

    }

    protected void downLoad() {

    }

    protected void changeUser() {

    }

    protected void unregisterReceiver() {

    }

    //调用该方法去检查是否全选
    protected void checkIsSelectAll(List<AlbumDoc> albumDocs) {
        // Without a listener there is no one to tell, so the check is skipped.
        if (null == onSelectAllListener) {
            return;
        }

        // Only sizes are compared: 5 entries in the global mapLocalPicSelect against a 5-item list
        // report true, even if some selected entries are not in this list.
        if (SystemAlbumGlobalData.get().mapLocalPicSelect.size() != albumDocs.size()) {
            onSelectAllListener.onSelectAll(false);
        } else {
            onSelectAllListener.onSelectAll(true);
        }
    }

    //缓存相关
    protected void getDataCache() {
    }

    /**
     * Empty by default; subclasses that cache override it, receiving the newly loaded list and the
     * pull-down flag.
     */
    protected void refreshDataCache(List<AlbumDoc> list, boolean isCanDownRefresh) {
    }

    public void setOnSelectListener(OnSelectCountListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    public void setPicCountListener(OnSelectCountListener mPicCountListener) {
        this.mPicCountListener = mPicCountListener;
    }

    public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
        this.mOnPictureClickListener = onPictureClickListener;
    }

    //监听分组下拉的listview
    public void addFolderListListener(FolderListListener folderListListener) {
        this.folderListListener = folderListListener;
    }

    //获取正在展示的是大图还是小图
    public void setChangeDisplayListener(ChangeDisplayListener mChangeDisplayListener) {
        changeDisplayListener = mChangeDisplayListener;
    }

    //获取是否全选
    public void setOnSelectAllListener(OnSelectAllListener onSelectAllListener) {
        this.onSelectAllListener = onSelectAllListener;
    }

    public void setOnDeleteRefreshListener(OnDeleteRefreshListener onDeleteRefreshListener) {
        this.onDeleteRefreshListener = onDeleteRefreshListener;
    }


    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener){
        this.onLoadingListener = onLoadingListener;
    }

}

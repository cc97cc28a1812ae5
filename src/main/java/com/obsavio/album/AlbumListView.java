/*
 * Shows album contents in a ListView whose rows come from a ListData object chosen by source, type
 * and SD-card mode. setDataType unregisters the previous ListData's receiver, builds a new one,
 * wires relays through addListener and then either loads data or sets a folder name. The relays
 * forward ListData events to whichever listener is stored on this view when the event arrives. The
 * stored source string also decides canPullDown and canPullUp for the pull-to-refresh layout.
 * Methods that use listData without a null check, such as setChooseState, setFolderName,
 * setSelectAll, removeDoc, upload and upDataFolderListener, need setDataType to have run first.
 */
package com.obsavio.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obsavio.album.backup.BackUpListData;
import com.obsavio.album.privacy.PrivacyListData;
import com.obsavio.album.route.RouteListData;
import com.obsavio.album.route.RoutePrivacyListData;
import com.obsavio.album.route.RouteVideoListData;
import com.obsavio.album.sd.SdCardListData;
import com.obsavio.album.sd.SdCardVideoListData;
import com.obsavio.album.share.ShareRouteListData;
import com.obsavio.album.share.ShareRoutePicListData;
import com.obsavio.album.share.ShareRouteVideoListData;
import com.obsavio.album.system.SystemAddressListData;
import com.obsavio.album.system.SystemListData;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.listener.ChangeDisplayListener;
import com.obsavio.listener.FolderListListener;
import com.obsavio.listener.OnChooseListener;
import com.obsavio.listener.OnDeleteRefreshListener;
import com.obsavio.listener.OnLoadingListener;
import com.obsavio.listener.OnPictureClickListener;
import com.obsavio.listener.OnSelectAllListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.ui.listview.Pullable;

import java.util.List;

public class AlbumListView extends ListView implements Pullable {
    /**
     * Empty until setDataType stores it; canPullDown and canPullUp switch on it, and only "PC",
     * "router" and "folder" let them return true.
     */
    private String source = "";
    /**
     * Target of the selection-count relay built in addListener, kept apart from mPicCountListener,
     * which receives the picture-count callback.
     */
    private OnSelectCountListener mSelectListener;
    private Context context;
    /**
     * Null until the first setDataType, which replaces it each time it runs; onDetachedFromWindow,
     * download and changeUser check it for null, while the other delegating methods do not.
     */
    private ListData listData;
    private String type = "";
    private OnPictureClickListener mOnPictureClickListener;
    private FolderListListener folderListListener;
    private ChangeDisplayListener changeDisplayListener;
    /**
     * Public like the other relay targets below, so callers may assign it directly instead of
     * through its setter; the relay reads it only when an event arrives.
     */
    public OnLoadingListener onLoadingListener;
    private OnSelectAllListener onSelectAllListener;
    public OnSelectCountListener mPicCountListener;
    public OnDeleteRefreshListener onDeleteRefreshListener;
    public OnChooseListener onChooseListener;
    /**
     * Remembered so that a ListData built later can be put in the same day or month mode; in
     * setDataType only the "local" branches pass it on.
     */
    private boolean dayState;

    public AlbumListView(Context context) {
        super(context);
        init(context);
    }

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlbumListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from each constructor, so every instance gets zero-height dividers and the scroll
     * listener below, however it was created.
     */
    public void init(Context context) {
        this.context = context;
        setDividerHeight(0);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fling and touch scroll both call FrescoUtil.pause, and only the idle state calls
                // resume, so resume waits until the list has stopped moving.
                switch (scrollState) {
                    case SCROLL_STATE_FLING: {
                        FrescoUtil.pause();
                        break;
                    }
                    case SCROLL_STATE_IDLE: {
                        FrescoUtil.resume();
                        break;
                    }
                    case SCROLL_STATE_TOUCH_SCROLL: {
                        FrescoUtil.pause();
                        break;
                    }
                }
            }


            // Left empty; OnScrollListener requires both methods.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /*************************************************************
     * 通知显示编辑状态
     *******************************************************************/
    public void setChooseState(boolean chooseState) {
        // Needs setDataType to have run, since listData is used here without a null check.
        listData.setChooseState(chooseState);
    }

    /*************************************************************
     * 以按天显示还是按月显示
     *******************************************************************/
    public void setDisplayType(boolean dayState) {
        // Stored even when listData is still null, so the local branches of a later setDataType
        // can apply it.
        this.dayState = dayState;
        if (listData!=null){
            listData.setDisplayType(dayState);
        }

    }

    /*************************************************************
     * 设置相册名
     *******************************************************************/
    public void setFolderName(String folderName) {
        // In setDataType this takes the place of loadData on the local "all" and "position"
        // branches when a typeName is given.
        listData.setFolderName(folderName);
    }

    /*************************************************************
     * 设置是否全选
     *******************************************************************/
    public void setSelectAll(boolean selectAll) {
        listData.setSelectAll(selectAll);
    }

    /*************************************************************
     * 根据来源和类型创建对应的列表数据
     *******************************************************************/
    public void setDataType(PullToRefreshLayout pullToRefreshLayout, String source, String type, String typeName, String position, int sdCardMode, String positionName) {
        // Unregister before the field is overwritten, because once the old ListData is replaced
        // this view holds no reference left to call unregisterReceiver on.
        if (listData != null) {
            listData.unregisterReceiver();
        }
        this.source = source;
        this.type = type;
        // sdCardMode 0 chooses by source. Any other value means SD card, where only type counts
        // and source is ignored.
        if (sdCardMode == 0) {
            // source must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (source) {
                case "local":
                    //系统相册
                    if (type.equals("all")) {
                        // With a typeName such as "Camera", setFolderName("Camera") runs instead
                        // of loadData; with an empty or null typeName the list calls loadData
                        // directly. Both paths wire the relays with addListener first.
                        listData = new SystemListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(typeName)) {
                            addListener();
                            setFolderName(typeName);
                        } else {
                            addListener();
                            listData.loadData();
                        }
                        // positionName is passed as the fid. Only SystemListData takes it, and this
                        // branch has just created one, so the cast holds.
                        if (!TextUtils.isEmpty(positionName)) {
                            // addListener runs again here, so every listData setter receives a
                            // second set of relay objects before setFid is called.
                            addListener();
                            ((SystemListData) listData).setFid(positionName);
                        }
                        // Applied last, after loading or the folder name has been set.
                        listData.setDisplayType(dayState);
                        //隐私相册
                    } else if (type.equals("secret")) {
                        // Hidden album: loads at once, and typeName reaches only the constructor.
                        listData = new PrivacyListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        addListener();
                        listData.loadData();
                        listData.setDisplayType(dayState);
                        //相册附近照片
                    } else if (type.equals("position")) {
                        // Same typeName rule as the "all" branch, without the fid step.
                        listData = new SystemAddressListData(this, context, source, type, typeName, position, pullToRefreshLayout);

                        if (!TextUtils.isEmpty(typeName)) {
                            addListener();
                            setFolderName(typeName);
                        } else {
                            addListener();
                            listData.loadData();
                        }
                        listData.setDisplayType(dayState);
                    } else if (type.equals("backup")) {

                        listData = new BackUpListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        addListener();
                        listData.loadData();
                        listData.setDisplayType(dayState);
                    }
                    break;
                // No ListData is built for "PC", yet canPullDown and canPullUp still run their
                // geometry checks for this source.
                case "PC":
                    break;
                // Router photo, video and "all" lists set a folder name, using "" when none is
                // given, before the shared addListener and loadData below; "secret" sets none.
                case "router":
                    //所有图片
                    if (type.equals("photo")) {
                        listData = new RouteListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(typeName)) {
                            listData.setFolderName(typeName);
                        } else {
                            listData.setFolderName("");
                        }
                        //所有视频
                    } else if (type.equals("video")) {
                        listData = new RouteVideoListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(typeName)) {
                            listData.setFolderName(typeName);
                        } else {
                            listData.setFolderName("");
                        }
                        //隐私相册
                    } else if (type.equals("secret")) {
                        listData = new RoutePrivacyListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                    } else if (type.equals("all")) {
                        // Unlike photo and video, "all" takes its folder name from positionName,
                        // not typeName.
                        listData = new ShareRouteListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(positionName)) {
                            listData.setFolderName(positionName);
                        } else {
                            listData.setFolderName("");
                        }
                    }
                    // Unlike the local branch, router lists load even when a folder name is set;
                    // the name is already in place when loadData is called.
                    addListener();
                    listData.loadData();
                    break;
                case "folder":
                    // Folder lists take the name from positionName for every type; "all" builds
                    // the same picture list class as "photo", only with type "all" passed in.
                    if (type.equals("photo")) {
                        listData = new ShareRoutePicListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(positionName)) {
                            listData.setFolderName(positionName);
                        } else {
                            listData.setFolderName("");
                        }
                    } else if (type.equals("video")) {
                        //这里加载视频的数据
                        listData = new ShareRouteVideoListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(positionName)) {
                            listData.setFolderName(positionName);
                        } else {
                            listData.setFolderName("");
                        }
                    } else if (type.equals("all")) {
                        listData = new ShareRoutePicListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                        if (!TextUtils.isEmpty(positionName)) {
                            listData.setFolderName(positionName);
                        } else {
                            listData.setFolderName("");
                        }
                    }
                    addListener();
                    listData.loadData();
                    break;
            }
        } else {
            //sd卡
            if (type.equals("photo")) {
                listData = new SdCardListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                if (!TextUtils.isEmpty(typeName)) {
                    listData.setFolderName(typeName);
                } else {
                    listData.setFolderName("");
                }
            } else if (type.equals("video")) {
                listData = new SdCardVideoListData(this, context, source, type, typeName, position, pullToRefreshLayout);
                if (!TextUtils.isEmpty(typeName)) {
                    listData.setFolderName(typeName);
                } else {
                    listData.setFolderName("");
                }
            }
            addListener();
            listData.loadData();
        }
    }


    /**
     * Must run after listData is assigned. Each relay reads this view's listener field when its
     * event fires and skips a null one, so listeners may be set or swapped before or after
     * setDataType without calling this again.
     */
    public void addListener() {
        //通过接口回调把事件传递出去
        listData.setOnLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoading(String state) {
                if (onLoadingListener != null) {
                    onLoadingListener.onLoading(state);
                }
            }
        });
        listData.setOnSelectListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(count);
                }
            }
        });
        listData.setOnPictureClickListener(new OnPictureClickListener() {
            @Override
            public void onClick(int position, boolean isLongClick, int doctype) {
                if (mOnPictureClickListener != null) {
                    mOnPictureClickListener.onClick(position, isLongClick, doctype);
                }
            }
        });
        listData.addFolderListListener(new FolderListListener() {
            @Override
            public void addFoldList(List<GroupImage> g) {
                if (folderListListener != null) {
                    folderListListener.addFoldList(g);
                }
            }
        });
        listData.setChangeDisplayListener(new ChangeDisplayListener() {
            @Override
            public void change() {
                if (changeDisplayListener != null) {
                    changeDisplayListener.change();
                }
            }
        });
        listData.setOnSelectAllListener(new OnSelectAllListener() {
            @Override
            public void onSelectAll(boolean isSelectAll) {
                if (onSelectAllListener != null) {
                    onSelectAllListener.onSelectAll(isSelectAll);
                }
            }
        });
        // Relays to mPicCountListener, separate from the selection-count relay above even though
        // both use OnSelectCountListener.
        listData.setPicCountListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                if (mPicCountListener != null) {
                    mPicCountListener.onSelect(count);
                }

            }
        });
        listData.setOnDeleteRefreshListener(new OnDeleteRefreshListener() {
            @Override
            public void deleteRefresh() {
                if (onDeleteRefreshListener != null) {
                    onDeleteRefreshListener.deleteRefresh();
                }
            }
        });
        listData.setOnChooseListener(new OnChooseListener() {
            @Override
            public void change() {
                if (onChooseListener != null) {
                    onChooseListener.change();
                }
            }
        });

    }


    /*************************************************************
     * 将当前隐藏的图片从显示列表中删除
     *******************************************************************/
    public void removeDoc() {
        listData.removeDoc();
    }

    /*************************************************************
     * 通知UI上传
     *******************************************************************/
    public void upload() {
        listData.upload();
    }


    /*************************************************************
     * 是否可以下拉
     *******************************************************************/
    @Override
    public boolean canPullDown() {
        // Only "PC", "router" and "folder" defer to the geometry check; "local", the empty default
        // before setDataType, and any other source give false.
        boolean canPull = false;
        switch (source) {
            case "local":
                break;
            case "PC":
                canPull = getCanPullDown();
                break;
            case "router":
                canPull = getCanPullDown();
                break;
            case "folder":
                canPull = getCanPullDown();
                break;
        }
        return canPull;
    }

    /**
     * Since && binds tighter than ||, this reads count == 0 || (first position == 0 && first
     * child's top >= 0); a first row scrolled to a top of -12 gives false.
     */
    private boolean getCanPullDown() {
        //列表为空或第一项顶部完全可见时可下拉
        return getCount() == 0 || getFirstVisiblePosition() == 0 && (getChildAt(0) != null && getChildAt(0).getTop() >= 0);
    }

    /*************************************************************
     * 是否可以上拉
     *******************************************************************/
    @Override
    public boolean canPullUp() {
        boolean canPull = false;
        switch (source) {
            case "local":
                break;
            case "PC":
                canPull = getCanPullUp();
                break;
            case "router":
                canPull = getCanPullUp();
                break;
            case "folder":
                canPull = getCanPullUp();
                break;
        }
        return canPull;
    }

    /**
     * An empty list can be pulled up; otherwise the last item must be visible and its bottom must
     * lie within the view's measured height.
     */
    private boolean getCanPullUp() {
        boolean canPull = false;
        if (getCount() != 0) {
            if (getLastVisiblePosition() == getCount() - 1) {
                // getChildAt indexes visible children only, hence last minus first: with rows 5 to
                // 9 visible in a list of 10, child 4 is checked.
                if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())
                    canPull = true;
            }
        } else {
            canPull = true;
        }
        return canPull;
    }

    /**
     * The setters only store the target; the relays from addListener pick it up at the next event.
     */
    public void setOnSelectListener(OnSelectCountListener listener) {
        this.mSelectListener = listener;
    }

    public void setOnPictureClickListener(OnPictureClickListener lis) {
        this.mOnPictureClickListener = lis;
    }

    public void addFolderListListener(FolderListListener lis) {
        this.folderListListener = lis;
    }

    public void setChangeDisplayListener(ChangeDisplayListener lis) {
        this.changeDisplayListener = lis;
    }

    public void setOnSelectAllListener(OnSelectAllListener lis) {
        this.onSelectAllListener = lis;
    }

    public void setPicCountListener(OnSelectCountListener lis) {
        this.mPicCountListener = lis;
    }

    public void setOnDeleteRefreshListener(OnDeleteRefreshListener lis) {
        this.onDeleteRefreshListener = lis;
    }

    public void setOnChooseListener(OnChooseListener lis) {
        this.onChooseListener = lis;
    }

    public void setOnLoadingListener(OnLoadingListener lis) {
        this.onLoadingListener = lis;
    }
    /*************************************************************
     * 更新文件夹名
     *******************************************************************/
    public void upDataFolderListener() {
    // Delegates to updateFolderName and, like the other unchecked delegates, needs setDataType
    // first.
    listData.updateFolderName();
    }

    /*************************************************************
     * 移除广播接口
     *******************************************************************/
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a view detached before setDataType ever ran; setDataType itself
        // also unregisters whenever it replaces listData.
        if (listData != null) {
            listData.unregisterReceiver();
        }
    }

    /*************************************************************
     * 下载数据
     *******************************************************************/
    public void download() {
        // Null-checked, unlike upload and removeDoc, so a call before setDataType does nothing.
        if (listData != null) {
            listData.downLoad();
        }
    }

    public void changeUser() {
        if (listData != null) {
            listData.changeUser();
        }
    }
}

/*
 * Bridges an album grid, an AlbumListView inside a PullToRefreshLayout, to React Native as
 * AlbumListView. createViewInstance inflates the layout and saves the context. The ReactProp
 * setters and receiveCommand each look up the inner list by id in the view they are given. They
 * then forward props (data source, choose mode, display type, select-all) or commands (delete,
 * select all, download, upload, refresh broadcast) to it. addEventEmitters installs nine listeners
 * that turn the list's callbacks into direct events on the root view's id, and the event constants
 * map those event names to JavaScript props.
 */
package com.obsavio.viewmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumListView;
import com.obsavio.album.GroupImage;
import com.obsavio.listener.ChangeDisplayListener;
import com.obsavio.listener.FolderListListener;
import com.obsavio.listener.OnChooseListener;
import com.obsavio.listener.OnDeleteRefreshListener;
import com.obsavio.listener.OnLoadingListener;
import com.obsavio.listener.OnPictureClickListener;
import com.obsavio.listener.OnSelectAllListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.viewmanager.event.AlbumListChangDisplayEvent;
import com.obsavio.viewmanager.event.AlbumListChooseEvent;
import com.obsavio.viewmanager.event.AlbumListItemClickEvent;
import com.obsavio.viewmanager.event.AlbumListItemSelectEvent;
import com.obsavio.viewmanager.event.AlbumListPicCountEvent;
import com.obsavio.viewmanager.event.AlbumListReceiveAlbumNameEvent;
import com.obsavio.viewmanager.event.AlbumListRefreshEvent;
import com.obsavio.viewmanager.event.AlbumListSelectAllEvent;
import com.obsavio.viewmanager.event.AlbumLoadingEvent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class SystemAlbumListViewManager extends SimpleViewManager<PullToRefreshLayout> {
    private static final String TAG = SystemAlbumListViewManager.class.getSimpleName();
    private static final String RCT_SYSTEM_ALBUM_LISTVIEW = "AlbumListView";
    /**
     * Reassigned by every setter, by addEventEmitters and by receiveCommand from the view each one
     * receives, so each call acts on its own view.
     */
    private AlbumListView albumListView;
    /**
     * Saved in createViewInstance; receiveCommand uses it to send the act.album.refresh broadcast.
     */
    private Context context;

    /**
     * Integer ids that getCommandsMap publishes under handle* names and that receiveCommand
     * switches on.
     */
    private static final int COMMAND_DELETE_CHOOSE = 1;
    private static final int COMMAND_ENCRYPT_CHOOSE = 2;
    private static final int COMMAND_ALBUM_NAME = 3;
    private static final int COMMAND_CHOOSE_ALL = 4;
    private static final int COMMAND_DOWNLOAD = 5;
    private static final int COMMAND_DELETE_BACK_UP = 6;
    private static final int COMMAND_UPLOAD = 7;
    private static final int COMMAND_BACK = 8;

    @Override
    public String getName() {
        return RCT_SYSTEM_ALBUM_LISTVIEW;
    }

    @Override
    protected PullToRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        context = reactContext;
        return (PullToRefreshLayout) LayoutInflater.from(reactContext).inflate(R.layout.album_list_view, null);
    }

    /**
     * Runs when the data prop changes. Every key is optional: a missing string stays empty and a
     * missing sdType stays 0. The values and the root layout all go to setDataType in one call.
     */
    @ReactProp(name = "data")
    public void setData(PullToRefreshLayout organizingView, ReadableMap dataMap) {
        albumListView = (AlbumListView) organizingView.findViewById(R.id.systemAlbumListView);
        String source = "", type = "";
        String name = "", position = "", folderId = "";
        int sdType = 0;
        if (dataMap.hasKey("source")) {
            source = dataMap.getString("source");
        }
        if (dataMap.hasKey("type")) {
            type = dataMap.getString("type");
        }
        if (dataMap.hasKey("name")) {
            name = dataMap.getString("name");
        }
        if (dataMap.hasKey("position")) {
            // position arrives as a number and is passed on as text, so 3 becomes "3".
            position = dataMap.getInt("position") + "";
        }
        if (dataMap.hasKey("folderId")) {
            folderId = dataMap.getString("folderId");
        }
        if (dataMap.hasKey("sdType")) {
            sdType = dataMap.getInt("sdType");
        }
        albumListView.setDataType(organizingView, source, type, name, position, sdType, folderId);
    }

    @ReactProp(name = "chooseState")
    public void setChooseState(PullToRefreshLayout organizingView, Boolean isShow) {
        albumListView = (AlbumListView) organizingView.findViewById(R.id.systemAlbumListView);
        albumListView.setChooseState(isShow);
    }

    @ReactProp(name = "displayType")
    public void setDisplayType(PullToRefreshLayout organizingView, String type) {
        albumListView = (AlbumListView) organizingView.findViewById(R.id.systemAlbumListView);
        // Only the exact string day selects true; any other value, including Day, selects false,
        // and a null type throws on equals.
        if (type.equals("day")) {
            albumListView.setDisplayType(true);
        } else {
            albumListView.setDisplayType(false);
        }
    }

    @ReactProp(name = "selectAllState")
    public void setSelectAll(PullToRefreshLayout organizingView, boolean isSelectAll) {
        albumListView = (AlbumListView) organizingView.findViewById(R.id.systemAlbumListView);
        albumListView.setSelectAll(isSelectAll);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final PullToRefreshLayout view) {
        // Listeners go on the inner list, but every event carries the root view's id, the id React
        // Native knows this component by.
        albumListView = (AlbumListView) view.findViewById(R.id.systemAlbumListView);
        albumListView.setOnPictureClickListener(new OnPictureClickListener() {
            @Override
            public void onClick(int index, boolean isSelect, int dataType) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListItemClickEvent(view.getId(), index, isSelect, dataType));
            }
        });
        albumListView.addFolderListListener(new FolderListListener() {
            @Override
            public void addFoldList(List<GroupImage> fileList) {


                // One map per GroupImage: the folder name serves as both albumName and albumId,
                // albumSource is a file URI of its picture, and albumCount is the image count as a
                // string.
                WritableNativeArray list = new WritableNativeArray();
                // An exception while building the maps, such as a null picture or a null fileList,
                // is swallowed. The entries pushed so far are kept, and the event is still sent,
                // possibly with an empty array.
                try {
                    for (GroupImage file : fileList) {

                        WritableNativeMap map = new WritableNativeMap();
                        map.putString("albumName", file.folderName);
                        map.putString("albumSource", Uri.fromFile(new File(file.picture.url)).toString());
                        map.putString("albumId", file.folderName);
                        map.putString("albumCount", file.imageCounts + "");
                        list.pushMap(map);

                    }
                } catch (Exception ignored) {
                }

                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListReceiveAlbumNameEvent(view.getId(), list));

            }
        });
        // This listener and the one from setPicCountListener share OnSelectCountListener. This one
        // reports the selected count, the other a picture count, and each is sent as its own event
        // type.
        albumListView.setOnSelectListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListItemSelectEvent(view.getId(), count));
            }
        });

        albumListView.setChangeDisplayListener(new ChangeDisplayListener() {
            @Override
            public void change() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListChangDisplayEvent(view.getId()));
            }
        });
        albumListView.setOnSelectAllListener(new OnSelectAllListener() {
            @Override
            public void onSelectAll(boolean isSelectAll) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListSelectAllEvent(view.getId(), isSelectAll));
            }
        });
        albumListView.setPicCountListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListPicCountEvent(view.getId(), count));
            }
        });
        albumListView.setOnDeleteRefreshListener(new OnDeleteRefreshListener() {
            @Override
            public void deleteRefresh() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListRefreshEvent(view.getId()));
            }
        });
        albumListView.setOnChooseListener(new OnChooseListener() {
            @Override
            public void change() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListChooseEvent(view.getId()));
            }
        });
        // The status string is forwarded unchanged in the loading event.
        albumListView.setOnLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoading(String status) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumLoadingEvent(view.getId(), status));

            }
        });
    }


    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each key is an event name and each value the JavaScript prop that receives it; for
        // example, albumLoading goes to onReceiveAlbumLoadingStatus.
        return MapBuilder.<String, Object>builder()
                .put("RECEIVE_ITEM_ITEM", MapBuilder.of("registrationName", "onReceiveItemIndex"))
                .put("ALBUM_LIST_RECEIVE_ALBUM_NAME", MapBuilder.of("registrationName", "onReceiveAlbumName"))
                .put("RECEIVE_ITEM_SELECT", MapBuilder.of("registrationName", "onReceiveSelectCount"))
                .put("ALBUM_LIST_RECEIVE_DISPLAY", MapBuilder.of("registrationName", "onReceiveDisplayType"))
                .put("ALBUM_LIST_RECEIVE_SELECT_ALL", MapBuilder.of("registrationName", "onReceiveSelectAllType"))
                .put("RECEIVE_PIC_COUNT", MapBuilder.of("registrationName", "onReceivePhotoCount"))
                .put("ALBUM_LIST_RECEIVE_REFRESH_EVENT", MapBuilder.of("registrationName", "onReceiveRefreshRouterDisk"))
                .put("AlbumListChooseEvent", MapBuilder.of("registrationName", "onRecieveChooseState"))
                .put("albumLoading", MapBuilder.of("registrationName", "onReceiveAlbumLoadingStatus"))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Each handle* name that JavaScript sends is translated to one of the integer ids above
        // before receiveCommand sees it.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("handleViewDisappear", COMMAND_BACK);
        map.put("handleDelete", COMMAND_DELETE_CHOOSE);
        map.put("handleEncrypt", COMMAND_ENCRYPT_CHOOSE);
        map.put("handleGetAlbumNames", COMMAND_ALBUM_NAME);
        map.put("handleChooseAll", COMMAND_CHOOSE_ALL);
        map.put("handleDownload", COMMAND_DOWNLOAD);
        map.put("handleClearBackupList", COMMAND_DELETE_BACK_UP);
        map.put("handleUploadDocument", COMMAND_UPLOAD);
        return map;
    }

    @Override
    public void receiveCommand(PullToRefreshLayout root, int commandId, @Nullable ReadableArray args) {
        // Looked up again from the root, so the command reaches the list of the view it was sent
        // to.
        albumListView = (AlbumListView) root.findViewById(R.id.systemAlbumListView);
        switch (commandId) {
            case COMMAND_DELETE_CHOOSE:
                albumListView.removeDoc();
                break;
            case COMMAND_CHOOSE_ALL:
                // args must hold an array whose first element is the flag, so [[true]] selects
                // all; null or empty args throw here.
                albumListView.setSelectAll(args.getArray(0).getBoolean(0));
                break;
            case COMMAND_DOWNLOAD:
                albumListView.download();
                break;
            case COMMAND_ENCRYPT_CHOOSE:
                // Leaves the list view alone: it broadcasts the act.album.refresh action through
                // the context saved in createViewInstance.
                Intent intent = new Intent("act.album.refresh");
                context.sendBroadcast(intent);
                break;
            case COMMAND_UPLOAD:
                albumListView.upload();
                break;
            // Clearing the backup list makes the same removeDoc call as handleDelete.
            case COMMAND_DELETE_BACK_UP:
                albumListView.removeDoc();
                break;
        }
    }
}

/*
 * Exposes the picture pager GalleyView to React Native as ViewPagerGalley. The dataMap prop
 * supplies the starting index, data type, password, uid and folder id, which are handed to the
 * view together. addEventEmitters turns four GalleyView callbacks into direct events on the view's
 * id. JavaScript drives the pager through seven named commands that receiveCommand forwards to
 * GalleyView methods, the two share commands reading a string from their first argument.
 */
package com.obsavio.viewmanager;

import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.obsavio.galley.GalleyView;
import com.obsavio.listener.OnChangeItemListener;
import com.obsavio.listener.OnClickHelpListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.viewmanager.event.AlbumDetailsBackEvent;
import com.obsavio.viewmanager.event.AlbumGalleyHeaderEvent;
import com.obsavio.viewmanager.event.AlbumGalleySelectEvent;
import com.obsavio.viewmanager.event.AlbumListItemSelectEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class ViewPageGalleyManager extends SimpleViewManager<GalleyView> {
    public static final String TAG = ViewPageGalleyManager.class.getSimpleName();
    private static final String NAME = "ViewPagerGalley";

    private static final int COMMAND_ALBUM_SELECT = 1;
    private static final int COMMAND_DELETE = 2;
    private static final int COMMAND_ENCRYPT_CHOOSE = 3;
    private static final int COMMAND_DOWN_LOAD = 4;
    private static final int COMMAND_HANDLE_SHARE = 5;
    private static final int COMMAND_SHARE_TO_FOLDER = 6;
    private static final int COMMAND_BACK = 7;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected GalleyView createViewInstance(ThemedReactContext reactContext) {
        return new GalleyView(reactContext);
    }


    @ReactProp(name = "dataMap")
    public void setIndex(GalleyView view, ReadableMap data) {
        // The map may hold a private album's password, so it is not logged.
        Log.i(TAG, "setIndex");
        // Defaults when a key is missing: index 1, dataType 0 and empty strings, so a map holding
        // only uid still opens at index 1.
        int index = 1, dataType = 0;
        String password = "", uid = "", folderId = "";
        if (data.hasKey("index")) {
            index = data.getInt("index");
        }
        if (data.hasKey("dataType")) {
            dataType = data.getInt("dataType");
        }
        if (data.hasKey("password")) {
            password = data.getString("password");
        }
        if (data.hasKey("uid")) {
            uid = data.getString("uid");
        }
        if (data.hasKey("folderId")) {
            folderId = data.getString("folderId");
        }

        // All five values reach the view in a single call, once per dataMap update.
        view.setIndexAndAdapter(index, dataType, password, uid, folderId);
    }


    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final GalleyView view) {

        // setChange and setToggleMenu take the same listener type but feed different events: a
        // selection event here and a header event below.
        view.setChange(new OnChangeItemListener() {
            @Override
            public void setSelect(boolean isSelect) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumGalleySelectEvent(view.getId(), isSelect));
            }
        });

        // Reuses AlbumListItemSelectEvent from the list manager, so both components report
        // selection counts with the same event class.
        view.setOnSelectCountListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumListItemSelectEvent(view.getId(), count));
            }
        });

        view.setToggleMenu(new OnChangeItemListener() {
            @Override
            public void setSelect(boolean isSelect) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumGalleyHeaderEvent(view.getId(), isSelect));
            }
        });

        // The delete callback is answered with AlbumDetailsBackEvent, a back event, not a delete
        // event.
        view.setDeleteListener(new OnClickHelpListener() {
            @Override
            public void onClick() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumDetailsBackEvent(view.getId()));
            }
        });


    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Seven name and id pairs; each name JavaScript sends becomes the id that receiveCommand
        // switches on.
        return MapBuilder.of("handleSelectItem", COMMAND_ALBUM_SELECT,
                "handleDelete", COMMAND_DELETE,
                "handleEncrypt", COMMAND_ENCRYPT_CHOOSE,
                "handleDownLoad", COMMAND_DOWN_LOAD,
                "handleShare", COMMAND_HANDLE_SHARE,
                "handleShareToFolder", COMMAND_SHARE_TO_FOLDER,
                "handleViewDisappear", COMMAND_BACK);
    }

    @Override
    public void receiveCommand(GalleyView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_ALBUM_SELECT:
                root.setSelect();
                break;
            case COMMAND_DELETE:
                root.removePic();
                break;
            case COMMAND_ENCRYPT_CHOOSE:
                root.addToPrivacy();
                break;
            case COMMAND_DOWN_LOAD:
                root.download();
                break;
            case COMMAND_HANDLE_SHARE:
                // args must hold an array whose first element is a string, so [["x"]] passes x to
                // handleShare; null or empty args throw.
                root.handleShare(args.getArray(0).getString(0));
                break;
            case COMMAND_SHARE_TO_FOLDER:
                // Reads the folder argument in the same nested form as handleShare.
                root.shareToFolder(args.getArray(0).getString(0));
                break;
        }

    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the four event names to their JavaScript props. RECEIVE_ITEM_SELECT goes to
        // onReceiveSelectCount here, as it does in the list manager.
        return MapBuilder.<String, Object>builder()
                .put("RECEIVE_GALLEY_SELECT", MapBuilder.of("registrationName", "onReceiveItemSelect"))
                .put("RECEIVE_ITEM_SELECT", MapBuilder.of("registrationName", "onReceiveSelectCount"))
                .put("AlbumDetailsBackEvent", MapBuilder.of("registrationName", "onBackEvent"))
                .put("RECEIVE_GALLEY_HEADER", MapBuilder.of("registrationName", "onReceiveShowHeader"))
                .build();
    }


}

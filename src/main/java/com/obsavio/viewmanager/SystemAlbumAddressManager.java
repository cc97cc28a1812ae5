/*
 * Exposes a pull-to-refresh list of album locations to React Native as PositionListView.
 * createViewInstance inflates a layout and keeps both the root PullToRefreshLayout and its inner
 * SystemAlbumAddressView in fields. addEventEmitters registers a picture-click listener on that
 * inner view. On each click the listener describes every GroupImage in the shared
 * SystemAlbumGlobalData list, then sends that array and the clicked index as two direct events on
 * the root view's id.
 */
package com.obsavio.viewmanager;

import android.net.Uri;
import android.view.LayoutInflater;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.ixraro.kangaroo.R;
import com.obsavio.album.GroupImage;
import com.obsavio.album.SystemAlbumAddressView;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.viewmanager.event.AddressReceiveAlbumNameEvent;
import com.obsavio.viewmanager.event.AlbumAddressItemClickEvent;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

public class SystemAlbumAddressManager extends SimpleViewManager<PullToRefreshLayout> {
    private static final String RCT_SYSTEM_ALBUM_ADDRESS = "PositionListView";
    /**
     * Set by createViewInstance and used by addEventEmitters to attach the click listener.
     */
    private SystemAlbumAddressView systemAlbumListView;
    private PullToRefreshLayout pullToRefreshLayout;

    private static final int COMMAND_DELETE_CHOOSE = 1;
    private static final int COMMAND_ENCRYPT_CHOOSE = 2;

    @Override
    public String getName() {
        return RCT_SYSTEM_ALBUM_ADDRESS;
    }

    @Override
    protected PullToRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        // Inflated with a null parent, so the layout is not attached here; React Native attaches
        // the returned root itself.
        pullToRefreshLayout = (PullToRefreshLayout) LayoutInflater.from(reactContext).inflate(R.layout.system_address_view, null);
        // The cast assumes the element with id systemAlbumListView in system_address_view is a
        // SystemAlbumAddressView.
        systemAlbumListView = (SystemAlbumAddressView) pullToRefreshLayout.findViewById(R.id.systemAlbumListView);

        return pullToRefreshLayout;
    }


    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final PullToRefreshLayout view) {
        systemAlbumListView.setOnPictureClickListener(new SystemAlbumAddressView.OnPictureClickListener() {
            @Override
            public void onClick(final int index) {
                        // A fresh array on each click, rebuilt from the shared
                        // SystemAlbumGlobalData list as it stands at that moment.
                        WritableNativeArray list = new WritableNativeArray();

                        for (GroupImage groupImage : SystemAlbumGlobalData.get().lstAddress) {
                            WritableNativeMap map = new WritableNativeMap();
                            map.putString("albumSource", Uri.fromFile(new File(groupImage.picture.url)).toString());
                            map.putString("albumId", groupImage.folderName);
                            map.putString("albumName", groupImage.folderName);
                            map.putString("albumCount", groupImage.imageCounts + "");
                            list.pushMap(map);
                        }
                        // The full list is dispatched first and the clicked index second, both
                        // under the root view's id.
                        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AddressReceiveAlbumNameEvent(view.getId(), list));
                        reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new AlbumAddressItemClickEvent(view.getId(), index));
            }
        });
    }



    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the two event names to the JavaScript props onReceiveClickItemIndex and
        // onReceivePositionListName.
        return MapBuilder.<String, Object>builder()
                .put("RECEIVE_ADDRESS_ITEM", MapBuilder.of("registrationName", "onReceiveClickItemIndex"))
                .put("ADDRESS_RECEIVE_ALBUM_NAME", MapBuilder.of("registrationName", "onReceivePositionListName"))
                .build();
    }


    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }
}

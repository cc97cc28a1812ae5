/*
 * Exposes a pull-to-refresh picture list to React Native as "DeleteLikeList". Each view is
 * inflated from clear_like_list, and its list reports selection counts, picture clicks and picture
 * counts back to JS as direct events. The "type" prop sets the list's choice type. The
 * handleDeleteSelect command asks for confirmation before deleting every chosen item. The fields
 * hold the context and views of the latest createViewInstance, which addEventEmitters and the
 * dialog rely on.
 */
package com.obsavio.viewmanager;

import android.content.Context;
import android.view.LayoutInflater;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ixraro.kangaroo.R;
import com.obsavio.clearlike.ClearLikeListView;
import com.obsavio.listener.OnPictureClickListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.ui.dialog.OPOConfirmDialog;
import com.obsavio.ui.listview.PullToRefreshLayout;
import com.obsavio.viewmanager.event.AlbumListPicCountEvent;
import com.obsavio.viewmanager.event.ClearLikeOnClickEvent;
import com.obsavio.viewmanager.event.ClearLikeOnSelectEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class ClearLikeListManager extends SimpleViewManager<PullToRefreshLayout> {
    private static final String TAG = ClearLikeListManager.class.getSimpleName();
    private static final String NAME = "DeleteLikeList";
    /**
     * Command id 1, which JS refers to by the name handleDeleteSelect from getCommandsMap.
     */
    private static final int COMMAND_DELETE_ALL_CHOOSE = 1;

    private ClearLikeListView clearLikeListView;
    private OPOConfirmDialog confirmDialog;
    private PullToRefreshLayout pullToRefreshLayout;
    private Context context;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected PullToRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        // Saved for the confirm dialog that receiveCommand builds.
        this.context = reactContext;

        // Inflated without a parent. The list with id systemAlbumListView inside it holds the
        // pictures, and the outer layout handles pulling.
        pullToRefreshLayout = (PullToRefreshLayout) LayoutInflater.from(reactContext).inflate(R.layout.clear_like_list, null);
        clearLikeListView = (ClearLikeListView) pullToRefreshLayout.findViewById(R.id.systemAlbumListView);
        clearLikeListView.setPullToRefreshLayout(pullToRefreshLayout);

        return pullToRefreshLayout;
    }

    @ReactProp(name = "type")
    public void changeType(PullToRefreshLayout root, int type) {
        ((ClearLikeListView) root.findViewById(R.id.systemAlbumListView)).setChoiceType(type);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final PullToRefreshLayout view) {
        clearLikeListView.setOnSelectListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new ClearLikeOnSelectEvent(view.getId(), count));
            }
        });
        clearLikeListView.setClickListener(new OnPictureClickListener() {
            @Override
            public void onClick(int index, boolean isSelect, int dataType) {
                // dataType is dropped; only the index and selection state go to JS.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new ClearLikeOnClickEvent(view.getId(), index, isSelect));
            }
        });
        clearLikeListView.setPicCountListener(new OnSelectCountListener() {
            @Override
            public void onSelect(int count) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new AlbumListPicCountEvent(view.getId(), count));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("handleDeleteSelect", COMMAND_DELETE_ALL_CHOOSE);
    }

    @Override
    public void receiveCommand(PullToRefreshLayout root, int commandId, @Nullable ReadableArray args) {
        // The command acts on the list of the view it targets.
        final ClearLikeListView list = (ClearLikeListView) root.findViewById(R.id.systemAlbumListView);
        switch (commandId) {
            case COMMAND_DELETE_ALL_CHOOSE:
                // Each command builds a new dialog with the context of the latest view. Cancel
                // does nothing, and the right button deletes all chosen items from the list found
                // in root.
                confirmDialog = new OPOConfirmDialog(context);
                confirmDialog.setMessage(R.string.confirm_delete);
                confirmDialog.setButton(R.string.cancel, R.string.remove_btn,
                        new OPOConfirmDialog.OnBtnClickListener() {
                            @Override
                            public void onLeftBtnClick() {
                            }

                            @Override
                            public void onRightBtnClick() {
                                list.deleteAllChoice();
                            }
                        });
                confirmDialog.show();
                break;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop that receives it; for example, an event named
        // RECEIVE_PIC_COUNT calls onReceivePhotoCount.
        return MapBuilder.<String, Object>builder()
                .put("RECEIVE_CLEAR_LIKE_ON_CLICK", MapBuilder.of("registrationName", "onClick"))
                .put("RECEIVE_CLEAR_LIKE_ON_CHOICE", MapBuilder.of("registrationName", "onSelectLike"))
                .put("RECEIVE_PIC_COUNT", MapBuilder.of("registrationName", "onReceivePhotoCount"))
                .build();
    }
}

/*
 * A ListView whose adapter is rebuilt on each refresh. The broadcast receiver is registered on
 * attach and unregistered on detach, so refreshes from the broadcast arrive only while the view is
 * on screen. Taps pass from the adapter's onClickItem to the listener, if one is set.
 */
package com.obsavio.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.obsavio.ui.listview.Pullable;

/**
 * The grid of cities from SystemAlbumGlobalData.lstAddress, three to a row. It rebuilds itself when
 * shown and when "act.system.album.addr_sort.refresh" arrives, and reports the index of a tapped
 * city.
 */
public class SystemAlbumAddressView extends ListView implements Pullable {
    public interface OnPictureClickListener {
        void onClick(int index);
    }

    /**
     * May stay null; taps are then ignored.
     */
    private OnPictureClickListener onPictureClickListener;

    /**
     * Every broadcast this receiver gets causes a full rebuild.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public SystemAlbumAddressView(Context context) {
        super(context);
    }

    public SystemAlbumAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.onPictureClickListener = listener;
    }

    /**
     * A fresh adapter is made each time, so it reflects the current data. The listener is read at
     * tap time, so one set later still takes effect.
     */
    public void refresh() {
        setAdapter(new SystemAlbumAddressAdapter(getContext()) {
            @Override
            protected void onClickItem(int i) {
                if (onPictureClickListener != null) {
                    onPictureClickListener.onClick(i);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
        // Not exported, so only this app's broadcasts reach it. It is registered after the first
        // refresh, and each attach must be paired with a detach that unregisters it.
        getContext().registerReceiver(receiver, new IntentFilter("act.system.album.addr_sort.refresh"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean canPullDown() {
        // Pulls are refused in both directions.
        return false;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}

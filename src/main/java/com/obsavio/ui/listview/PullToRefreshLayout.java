/*
 * Wraps a child that implements Pullable and turns vertical drags on it into pull-to-refresh and
 * pull-to-load-more. dispatchTouchEvent tracks the drag and moves the content by half the finger's
 * travel, and moveContent shows the header or footer in the gap. On release, the content either
 * snaps back or is held at triggerDistance while the state becomes REFRESHING or LOADING and the
 * listener is called. Outside INIT, touches go straight to the children; refreshFinish or
 * loadmoreFinish posts the return to INIT on the UI thread.
 */
package com.obsavio.ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a Pullable list. Pulling it down past the header's height asks the listener to refresh,
 * pulling it up past the footer's height asks it to load more; the list stays moved aside until
 * refreshFinish or loadmoreFinish, which may be called from any thread.
 */
public class PullToRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * INIT accepts drags; REFRESHING and LOADING keep the content moved until the matching finish
     * call.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView headView;
    private final TextView footView;
    private final int triggerDistance;
    private OnRefreshListener onRefreshListener;
    private int state = INIT;
    private float downY;
    private float offset;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, e.g. 180 px at density 3. It is both the height of each indicator and
        // the pull needed to trigger.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headView = indicator(context, Gravity.TOP);
        footView = indicator(context, Gravity.BOTTOM);
    }

    private TextView indicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setVisibility(View.INVISIBLE);
        // Added before any child from XML or React, so later children such as the list draw above
        // the indicators, which show only in the gap the moved list leaves.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, triggerDistance, gravity));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first Pullable child is the content; with none, touches pass through untouched.
            if (getChildAt(i) instanceof Pullable) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != INIT) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) content;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                offset = 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halved, so the list moves at half the finger's speed: with a 180 px trigger, the
                // finger must travel 360 px.
                float dy = (ev.getY() - downY) / 2;
                if ((dy > 0 && pullable.canPullDown()) || (dy < 0 && pullable.canPullUp())) {
                    dragging = true;
                    moveContent(dy);
                    // Consuming the move keeps the list itself from scrolling while it is pulled.
                    return true;
                }
                if (dragging) {
                    // Once the list can no longer be pulled that way, it snaps back to 0, and the
                    // gesture stays consumed until the finger lifts.
                    moveContent(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveContent(float dy) {
        offset = dy;
        content().setTranslationY(dy);
        headView.setVisibility(dy > 0 ? View.VISIBLE : View.INVISIBLE);
        footView.setVisibility(dy < 0 ? View.VISIBLE : View.INVISIBLE);
        headView.setText(dy >= triggerDistance ? "释放立即刷新" : "下拉刷新");
        footView.setText(-dy >= triggerDistance ? "释放立即加载" : "上拉加载更多");
    }

    private void release() {
        // Only the last offset counts: a pull that passed the trigger and came back below it snaps
        // back.
        if (offset >= triggerDistance) {
            state = REFRESHING;
            moveContent(triggerDistance);
            headView.setText("正在刷新...");
            // Without a listener the state still changes, and touches pass through until
            // refreshFinish is called.
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else if (-offset >= triggerDistance) {
            state = LOADING;
            moveContent(-triggerDistance);
            footView.setText("正在加载...");
            if (onRefreshListener != null) {
                onRefreshListener.onLoadMore(this);
            }
        } else {
            moveContent(0);
        }
    }

    /** Ends a refresh; the header goes back. */
    public void refreshFinish(int refreshResult) {
        finish(REFRESHING);
    }

    /** Ends a load; the footer goes back. */
    public void loadmoreFinish(int refreshResult) {
        finish(LOADING);
    }

    private void finish(final int from) {
        post(new Runnable() {
            @Override
            public void run() {
                // This check means a finish call for the other kind, or a repeated one, does
                // nothing.
                if (state == from) {
                    state = INIT;
                    if (content() != null) {
                        moveContent(0);
                    }
                }
            }
        });
    }

    /**
     * The React parent does not lay out its native children again, so this layout measures and
     * places itself whenever its content asks for a new layout.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        // Calls made while the FrameLayout constructor runs come before this field is assigned, so
        // it is null then.
        if (measureAndLayout != null) {
            post(measureAndLayout);
        }
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Measures again at the current size exactly, then lays out in place.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };
}

/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), a
 * library no registry serves: a small working replacement with only the members this app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a header and the refreshable view. Pulling the view down from its top
 * opens the header; letting go past the header's height starts a refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    protected final T refreshableView;
    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int headerHeight;
    private String pullLabel = "下拉刷新", releaseLabel = "松开刷新", refreshingLabel = "正在刷新…";
    private boolean pullToRefreshEnabled = true, refreshing, beingDragged;
    private float startY;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        header.addView(headerProgress);
        header.addView(headerText);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that is pulled; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view is scrolled to its top, so that a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public void setPullLabel(String label) {
        pullLabel = label;
    }

    public void setReleaseLabel(String label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(String label) {
        refreshingLabel = label;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Puts the view in the refreshing state, showing the header if doScroll; calls no listener. */
    public final void setRefreshing(boolean doScroll) {
        refreshing = true;
        showHeader(doScroll ? headerHeight : 0, refreshingLabel, true);
    }

    /** Ends the refreshing state and closes the header. */
    public final void onRefreshComplete() {
        refreshing = false;
        showHeader(0, pullLabel, false);
    }

    private void showHeader(int height, String label, boolean busy) {
        header.getLayoutParams().height = height;
        headerText.setText(label);
        headerProgress.setVisibility(busy ? VISIBLE : GONE);
        header.requestLayout();
    }

    /** Follows a touch until it turns into a downward pull from the top; true once it has. */
    private boolean tracksPull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            beingDragged = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !beingDragged && isReadyForPull()
                && event.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            beingDragged = true;
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pullToRefreshEnabled && !refreshing && tracksPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled || refreshing) {
            return false;
        }
        if (!tracksPull(event)) {
            return true;
        }
        int pulled = (int) Math.max(0, (event.getY() - startY) / 2);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            showHeader(pulled, pulled >= headerHeight ? releaseLabel : pullLabel, false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            beingDragged = false;
            if (action == MotionEvent.ACTION_UP && pulled >= headerHeight) {
                setRefreshing(true);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            } else {
                showHeader(0, pullLabel, false);
            }
        }
        return true;
    }
}

/*
 * Extends a pull-to-refresh list with labels from string resources, an optional "load more" footer
 * and two listener hooks. When load more is enabled and the last item comes into view or the
 * footer is tapped, it marks itself as loading and asks the OnLoadMoreListener for more. The
 * caller ends that load with stopLoadingMore, which lets the next request through. The refresh
 * hook is called from the library's onListScroll callback, and refreshList ends the library's
 * refreshing state.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollelia.R;

public class PullRefreshListView extends PullToRefreshListView {
    Context context;
    private boolean loadMoreEnabled; // 加载更多是否可用
    private boolean loadingMore; // 标志是否正在加载
    private RelativeLayout loadMoreFooter; // 加载列表底部的栏目布局
    private TextView loadMoreText; // 加载更多标识
    private ProgressBar loadingProgress; // 加载更多进度条

    OnRefreshListener refreshListener;
    OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        setPullLabel(context.getResources().getString(R.string.pull_to_refresh_pull_label));
        setRefreshingLabel(context.getResources().getString(R.string.pull_to_refresh_refreshing_label));
        setReleaseLabel(context.getResources().getString(R.string.pull_to_refresh_release_label));

        // Starts with a transparent selector, so rows show no press highlight.
        setSelected(false);
    }

    @Override
    protected void onListScroll() {
        super.onListScroll();

        // The refresh listener runs on each onListScroll callback, after the library's own
        // handling.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    protected void onLastItemVisible() {
        super.onLastItemVisible();

        // The loading flag lets only one request out at a time; further triggers are ignored until
        // setLoadingMore(false).
        if (loadMoreEnabled && !loadingMore && loadMoreListener != null) {
            setLoadingMore(true);
            loadMoreListener.onLoadMore();
        }
    }

    public void setDivider(boolean dividerVisible) {
        // Shows a 0.7 dp divider, or hides it by setting a height of 0.
        if (dividerVisible)
            getRefreshableView().setDividerHeight(AppUtils.dpToPx(context, 0.7f));
        else
            getRefreshableView().setDividerHeight(0);
    }

    public void setFastScrollEnabled(boolean enabled) {
        getRefreshableView().setFastScrollEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        // Passing the current value does nothing, so the footer is never added twice.
        if (this.loadMoreEnabled!=loadMoreEnabled) {
            this.loadMoreEnabled = loadMoreEnabled;
            if(this.loadMoreEnabled) {
                if (loadMoreFooter==null) {
                    // The footer is inflated once and kept, and later enables add the same view
                    // back. The false argument makes it non-selectable.
                    loadMoreFooter = (RelativeLayout)(LayoutInflater.from(context).inflate(R.layout.list_view_cell_load_more, null));
                    getRefreshableView().addFooterView(loadMoreFooter, null, false);

                    loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.ListViewCellLoadMore_text);
                    loadingProgress =  (ProgressBar) loadMoreFooter.findViewById(R.id.ListViewCellLoadMore_loading);

                    // 点击底部栏重新加载
                    loadMoreFooter.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap goes through the same guard, so it starts a load only when
                            // enabled and not already loading.
                            onLastItemVisible();
                        }
                    });
                }else {
                    getRefreshableView().addFooterView(loadMoreFooter, null, false);
                }
            }else if(loadMoreFooter!=null){
                getRefreshableView().removeFooterView(loadMoreFooter);
            }
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if(this.loadingMore!=loadingMore) {
            this.loadingMore = loadingMore;
            // The label and spinner exist only once the footer has been created; before that only
            // the flag changes. Ending a load shows the "no more" text.
            if(loadingProgress!=null){
                if (loadingMore) {
                    loadingProgress.setVisibility(VISIBLE);
                    loadMoreText.setText(R.string.pull_to_refresh_refreshing_label);
                } else {
                    loadingProgress.setVisibility(GONE);
                    loadMoreText.setText(R.string.pull_to_refresh_no_more);
                }
            }

        }
    }

    public void setOnListLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnListScrollListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Toggles the inner list's selector between the theme drawable and transparent, rather than
     * selecting this wrapper.
     */
    @Override
    public void setSelected(boolean selected){
        getRefreshableView().setSelected(selected);
        if(selected) {
            getRefreshableView().setSelector(R.drawable.list_selector_theme);
        }else{
            getRefreshableView().setSelector(R.color.transparent);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void stopLoadingMore() {
        setLoadingMore(false);
    }

    public void refreshList() {
        onRefreshComplete();
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}

/*
 * Chat message list that asks a listener for more rows at the top or bottom and reacts to its own
 * resizes. Top loading fires when scrolling settles with the first row visible. Bottom loading
 * fires during scroll when the last row's bottom meets the list's bottom. Each sets a loading flag
 * that stays set until the caller invokes finishTopLoading or finishBottomLoading, and the hasMore
 * flags gate both. setScrollTypeWhenSizeChanged decides what onSizeChanged does.
 */
package com.sollelia.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 信息列表控件
 * 支持滚动到顶部/底部时加载更多数据，以及尺寸变化时按设定方式滚动
 */
public class SKMessageListView extends ListView implements AbsListView.OnScrollListener{
	private OnLoadMoreDataListener loadMoreListener;
	private boolean hasMoreTopData;
	private boolean hasMoreBottomData;
	private boolean loadingTop;
	private boolean loadingBottom;
	/**
	 * Stays -1 until the first onScroll, which only records the position, so the first layout
	 * never reports a position change.
	 */
	private int lastFirstVisibleItem = -1;
	
	private int scrollType; //记录本次滚动类型
	/**
	 * Values for setScrollTypeWhenSizeChanged; scrollType starts at 0, the same as SCROLL_NONE.
	 */
	public static int SCROLL_NONE = 0;
	public static int SCROLL_KEEP_OFFSET = 1; //保持位置
	public static int SCROLL_TO_BOTTOM = 2; //滚到底部
	
	public SKMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDividerHeight(0);
		setCacheColorHint(0x00000000);
		setOnScrollListener(this);
	}
	
	/**
	 * 设置底部是否有更多数据
	 */
	public void setHasMoreBottomData(boolean hasMore){
		hasMoreBottomData = hasMore;
	}
	
	/**
	 * 设置顶端是否有更多数据
	 */
	public void setHasMoreTopData(boolean hasMore){
		hasMoreTopData = hasMore;
	}
	
	/**
	 * 底部加载/刷新完成标志
	 */
	public void finishBottomLoading(){
		loadingBottom = false;
	}
	
	/**
	 * 顶部加载/刷新完成标志
	 */
	public void finishTopLoading(){
		loadingTop = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0,
			int scrollState) {

		// Fires once when scrolling settles at the top; loadingTop blocks repeats until
		// finishTopLoading is called.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
			getFirstVisiblePosition() == 0 &&
			!loadingTop &&
			hasMoreTopData) {
			loadingTop = true;
			if(loadMoreListener != null) {
				loadMoreListener.onLoadMoreTop();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if(lastFirstVisibleItem < 0) {
            lastFirstVisibleItem = firstVisibleItem;
            return;
        }

		if(firstVisibleItem != lastFirstVisibleItem) {
		    lastFirstVisibleItem = firstVisibleItem;
		    if(loadMoreListener != null) {
                loadMoreListener.onScrollPosition(firstVisibleItem);
            }
        }
		
		// True when the visible rows reach the last item (for example first 10 + visible 5 ==
		// total 15) and the last child's bottom equals the list height, which means the list is
		// scrolled fully to the end.
		if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			//到底
			View lastItemView = getChildAt(getChildCount() - 1);
			if(lastItemView != null && lastItemView.getBottom() == getHeight()) {
				if(!loadingBottom && hasMoreBottomData) {
					loadingBottom = true;
					
					if(loadMoreListener != null) {
						loadMoreListener.onLoadMoreBottom();
					}
				}
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Nothing is scrolled while the adapter is empty.
		if(getAdapter().getCount() <= 0) return;
		
		if(scrollType == SCROLL_NONE) {
			//未设置滚动标记
		}else {
			if(scrollType == SCROLL_TO_BOTTOM) {
				// Scrolls only when the list shrinks. With more than 5 rows and the last visible
				// row before count-4, it first jumps to count-4 so the smooth scroll stays short;
				// for example, with 50 rows and row 20 last visible, it jumps to 46 and then
				// scrolls to the end.
				if(h < oldh) {
					//当前为缩小
					if(getAdapter().getCount() > 5 && getLastVisiblePosition() < getAdapter().getCount() - 4) {
						SKMessageListView.super.setSelection(getAdapter().getCount() - 4);
					}
					SKMessageListView.super.smoothScrollToPosition(getAdapter().getCount());
				}
			}else if(scrollType == SCROLL_KEEP_OFFSET) {
				// Scrolls by half the height change over 300 ms; shrinking from 800 to 400 scrolls
				// 200 px down, and growing scrolls up.
				smoothScrollBy((oldh - h)/2  , 300);
			}
		}
	}
	
	public void setScrollTypeWhenSizeChanged(int scrollType) {
		this.scrollType = scrollType;
	}
	
	/**
	 * 设置加载更多数据监听器
	 */
	public void setOnLoadMoreDataListener(OnLoadMoreDataListener loadMoreListener){
		this.loadMoreListener = loadMoreListener;
	}
	
	/**
	 * 加载更多数据监听器接口
	 */
	public interface OnLoadMoreDataListener{
		/**
		 * 正在加载底部数据
		 */
		public void onLoadMoreBottom();
		/**
		 * 正在加载顶部数据
		 */
		public void onLoadMoreTop();
		/**
		 * 滚动至第N条
		 * @param n 第一个可见项的位置，从0开始
		 */
		public void onScrollPosition(int n);
	}

}

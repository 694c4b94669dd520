/*
 * Shows an endlessly appending list of activities. Each page is fetched on a worker thread and
 * handed back through a Handler on the main thread. The worker stores its page in the shared field
 * newItems and then posts a success or failure code. handleMessage appends that page to items,
 * which the adapter reads directly, and decides whether loading more should continue. A page
 * shorter than 25 rows, or any failure, switches loading more off for good.
 */
package com.sollelia.activitys.rtactivity;

import app.request.GetActivityRequest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.PagedResult;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityListPage extends baseActivityWithTitlebar implements Handler.Callback {

    PullRefreshListView listView;
    Handler handler;
    List<PagedResult> items;
    /**
     * Written by the worker thread and read in handleMessage after the success message arrives, so
     * it holds only the most recent page.
     */
    List<PagedResult> newItems;
    ActivityAdapter adapter;
    int successWhat = 1;
    int failWhat = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        this.toolbar.setTitle(R.string.title_activity_activitylist);
        listView = (PullRefreshListView) findViewById(R.id.listview);//获取界面中的PullRefreshListView
        // Pull-to-refresh is off, so the list only grows by appending through load-more.
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(false);
        listView.setSelected(false);
        handler = new Handler(this);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }

        });
        items = new ArrayList<>();
        adapter = new ActivityAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setLoadMoreEnabled(true);
        // Shows the loading footer for the first fetch, which loadData starts right away.
        listView.setLoadingMore(true);
        loadData();
    }


    private void loadData( ) {
        // 开启线程，读取活动列表
        Thread thread = new Thread() {
            public void run() {
                // A value of -1 asks for the first page; after that, the offset of the last loaded
                // row marks where the next page starts.
                int topid = -1;
                if (items.size() > 0) {
                    topid = items.get(items.size() - 1).getOffset();
                }

                //调用接口
                GetActivityRequest request = new GetActivityRequest();
                // Asks for 25 rows, and handleMessage compares against that same 25 to spot the
                // last page.
                int result = request.fetchActivities(-1,-1,topid, 25);
                if (result==0) {//请求成功
                    // A zero total is treated as an empty page, so handleMessage still runs and
                    // turns loading more off.
                    if (request.getTotalCount() > 0) {
                        newItems = request.getActivities();
                    } else
                        newItems = new ArrayList<PagedResult>();

                    // The Handler was built on the main thread in onCreate, so the list is touched
                    // only on the UI thread.
                    handler.sendEmptyMessage(successWhat);
                } else {

                    handler.sendEmptyMessage(failWhat);
                }
            }
        };
        thread.start();
    }

    @Override
    public boolean handleMessage(Message message) {

        if (message.what == successWhat) {
            for (int i = 0; i < newItems.size(); i++) {
                items.add(newItems.get(i));
            }
            if (newItems.size() > 0) {
                adapter.notifyDataSetChanged();
            }
            // A short page means the server has no more rows; for example, 12 new rows after 50
            // gives 62 in all and no further automatic loads.
            if (newItems.size() < 25) {//数据获取完毕，不再进行自动加载
                listView.setLoadMoreEnabled(false);
            }
        } else if (message.what == failWhat ) {
            // A failure also stops automatic loading. The toast is skipped while the page is
            // paused.
            listView.setLoadMoreEnabled(false);
            if(!paused) {
                Toast.makeText(getApplicationContext(), R.string.dataloadfail, Toast.LENGTH_SHORT).show();
            }
        }
        // Clears the loading footer on both outcomes so the next load-more can fire.
        listView.stopLoadingMore();
        return false;
    }

    /**
     * Reads the outer items list directly, so the list needs notifyDataSetChanged after each
     * append.
     */
    private class ActivityAdapter extends BaseAdapter {

        protected ActivityAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Cells are sized from the screen width, which ActivityCellView reduces by 30dp
                // for its image.
                view = new ActivityCellView(context, screenWidth);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ((ActivityCellView) view).setData(items.get(i));
            // Only the last row gets 30dp of bottom padding. Other rows reset it to zero, because
            // a recycled view may still carry that padding.
            if((i+1)==items.size()){
                view.setPadding(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.size_30dp));
            }else{
                view.setPadding(0,0,0,0);
            }

            return view;
        }

    }

}

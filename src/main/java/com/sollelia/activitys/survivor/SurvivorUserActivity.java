/*
 * Lists a survivor's users in a grid, loaded one page at a time. loadPage runs the list request on
 * a plain Thread, stores the page in pendingItems and posts a message. handleMessage then appends
 * the page to items and refreshes the adapter; it runs on the main thread because the Handler is
 * created in onCreate. The loading flag is set in loadPage and cleared in handleMessage, and while
 * it is set neither the scroll listener nor the sort menu starts another load. The sort item flips
 * the settings level between 0 and 1 and reloads from the first page.
 */
package com.sollelia.activitys.survivor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.SurvivorUserCellView;
import com.sollelia.model.TechInfo;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import survivor.SurvivorUserListApi;

public class SurvivorUserActivity extends baseActivityWithTitlebar implements Handler.Callback {
    GridView gridView;

    /**
     * items backs the adapter. pendingItems is written by the worker thread, then read and set to
     * null in handleMessage.
     */
    List items;
    List pendingItems;
    Handler handler;

    SurvivorUserAdapter adapter;

    int survivorId;
    int survivorStatus;
    int curQty;

    /**
     * hasMore is true when the last page came back full, and loading blocks overlapping requests.
     */
    boolean hasMore = false;
    boolean loading = false;
    int pageSize;

    final int MSG_LOADED = 0;
    final int MSG_LOAD_FAILED = 1;

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.survivor_user_menu);

        // Level 0 shows the count title with the default sort label; any other level shows the
        // plain title with the keyword label.
        if (app.getSettings().getLevel() == 0) {
            toolbar.setTitle(String.format(getString(R.string.survivor_user_title), curQty));
            toolbar.getMenu().findItem(R.id.action_sort).setTitle(R.string.btn_sort_default);
        } else {
            toolbar.setTitle(R.string.survivor_user_title_default);
            toolbar.getMenu().findItem(R.id.action_sort).setTitle(R.string.btn_sort_keyword);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ignored while a load is running, so the level cannot change under a request that
                // is already in flight.
                if (item.getItemId() == R.id.action_sort && !loading) {
                    if (app.getSettings().getLevel() == 0) {
                        app.getSettings().setLevel(1);
                        toolbar.setTitle(R.string.survivor_user_title_default);
                        item.setTitle(R.string.btn_sort_keyword);
                    } else {
                        app.getSettings().setLevel(0);
                        toolbar.setTitle(String.format(getString(R.string.survivor_user_title), curQty));
                        item.setTitle(R.string.btn_sort_default);
                    }

                    // load items
                    loadPage(true);
                }
                return false;
            }
        });
    }

    private void loadPage(boolean reload)
    {
        // Clearing the old rows first makes the page computation in the thread start again at page
        // 1.
        if (reload) {
            if (items != null && items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }

        showLoading();
        loading = true;

        Thread thread = new Thread()
        {
            public void run() {
                SurvivorUserListApi request = new SurvivorUserListApi();

                int currentPage = 1;
                if (items != null && items.size() > 0) {
                    // The next page follows from the number of rows loaded. For example, 30 rows
                    // with pageSize 15 gives page 3.
                    currentPage = items.size() / pageSize + 1;
                }

                // The level is read here on the worker thread: level 1 filters by the
                // measurement's group id, and any other level passes -1.
                int animalGroupId = -1;
                if (app.getSettings().getLevel() == 1) {
                    animalGroupId = app.getMeasurement().getGroupId();
                }
                int result = request.getSurvivorUserList(survivorId, -1, animalGroupId, -1, 0, -1, currentPage, pageSize);

                // A zero result with no total still posts MSG_LOADED with an empty list, so
                // handleMessage can show the empty state.
                if (result == 0) {
                    if (request.getTotalResult() > 0) {
                        pendingItems = request.getUsers();
                    }
                    else {
                        pendingItems = new ArrayList();
                    }

                    handler.sendEmptyMessage(MSG_LOADED);
                }
                else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        };

        thread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // While paused the page is not applied, but the progress and the loading flag are still
        // cleared below so a later load can start.
        if(paused == false) {
            if(msg.what == MSG_LOADED) {
                // A full page means more may follow. For example, with pageSize 15, 15 rows set
                // hasMore and 14 clear it.
                hasMore = pendingItems.size() >= pageSize;

                for (int i = 0; i < pendingItems.size(); i++) {
                    items.add((TechInfo)pendingItems.get(i));
                }

                if (pendingItems.size() > 0) {
                    adapter.notifyDataSetChanged();
                }

                pendingItems = null;

                if (items == null || items.size() == 0) {
                    SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showError(2131689645, R.string.survivor_user_empty);
                } else {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }
            }
            else{

                Toast.makeText(getApplicationContext(), R.string.tech_list_error, Toast.LENGTH_SHORT).show();

                // The error view appears only when nothing has loaded yet; if rows are already
                // shown, only the toast appears.
                if (items == null || items.size() == 0) {
                    SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showError(2131689681, R.string.net_error);
                }
            }
        }

        dismissProgress();
        loading = false;

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survivor_user);

        survivorId = getIntent().getIntExtra("survivorid", 0);
        survivorStatus = getIntent().getIntExtra("survivorstatus", 1);
        curQty = getIntent().getIntExtra("curqty", 0);

        gridView = (GridView)findViewById(R.id.grid_view);
        // Built on the main thread, so handleMessage runs where views may be touched.
        handler = new Handler(this);
        items = new ArrayList();

        adapter = new SurvivorUserAdapter();
        gridView.setAdapter(adapter);

        setupToolbar();

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads only when scrolling is idle (state 0), the last row is
                // visible and the previous page was full.
                if (hasMore && !loading && scrollState == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    loadPage(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Columns of 80dp across, times rows of 100dp in three screen heights. For example,
        // 1080x1920 at 3x density gives 1080/240 = 4 columns and 5760/300 = 19 rows, so 76 items
        // per page.
        pageSize = screenWidth / AppUtils.dpToPx(context, 80.0F) * (screenHeight * 3 / AppUtils.dpToPx(context, 100.0F));

        loadPage(false);
    }

    private class SurvivorUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not a row; getView reads items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The dead flag is fixed when a cell is created and kept when the cell is
                // recycled. survivorStatus is assigned only in onCreate, so every cell gets the
                // same value.
                boolean dead = survivorStatus == 2;
                convertView = new SurvivorUserCellView(context, dead);
            }
            ((SurvivorUserCellView)convertView).setData((TechInfo)items.get(position));
            return convertView;
        }
    }
}

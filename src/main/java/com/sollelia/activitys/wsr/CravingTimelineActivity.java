/*
 * Shows the user's craving records in pages of 25, each page continuing below the smallest minimum
 * of the last loaded record. Each load-more first tries the server through FetchCravingsTask,
 * which also stores the fetched page in CravingDao; once a request fails, noMoreData flips and
 * every further page comes from the local database instead. showCravings is where pages join the
 * shared cravings list and where it is decided whether another page may be requested. Deleting a
 * row removes it from the list at once while the database and server deletions run on a separate
 * thread.
 */
package com.sollelia.activitys.wsr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.wsr.views.CravingCellView;
import com.sollelia.model.NumericRange;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import app.db.CravingDao;
import app.network.requests.DeleteCravingRequest;
import app.network.requests.GetCravingsRequest;

import java.util.List;

public class CravingTimelineActivity extends baseActivityWithTitlebar {
    PullRefreshListView listView;
    CravingAdapter adapter;
    List<NumericRange> cravings;
    boolean noMoreData;

    /**
     * Local paging continues just below the last loaded record: if its minimum is 1000 the query
     * starts from 999 and asks for 25 rows. With nothing loaded yet the start value is 0.
     */
    private void loadMoreCravings() {
        long maxId = 0;
        if (cravings != null && cravings.size() > 0) {
            int count = cravings.size();
            maxId = cravings.get(count - 1).getMinimum() - 1;
        }
        showCravings(new CravingDao(context).queryCravings(maxId, 0, 25));
    }

    private class FetchCravingsTask extends AsyncTask<Void, Integer, Boolean> {

        List<NumericRange> cravingList;

        /**
         * Runs off the UI thread; a result code of 0 means success, and only then is the page
         * stored locally and kept for onPostExecute. Here the cursor is the last record's minimum
         * itself, without the minus one used for local paging.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            long maxId = 0;
            if (cravings != null && cravings.size() > 0) {
                maxId = cravings.get(cravings.size() - 1).getMinimum();
            }
            GetCravingsRequest request = new GetCravingsRequest();
            int result = request.getUserCraving(maxId, 25);
            if (result == 0) {
                cravingList = request.getCravings();
                new CravingDao(context).saveCravings(cravingList);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Load-more is switched off first and turned back on by showCravings only when a full
            // page arrived.
            listView.stopLoadingMore();
            listView.setLoadMoreEnabled(false);
            if (result) {
                showCravings(cravingList);
            } else {
                // After a failed request every later load-more reads from the database, starting
                // right away with the next local page.
                noMoreData = true;
                loadMoreCravings();
            }
        }
    }

    /**
     * The first non-empty page becomes the cravings list itself and later pages are appended to
     * it. A page shorter than 25 leaves load-more off; if nothing has been loaded at all, the date
     * header is hidden and the empty-state view shown.
     */
    private void showCravings(List<NumericRange> list) {
        if (list != null && list.size() > 0) {
            if (cravings == null) {
                cravings = list;
            } else {
                cravings.addAll(list);
            }
            adapter.notifyDataSetChanged();
            listView.setLoadMoreEnabled(list.size() >= 25);
        } else {
            listView.setLoadMoreEnabled(false);
        }

        if (cravings == null || cravings.size() == 0) {
            findViewById(R.id.date_layout).setVisibility(View.GONE);
            SKLoadingView loadingView = findViewById(R.id.loading_view);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(R.drawable.no_data, R.string.nocraving);
        } else {
            findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);

        setContentView(R.layout.activity_craving_timeline);
        setMainViewSafeInsetBottom(findViewById(R.id.listview));
        initTitleBar();
        super.toolbar.setTitle(R.string.wsr_history);

        listView = findViewById(R.id.listview);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(false);
        listView.setDivider(false);

        findViewById(R.id.date_layout).setVisibility(View.GONE);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    loadMoreCravings();
                } else {
                    new FetchCravingsTask().execute();
                }
            }
        });
        adapter = new CravingAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setLoadMoreEnabled(true);
        // Shows the loading footer while the first server page is fetched.
        listView.setLoadingMore(true);
        new FetchCravingsTask().execute();
    }

    private CravingCellView.OnCravingCellActionListener cellClickListener = new CravingCellView.OnCravingCellActionListener() {
        @Override
        public void onRecordDelete(long time) {
            new Thread() {
                @Override
                public void run() {
                    CravingDao dao = new CravingDao(context);
                    dao.deleteCraving(time);
                    DeleteCravingRequest request = new DeleteCravingRequest();
                    request.deleteUserCraving(time);
                }
            }.start();
            for (int i = 0; i < cravings.size(); i++) {
                if (cravings.get(i).getMinimum() == time) {
                    cravings.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onRecordEdit(long time) {
            for (int i = 0; i < cravings.size(); i++) {
                NumericRange craving = cravings.get(i);
                if (craving.getMinimum() == time) {
                    String content = String.format(context.getString(R.string.iexperience_cravingpos), AppUtils.getCodeLabel(context, craving.getCount()));
                    if (!TextUtils.isEmpty(craving.getLabel())) {
                        content = content + "\n" + craving.getLabel();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    intent.setClass(context, NewRtActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    };

    private class CravingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cravings == null ? 0 : cravings.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the record; rows read their records from
            // cravings directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // New cells get the shared listener once; recycled cells already carry it.
            if (convertView == null) {
                CravingCellView cellView = new CravingCellView(context);
                convertView = cellView;
                cellView.setOnCravingCellClickedListener(cellClickListener);
            }
            NumericRange craving = cravings.get(i);
            // The cast applies to getMaximum before dividing by 86400, the seconds in a day,
            // giving a whole-day number: a maximum of 172800 yields day 2 and dayOfHistory 3. The
            // plus one keeps that value above 0 for non-negative times, leaving 0 free as the
            // same-day marker.
            int dayOfYear = (int)craving.getMaximum() / 86400;
            int dayOfHistory = dayOfYear + 1;
            if (i > 0) {
                NumericRange preRecord = cravings.get(i - 1);
                int preDayOfYear = (int)preRecord.getMaximum() / 86400;
                // 0 marks a record on the same day as the one above it
                if (dayOfYear == preDayOfYear) {
                    dayOfHistory = 0;
                }
            }
            CravingCellView cellView = (CravingCellView)convertView;
            cellView.bind(craving, dayOfHistory);
            return convertView;
        }
    }
}

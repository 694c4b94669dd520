/*
 * Shows a survivor's reports in a list that grows 50 items at a time. onCreateView builds the list
 * and adapter and starts the first ReportLoadTask, and each load-more event starts another. Every
 * task fetches the next page off the main thread into pendingItems. It then appends those items to
 * the shared items list that ReportAdapter reads, decides whether paging may continue, and shows
 * an empty or error state when nothing has loaded.
 */
package app.survivor.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.sync.DisplayFragment;

import com.sollelia.R;
import com.sollelia.activitys.survivor.view.SurvivorReportUserCellView;
import com.sollelia.model.ReportHeader;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import survivor.GetSurvivorReportRequest;

public class ReportListFragment extends DisplayFragment {
    int survivorId;
    PullRefreshListView listView;
    ReportAdapter adapter;
    List items;
    List pendingItems;
    final int pageSize = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_brev_list, container, false);
        // The fragment must be created with arguments holding "survivorId"; getArguments()
        // returning null would throw here.
        survivorId = getArguments().getInt("survivorId");
        listView = (PullRefreshListView) view.findViewById(R.id.pull_refresh_list);
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(true);
        items = new ArrayList<>();
        adapter = new ReportAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new ReportLoadTask().execute();
            }
        });
        listView.setLoadMoreEnabled(true);
        // Shows the loading-more indicator for the first request, which is started right below.
        listView.setLoadingMore(true);
        new ReportLoadTask().execute();
        return view;
    }

    private class ReportLoadTask extends AsyncTask<Void, Void, Integer> {
        protected Integer loadPage(Void... args) {
            // next page number follows from the items already loaded
            int page = 1;
            if (items != null && items.size() > 0) {
                // The page number comes from the count already loaded; for example, 100 items give
                // 100 / 50 + 1 = 3.
                page = items.size() / pageSize + 1;
            }
            GetSurvivorReportRequest request = new GetSurvivorReportRequest();
            int result = request.getSurvivorReport(survivorId, page, pageSize);
            if (result == 0) {
                if (request.getTotalResult() > 0) {
                    // pendingItems is written on the background thread and read in handleResult on
                    // the main thread.
                    pendingItems = request.getUsers();
                } else {
                    pendingItems = new ArrayList<>();
                }
                return 0;
            }
            // Any nonzero code from the request is reported as 1, and pendingItems is left
            // untouched.
            return 1;
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // Paging stays on only when a full page of 50 or more arrived; a shorter page is taken
            // as the last one. result == 0 is tested first, so pendingItems is not read after a
            // failure.
            if (result == 0 && pendingItems.size() > 0 && pendingItems.size() >= pageSize) {
                listView.setLoadMoreEnabled(true);
            } else {
                listView.setLoadMoreEnabled(false);
            }
            if (result == 0 && pendingItems.size() > 0) {
                for (int i = 0; i < pendingItems.size(); i++) {
                    // Each item is cast to ReportHeader, so getUsers must return ReportHeader
                    // objects or this throws ClassCastException.
                    items.add((ReportHeader) pendingItems.get(i));
                }
                adapter.notifyDataSetChanged();
            }
            listView.stopLoadingMore();
            // The placeholder appears only when nothing at all has loaded. getView() is null once
            // the fragment's view is gone.
            if (getView() != null && (items == null || items.size() == 0)) {
                SKLoadingView loadingView = (SKLoadingView) getView().findViewById(R.id.loading_view);
                loadingView.setVisibility(View.VISIBLE);
                // A successful but empty result shows the no-data image; a failed request shows
                // the error image.
                if (result == 0) {
                    loadingView.showError(R.drawable.no_data, R.string.txt_loading_fail_list);
                } else {
                    loadingView.showError(R.mipmap.error_msg, R.string.txt_loading_error_pharse);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread, so loadPage must not touch views.
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleResult(integer);
        }
    }

    private class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the ReportHeader; rows read items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SurvivorReportUserCellView brevView;
            if (convertView == null) {
                // activity comes from DisplayFragment. A new cell is made only when no recycled
                // view is supplied.
                brevView = new SurvivorReportUserCellView(activity);
                convertView = brevView;
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Recycled or new, every row is rebound to the item at its position.
            ReportHeader summary = (ReportHeader) items.get(position);
            ((SurvivorReportUserCellView) convertView).setData(summary);

            return convertView;
        }
    }
}

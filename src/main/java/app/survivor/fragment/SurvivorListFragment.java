/*
 * Lists the forbid entries for a survivor, 50 at a time, with load-more paging. onCreateView wires
 * the list, adapter and listener, then starts the first SurvivorLoadTask. Each task computes the
 * next page from the current item count, fetches it in the background into pendingItems, and then
 * appends it to items on the main thread. After that it sets whether more pages may load and shows
 * a placeholder when the list is still empty.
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
import com.sollelia.activitys.survivor.view.SurvivorForbidUserCellView;
import com.sollelia.model.OrderSummary;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import survivor.GetSurvivorForbidRequest;

public class SurvivorListFragment extends DisplayFragment {
    int survivorId;
    PullRefreshListView listView;
    SurvivorAdapter adapter;
    List items;
    List pendingItems;
    final int pageSize = 50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_brev_list, container, false);
        // Needs an arguments bundle with "survivorId"; without arguments this call throws.
        survivorId = getArguments().getInt("survivorId");
        listView = (PullRefreshListView) view.findViewById(R.id.pull_refresh_list);
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(true);
        items = new ArrayList<>();
        adapter = new SurvivorAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new SurvivorLoadTask().execute();
            }
        });
        listView.setLoadMoreEnabled(true);
        // The indicator is switched on before the first page request starts below.
        listView.setLoadingMore(true);
        new SurvivorLoadTask().execute();
        return view;
    }

    private class SurvivorLoadTask extends AsyncTask<Void, Void, Integer> {
        protected Integer loadPage(Void... args) {
            // next page number follows from the items already loaded
            int page = 1;
            if (items != null && items.size() > 0) {
                // For example, 50 loaded items give page 50 / 50 + 1 = 2, the next page of 50.
                page = items.size() / pageSize + 1;
            }
            GetSurvivorForbidRequest request = new GetSurvivorForbidRequest();
            int result = request.getSurvivorForbid(survivorId, page, pageSize);
            if (result == 0) {
                if (request.getTotalResult() > 0) {
                    // The background result goes into the shared pendingItems field, which
                    // handleResult consumes on the main thread.
                    pendingItems = request.getForbids();
                } else {
                    pendingItems = new ArrayList<>();
                }
                return 0;
            }
            // Any failure code becomes 1, and pendingItems keeps its previous value.
            return 1;
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // Paging continues only when exactly 50 items came back. Checking result == 0 first
            // keeps a failed load from reading pendingItems.
            if (result == 0 && pendingItems.size() > 0 && pendingItems.size() == pageSize) {
                listView.setLoadMoreEnabled(true);
            } else {
                listView.setLoadMoreEnabled(false);
            }
            if (result == 0 && pendingItems.size() > 0) {
                for (int i = 0; i < pendingItems.size(); i++) {
                    // Items are added without a cast; the adapter later casts them to
                    // OrderSummary.
                    items.add(pendingItems.get(i));
                }
                adapter.notifyDataSetChanged();
            }
            // The placeholder is shown only for an empty list while the fragment still has a view.
            if ((items == null || items.size() == 0) && getView() != null) {
                SKLoadingView loadingView = (SKLoadingView) getView().findViewById(R.id.loading_view);
                loadingView.setVisibility(View.VISIBLE);
                // Success with no items gets the no-data image and message; a failure gets the
                // error image and message.
                if (result == 0) {
                    loadingView.showError(R.drawable.no_data, R.string.txt_loading_fail_pharse);
                } else {
                    loadingView.showError(R.mipmap.error_msg, R.string.txt_loading_error_pharse);
                }
            }
            // The loading-more indicator is stopped last, after any placeholder has been set up.
            listView.stopLoadingMore();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Executes on a worker thread and only fetches; the UI changes happen in
            // onPostExecute.
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleResult(integer);
        }
    }

    private class SurvivorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives the position itself rather than the entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SurvivorForbidUserCellView brevView;
            if (convertView == null) {
                // A new cell view is created only when the list offers no view to reuse.
                brevView = new SurvivorForbidUserCellView(activity);
                convertView = brevView;
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Every item in items must be an OrderSummary, or this cast throws ClassCastException.
            OrderSummary summary = (OrderSummary) items.get(position);
            ((SurvivorForbidUserCellView) convertView).setData(summary);
            return convertView;
        }
    }
}

/*
 * Searches tribes by keyword and pages the matches into a pull list. A search from the action
 * button or the keyboard's search key calls loadTribes(true), which fixes the keyword, cancels any
 * running task, clears the list and shows the loading view. Load-more calls loadTribes(false),
 * which keeps both the list and the keyword. Each SearchTribeTask fetches 30 tribes in the
 * background, starting at the current list size, then appends them in onPostExecute and switches
 * between the list and a loading or error view. The adapter and the row-click handler read the
 * shared tribes list directly, and a tapped row opens the tribe's detail screen.
 */
package com.sollelia.activitys.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.net.tribe.GetTribesRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.tribe.view.SearchTribeCellView;
import com.sollelia.model.TribeInfo;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchTribeActivity extends baseActivityWithTitlebar {
    EditText searchInput;
    PullRefreshListView tribeList;
    SKLoadingView loadingView;
    TribeListAdapter adapter;
    /**
     * Holds TribeInfo objects and is shared by the adapter, the click handler and the task. Its
     * size also serves as the next page offset.
     */
    List tribes;
    /**
     * Set only on a refresh, so load-more pages keep using the last searched keyword even if the
     * input text has since changed.
     */
    String keyword;
    /**
     * The latest task, kept so that a new search can cancel it.
     */
    SearchTribeTask searchTask;
    final int tribeDetailRequestCode = 1;

    private void bindListeners() {
        tribeList.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTribes(false);
            }
        });

        tribeList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is shifted down by one before indexing tribes, so the first
                // item is expected at list row 1.
                TribeInfo tribe = (TribeInfo) tribes.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("currentTribe", tribe);
                intent.putExtra("outsideopen", true);
                intent.setClass(SearchTribeActivity.this, TribeDetailActivity.class);
                startActivityForResult(intent, tribeDetailRequestCode);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTribes(true);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadTribes(true);
                }
                // Returning false leaves the editor free to apply its default handling of the
                // action as well.
                return false;
            }
        });
    }

    private void loadTribes(boolean refresh) {
        if (refresh) {
            keyword = searchInput.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            // A task cancelled this way does not run onPostExecute, so its late results are never
            // appended to the new search.
            if (searchTask != null)
                searchTask.cancel(true);

            // Clearing the list before creating the task makes the new task's offset 0.
            if (tribes.size() > 0) {
                tribes.clear();
                adapter.notifyDataSetChanged();
            }

            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        // Re-enabled in onPostExecute, whether the fetch succeeded or failed.
        actionButton.setEnabled(false);
        searchTask = new SearchTribeTask();
        searchTask.execute();
    }

    public class SearchTribeTask extends AsyncTask<Void, Void, Boolean> {
        List foundTribes;
        /**
         * Read when the task is constructed, after any clearing in loadTribes. After two full
         * pages, for example, it is 60.
         */
        int offset = tribes.size();

        @Override
        protected Boolean doInBackground(Void... params) {
            GetTribesRequest request = new GetTribesRequest();
            // Asks for up to 30 tribes for the keyword, starting at offset. An error of 0 counts
            // as success.
            int error = request.fetchTribes(true, keyword,0, offset, 30);

            if (error == 0) {
                // foundTribes stays null when the server reports no matches, which the null checks
                // below rely on.
                if (request.getTotalResult() > 0) {
                    foundTribes = request.getTribes();
                }
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            actionButton.setEnabled(true);

            tribeList.stopLoadingMore();

            if (result) {
                // A full page of 30 means more results may exist, so load-more is enabled. A
                // shorter page disables it.
                if (foundTribes != null && foundTribes.size() >= 30)
                    tribeList.setLoadMoreEnabled(true);
                else
                    tribeList.setLoadMoreEnabled(false);

                if (foundTribes != null && foundTribes.size() > 0) {
                    tribes.addAll(foundTribes);
                    adapter.notifyDataSetChanged();
                }

                // A successful search that leaves the list empty shows the no-result image and
                // tip.
                if (tribes == null || tribes.size() == 0) {
                    loadingView.showError(R.mipmap.tribelist_nohotkeyword, R.string.tribe_list_tipforfirst);
                }
            }
            else {
                tribeList.setLoadMoreEnabled(false);
                loadingView.showError(R.mipmap.loadingandnonetworkpage_network_error_image, R.string.tribe_list_loadfailedtip);
                // The toast is skipped while the paused flag is set.
                if (!paused)
                    Toast.makeText(getApplicationContext(), R.string.common_network_errortip, Toast.LENGTH_SHORT).show();
            }

            // The loading or error view covers the list only while there are no tribes to show.
            if (tribes.size() == 0)
                loadingView.setVisibility(View.VISIBLE);
            else
                loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);        //取消切换动画
    }

    class TribeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tribes.size();
        }

        /**
         * Items are never fetched through the adapter: getView reads the tribes list by position
         * instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when one is passed in, and setData overwrites its content.
            SearchTribeCellView tribeCell = (SearchTribeCellView) convertView;
            if (tribeCell == null)
                tribeCell = new SearchTribeCellView(context);

            TribeInfo tribe = (TribeInfo) tribes.get(position);
            tribeCell.setData(tribe);

            return tribeCell;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setNavigationBarColorStyle(4);

        setContentView(R.layout.activity_search_tribe);

        // 标题
        initTitleBar();
        toolbar.setFocusable(true);
        toolbar.setFocusableInTouchMode(true);
        actionButton.setVisibility(View.VISIBLE);

        searchInput = (EditText)findViewById(R.id.search_tribe_keyword_edittext);
        loadingView = (SKLoadingView)findViewById(R.id.tribe_loadingview);

        tribeList = (PullRefreshListView)findViewById(R.id.search_tribe_list);
        // Pull-to-refresh is off, so paging through load-more is the only way the list grows.
        tribeList.setPullToRefreshEnabled(false);
        tribeList.setSelected(true);
        tribeList.setBackgroundColor(ContextCompat.getColor(context, R.color.whiteColor));

        // Created before the adapter and listeners because all of them read it.
        tribes = new ArrayList();
        adapter = new TribeListAdapter();
        tribeList.getRefreshableView().setAdapter(adapter);

        searchInput.setFocusable(true);
        searchInput.setHint(R.string.tribe_search_search_for_tribe);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard's visibility when the screen opens.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        bindListeners();
    }
}

/*
 * Runs a user search screen with paged results. A tap on the search button or the keyboard search
 * action clears the list and calls loadResults, which queries SearchUsersByUsername on a worker
 * thread, 25 users per page. The worker stores the page in pendingResults and sends message 0 on
 * success or 1 on failure to handleMessage on the main thread, which appends the rows and decides
 * whether more pages may load. The search button's enabled state doubles as a busy flag that
 * blocks overlapping requests. Opening a user and getting RESULT_OK back sets userChanged, which
 * this screen reports as its own result when it closes.
 */
package com.sollelia.activitys.myuser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.user.SearchUsersByUsername;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.myuser.view.SearchUserView;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.model.DeviceConfig;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends baseActivity implements AdapterView.OnItemClickListener
        , Handler.Callback {
    final int typeDefault=0, typeSearch=1;

    EditText searchEditText;
    Button searchButton;
    ProgressBar progressBar;
    PullRefreshListView resultListView;
    ImageView clearButton;
    SKLoadingView loadingView;
    Handler handler;
    ResultAdapter resultAdapter;
    /**
     * Passed as the status bar style in onCreate.
     */
    final int typeUser = 0x1;
    /**
     * Rows shown by ResultAdapter, in load order, changed only on the main thread; its last
     * element supplies the paging cursor and its emptiness tells loadResults whether a new query
     * starts.
     */
    List results;
    /**
     * Hand-off slot between threads: the worker assigns it, never null on success, just before
     * sending message 0, and handleMessage reads it.
     */
    List pendingResults;
    /**
     * The text of the current search, kept so later pages use the same query.
     */
    String query = "";
    /**
     * Becomes true once a user screen returns RESULT_OK and stays true, so any later close reports
     * RESULT_OK.
     */
    boolean userChanged = false;

    /**
     * setResult must run before the activity finishes, so both exit paths, back and the empty-text
     * cancel button, call this first.
     */
    private void applyActivityResult(){
        if(userChanged){
            setResult(RESULT_OK);
        }else{
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one onItemClick uses; results from any other request are ignored.
        if(requestCode==1 && resultCode==RESULT_OK){
            userChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        applyActivityResult();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        super.setStatusBarColorStyle(typeUser);
        setContentView(R.layout.activity_search);
        searchEditText = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.btn_search);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        loadingView = (SKLoadingView) findViewById(R.id.view_loading);
        // Built in onCreate on the main thread, so messages sent from the worker thread are
        // handled on the main thread, where views may be touched.
        handler = new Handler(this);
        resultListView = (PullRefreshListView) findViewById(R.id.list_result);
        // Only the bottom load-more gesture is used; pull-to-refresh stays off.
        resultListView.setPullToRefreshEnabled(false);
        resultListView.setSelected(true);
        resultListView.getRefreshableView().setOnItemClickListener(this);
        resultListView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        results = new ArrayList();
        resultAdapter = new ResultAdapter();
        resultListView.getRefreshableView().setAdapter(resultAdapter);
        searchEditText.setFocusable(true);
        searchEditText.setHint(R.string.txt_search_hint);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard as the screen opens so the user can type at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        bindListeners();
    }

    private void bindListeners(){
        resultListView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The button is disabled while a request runs, so a second load-more cannot start
                // a request with the same cursor.
                if(searchButton.isEnabled()) {
                    loadResults();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With empty text the button reads cancel, and onSearch then closes the screen;
                // otherwise it reads search.
                if(TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searchButton.setText(R.string.txt_cancel);
                    clearButton.setVisibility(View.GONE);
                }else{
                    searchButton.setText(R.string.txt_search);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when no request is running; unlike the button, empty text here shows a
                // toast instead of closing.
                if(actionId==EditorInfo.IME_ACTION_SEARCH && searchButton.isEnabled()) {
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        Toast.makeText(getApplicationContext(), R.string.txt_no_search_input, Toast.LENGTH_SHORT).show();
                    }else{
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        // Emptying results makes loadResults take its new-query branch and read
                        // the current text into query.
                        if(results.size()>0){
                            results.clear();
                            resultAdapter.notifyDataSetChanged();
                        }
                        loadResults();
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.showLoading();
                    }
                }
                // Returns false, so the event is not consumed.
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
    }

    /**
     * One button serves as both cancel and search: empty text sets the result and finishes with no
     * animation, other text starts a fresh first page.
     */
    private void onSearch(){
        if(TextUtils.isEmpty(searchEditText.getText().toString())) {
            applyActivityResult();
            finish();
            overridePendingTransition(0, 0);
        }else{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            if(results.size()>0){
                results.clear();
                resultAdapter.notifyDataSetChanged();
            }
            loadResults();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
    }

    /**
     * Disables the search button first; handleMessage re-enables it in both outcomes. Cursor and
     * query are copied into final locals so the worker thread never reads fields the main thread
     * changes. Example: after one full page, results has 25 rows, so the cursor is row 24's
     * getEndpoint() and query keeps the earlier text even if the box was edited since.
     */
    private void loadResults(){
        searchButton.setEnabled(false);
        // the last loaded user is the cursor for the next page
        String cursor = "";
        if(results.size()>0){
            cursor = ((DeviceConfig)results.get(results.size()-1)).getEndpoint();
        }else{
            query = searchEditText.getText().toString();
        }
        final String param = cursor;
        final String text = query;
        new Thread(){
            @Override
            public void run() {
                SearchUsersByUsername api = new SearchUsersByUsername();
                // A return of 0 counts as success; any other value sends the failure message. A
                // zero total yields an empty list, so handleMessage never gets null.
                if(api.searchUsersByUsername(text, "", param, 25)==0){
                    if(api.getTotalResult()>0) {
                        pendingResults = api.getUsers();
                    }else{
                        pendingResults = new ArrayList();
                    }
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what==0){
            // A page shorter than 25 means no more pages: 12 rows turns load-more off. Exactly 25
            // keeps it on; if the next page is empty, that load turns it off.
            if(pendingResults.size()<25){
                resultListView.setLoadMoreEnabled(false);
            }else{
                resultListView.setLoadMoreEnabled(true);
            }
            if(pendingResults.size()>0){
                results.addAll(pendingResults);
                resultAdapter.notifyDataSetChanged();
            }
            // The empty-state picture is set on every success but is only seen when the list has
            // no rows, per the visibility check below.
            loadingView.showError(R.mipmap.none_blank, R.string.txt_nothing);
        }else{
            // paused comes from baseActivity; while paused the toast and timeout picture are
            // skipped, but load-more is still turned off.
            if(!paused) {
                Toast.makeText(getApplicationContext(), R.string.txt_server_timeout, Toast.LENGTH_SHORT).show();
                loadingView.showError(R.mipmap.none_network, R.string.txt_timed_out);
            }
            resultListView.setLoadMoreEnabled(false);
        }
        searchButton.setEnabled(true);
        resultListView.stopLoadingMore();

        // The loading view stays as an overlay only while there are no rows, showing the empty or
        // timeout state set above.
        if(results==null || results.size()==0){
            loadingView.setVisibility(View.VISIBLE);
        }else{
            loadingView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list's first row is its header
        DeviceConfig user = (DeviceConfig) results.get(position-1);
        Intent i=new Intent();
        // Started with request code 1 so onActivityResult can record a change made on that screen.
        i.putExtra(ViewUserActivity.EXTRA_USER_ID, user.getVersion());
        i.putExtra(ViewUserActivity.EXTRA_USER_NAME, user.getLabel());
        i.putExtra(ViewUserActivity.EXTRA_SEX, user.getVolume());
        i.setClass(this, ViewUserActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Reads results directly, so every change to that list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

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
            if(convertView==null){
                // Every row is a SearchUserView; a recycled one is safe to reuse because setData
                // sets every field it shows.
                convertView = new SearchUserView(context);
            }
            DeviceConfig user = (DeviceConfig)results.get(position);
            ((SearchUserView)convertView).setData(user);
            return convertView;
        }
    }
}

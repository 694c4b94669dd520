/*
 * Shows a survivor's report messages in a list, optionally topped by a header with an action
 * button whose state comes from server fields. onCreate reads survivorId, turns off
 * pull-to-refresh and load-more, shows loading and starts LoadReportMessagesTask. That task fills
 * the shared messages list and status fields in the background, then on the UI thread either shows
 * an empty-state view or builds the header and attaches the adapter. Clicking the header button
 * disables it and runs DeleteReportTask: success removes the header, failure re-enables the
 * button.
 */
package com.sollelia.activitys.survivor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.ReportMessageCellView;
import com.sollelia.model.ArticleDraft;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import survivor.AddSurvivorForbidCensorAppRequest;
import survivor.GetSurvivorReportMessageRequest;

public class SurvivorReportMessageActivity extends baseActivityWithTitlebar {

    /**
     * Assigned only by LoadReportMessagesTask; the adapter is attached only after a successful
     * load, when this is non-null.
     */
    List messages;
    PullRefreshListView listView;
    private int survivorId;


    class ReportMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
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
            // A new cell is created only when no recycled view is passed in; each cell, new or
            // reused, is rebound on every call with the message and the current user's name.
            if (convertView == null) {
                convertView = new ReportMessageCellView(context);
            }
            ((ReportMessageCellView)convertView).bind((ArticleDraft)messages.get(position), app.getCurrentUser().getName());
            return convertView;
        }

    }

    /**
     * The three fields are written in doInBackground and read in onPostExecute, which AsyncTask
     * runs after the background work finishes.
     */
    private class LoadReportMessagesTask extends AsyncTask<Void, Object, Boolean> {
        boolean hasMore;
        int reportStatus;
        String reportText;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            GetSurvivorReportMessageRequest request = new GetSurvivorReportMessageRequest();
            int code = request.getSurvivorReportMessage(survivorId, 20);
            // Any code other than 0 leaves messages and the fields untouched and reports failure.
            if (code == 0) {
                hasMore = request.isForbidFlg();
                reportStatus = request.getCensorAppStatus();
                reportText = request.getRejectReason();
                // A zero result count yields an empty list rather than getReports(), so the size
                // check in onPostExecute has a list to read.
                if (request.getResCount() > 0) {
                    messages = request.getReports();
                } else {
                    messages = new ArrayList<>();
                }
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dismissProgress();

            if (aBoolean) {
                // The empty-state view appears only when there are no messages and the forbid flag
                // is false; with the flag true and zero messages, the header is still shown over
                // an empty list.
                if (messages.size() == 0 && !hasMore) {
                    SKLoadingView loadingView = (SKLoadingView)findViewById(2131297422);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showError(2131689644, 2131886872);
                } else {
                    bindHeader(hasMore, reportStatus, reportText);
                    // The header goes in before setAdapter, as ListView on older platform versions
                    // requires; the null data and false make the header row unselectable.
                    listView.getRefreshableView().addHeaderView(headerView, null, false);
                    listView.getRefreshableView().setAdapter(new ReportMessageAdapter());
                }
            } else {
                // The failure toast is skipped while the activity is paused.
                if (!paused) {
                    Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class DeleteReportTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            AddSurvivorForbidCensorAppRequest request = new AddSurvivorForbidCensorAppRequest();
            // Success is only a response code of 0.
            int code = request.addSurvivorForbidCensorApp(survivorId);
            if (code == 0) {
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            hideProgressBar();
            if (result) {
                // headerView is set only by bindHeader, so the check covers a header that was
                // never built; removing it also removes the button, preventing another request.
                if (headerView != null && listView != null) {
                    ListView listView1 = listView.getRefreshableView();
                    listView1.removeHeaderView(headerView);
                }
                Toast.makeText(getApplicationContext(), 2131887253, Toast.LENGTH_SHORT).show();
            } else {
                // On failure the button is re-enabled for a retry, but only when not paused; if
                // paused, it stays disabled.
                if (!paused) {
                    Toast.makeText(getApplicationContext(), 2131887252, Toast.LENGTH_SHORT).show();
                    if (deleteButton != null) {
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }
    }

    LinearLayout headerView;
    Button deleteButton;
    /**
     * Builds a new LinearLayout and inflates the header layout into it on each call; the flag
     * decides whether the block holding the button is shown, and the button is wired only in that
     * case.
     */
    private void bindHeader(boolean hasMore, int reportStatus, String reportText) {

        headerView = new LinearLayout(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493032, headerView);
        if (hasMore) {
            headerView.findViewById(2131296342).setVisibility(View.VISIBLE);
            deleteButton = (Button)headerView.findViewById(2131296466);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateProgressBarMargin();
                    // Disabling before execute keeps a second tap from starting another request
                    // while the first is running.
                    deleteButton.setEnabled(false);
                    new DeleteReportTask().execute();
                }
            });
            // Statuses 0 and 2 leave the button disabled, each with its own label; any other
            // value, for example 1, enables it with the default label.
            if (reportStatus == 0 || reportStatus == 2) {
                deleteButton.setEnabled(false);
                if (reportStatus == 0) {
                    deleteButton.setText(2131887250);
                } else {
                    deleteButton.setText(2131887254);
                }
            } else {
                deleteButton.setEnabled(true);
                deleteButton.setText(2131886843);
            }
        } else {
            headerView.findViewById(2131296342).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(2131492907);

        toolbar.setTitle(2131887257);

        // Defaults to 0 when the extra is missing; both tasks send this id.
        survivorId = getIntent().getIntExtra("survivorId", 0);
        listView = (PullRefreshListView)findViewById(2131297238);
        // Pull-to-refresh and load-more are off because the list is loaded once, by the task
        // started below.
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(false);
        listView.setFastScrollEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setBackgroundColor(ContextCompat.getColor(context, 2131099744));

        // The loading indicator shown here is dismissed in onPostExecute on both success and
        // failure.
        showLoading();
        new LoadReportMessagesTask().execute();
    }

}

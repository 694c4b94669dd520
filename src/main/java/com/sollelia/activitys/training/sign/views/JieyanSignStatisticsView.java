/*
 * Shows one user's statistics from Contact records, with several getters reused as data. getEmail
 * and getPhone hold the start and end dates, and getAvatar holds a start time. getUnreadCount,
 * getSortOrder and getGroupId hold three counters. bindData loads cached records from
 * JieyanStatisticsDao and draws them at once. A FetchTask starts when there is no cache or when
 * the current time falls outside a window around the start time. FetchTask saves what it fetched,
 * and if the key has not changed it replaces the current and previous records and redraws. The
 * loading flag, shared by every task of this view, keeps fetches from running side by side.
 */
package com.sollelia.activitys.training.sign.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.RecordFetcher;

import util.AppUtils;

import app.db.JieyanStatisticsDao;

import com.sollelia.model.Contact;

import java.util.Date;
import java.util.List;

public class JieyanSignStatisticsView extends RelativeLayout {
    Context context;
    boolean loading;
    String queryKey;
    /**
     * currentRecord is the first record for the key and previousRecord the second. Both are null
     * when there are no records.
     */
    Contact currentRecord, previousRecord;

    public JieyanSignStatisticsView(Context context) {
        super(context);
        initViews(context);
    }

    public JieyanSignStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors come here. Only the fonts of the counters are set, and refreshViews fills
     * in the text.
     */
    private void initViews(Context context){
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493301, this);
        Typeface bebas = AppUtils.getBebasFont(context);
        TextView totalText = (TextView)findViewById(2131297844);
        totalText.setTypeface(bebas);
        TextView auFailText = (TextView)findViewById(2131297642);
        auFailText.setTypeface(bebas);
        TextView otherText = (TextView)findViewById(2131297795);
        otherText.setTypeface(bebas);
        TextView remedyText = (TextView)findViewById(2131297750);
        remedyText.setTypeface(bebas);
    }

    private void refreshViews(){
        TextView userNameText = (TextView)findViewById(2131297670);
        TextView trialPeriodText = (TextView)findViewById(2131297859);
        TextView totalText = (TextView)findViewById(2131297844);
        TextView auFailText = (TextView)findViewById(2131297642);
        TextView otherText = (TextView)findViewById(2131297795);
        TextView remedyText = (TextView)findViewById(2131297750);

        TextView statusText = (TextView)findViewById(2131297752);
        TextView paceText = (TextView)findViewById(2131297751);

        userNameText.setText(queryKey);

        // With no record, all four counters show the same placeholder and the pace line is hidden.
        if(currentRecord == null){
            statusText.setText(2131887206);
            paceText.setVisibility(GONE);
            trialPeriodText.setText("");
            totalText.setText(2131886865);
            auFailText.setText(2131886865);
            otherText.setText(2131886865);
            remedyText.setText(2131886865);
        } else {
            Boolean isEnded = false;
            Date startDate = AppUtils.parseDate(currentRecord.getEmail());
            Date endDate = AppUtils.parseDate(currentRecord.getPhone());
            // Whole days, truncated, between the two dates. 135 days and 23 hours gives 135, which
            // is not ended. Ended needs 136 or more.
            int intervalDays = (int)((endDate.getTime() - startDate.getTime()) / 86400000L);
            if(intervalDays > 135) isEnded = true;

            if(isEnded) {
                statusText.setText(2131887207);
                trialPeriodText.setText(2131887212);
            } else {
                statusText.setText(2131887206);
                // Takes the first 16 characters of getAvatar. A shorter string throws
                // StringIndexOutOfBoundsException.
                trialPeriodText.setText(context.getString(2131887211) + currentRecord.getAvatar().substring(0, 16));
            }
            totalText.setText(String.valueOf(currentRecord.getUnreadCount()));
            auFailText.setText(String.valueOf(currentRecord.getSortOrder()));
            otherText.setText(String.valueOf(currentRecord.getGroupId()));
            // The fourth counter is derived, not stored. Total 10 minus 3 minus 2 shows 5.
            remedyText.setText(String.valueOf(currentRecord.getUnreadCount() - currentRecord.getSortOrder() - currentRecord.getGroupId()));

            // Pace needs two records and shows only while the period has not ended.
            if(isEnded || previousRecord == null){
                paceText.setVisibility(GONE);
            } else {
                paceText.setVisibility(VISIBLE);
                // This is the change in the derived counter between the two records. Current 5 and
                // previous 7 gives -2, shown as "-" then 2. A pace of 0 shows "+0".
                int pace = (currentRecord.getUnreadCount() - currentRecord.getGroupId() - currentRecord.getSortOrder()) - (previousRecord.getUnreadCount() - previousRecord.getSortOrder() - previousRecord.getGroupId());
                String paceValue = pace >= 0 ? "+" : "-";
                paceText.setText(context.getString(2131887204) + paceValue + Math.abs(pace));
            }
        }
    }

    public void bindData(String userName){
        queryKey = userName;
        // An empty key returns before refreshViews, so the views keep their old content even
        // though queryKey has changed.
        if(TextUtils.isEmpty(queryKey)) return;

        JieyanStatisticsDao dao = new JieyanStatisticsDao(context);
        List<Contact> records = dao.listJieyanStatistics(queryKey);

        if (records.size() > 0){
            currentRecord = records.get(0);
            previousRecord = records.size() > 1 ? records.get(1) : null;

            long startTime = AppUtils.parseDate(currentRecord.getAvatar()).getTime();

            // 当前时间早于 startTime 前一天或晚于 startTime 后三小时时重新拉取
            if( System.currentTimeMillis() < startTime - 86400000L
                    || System.currentTimeMillis() > startTime + 10800000L){
                // Cached data is drawn below straight away, and the task may replace it later. A
                // fetch is skipped only from one day before the start time to three hours after
                // it.
                FetchTask fetchTask = new FetchTask();
                fetchTask.execute();
            }
        } else {
            // Old records are cleared so a previous user's numbers are not shown. Placeholders
            // appear until the fetch finishes.
            currentRecord = null;
            previousRecord = null;
            FetchTask fetchTask = new FetchTask();
            fetchTask.execute();
        }

        refreshViews();
    }

    class FetchTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The key is captured when the task is created, so a result for a user who is no longer
         * shown can be discarded.
         */
        final String key = queryKey;
        Contact fetchedCurrent, fetchedPrevious;
        boolean skipped;

        protected Boolean doInBackground(Void... v) {
            return fetchRecords(v);
        }

        protected void onPostExecute(Boolean result) {
            onFetchDone(result);
        }

        protected Boolean fetchRecords(Void... v){
            // loading keeps fetches from overlapping and is cleared in onFetchDone after each run that set it.
            if(loading){
                skipped = true;
                return false;
            }
            loading = true;

            RecordFetcher fetcher = new RecordFetcher();
            int status = fetcher.fetch(key);
            // Success needs status 0 and at least one record. All records are saved to the DAO
            // before the first two are taken.
            if (status == 0 && fetcher.getCount() > 0){
                new JieyanStatisticsDao(context).saveJieyanStatistics(fetcher.getRecords());
                fetchedCurrent = (Contact) fetcher.getRecords().get(0);
                fetchedPrevious = fetcher.getRecords().size() > 1 ? (Contact) fetcher.getRecords().get(1) : null;
                return true;
            }
            return false;
        }

        protected void onFetchDone(Boolean success){
            super.onPostExecute(success);
            // A skipped task returns before clearing loading, so the flag stays with the task that
            // set it.
            if(skipped) return;
            loading = false;
            // A failed fetch still clears loading but leaves the current views unchanged.
            if(success && key.equals(queryKey)){
                currentRecord = fetchedCurrent;
                previousRecord = fetchedPrevious;
                refreshViews();
            }
        }
    }
}

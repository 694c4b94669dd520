/*
 * Lists the current user's own replies in a list, loads them page by page from the server and lets
 * the user delete one. LoadRepliesTask fetches a page off the UI thread, using the id of the last
 * loaded row as the paging cursor. It then appends rows and photos on the UI thread to the shared
 * replies and subReplies lists that the RtCellAdapter draws. A delete removes the row from those
 * lists first and then calls the server on a separate thread. onActivityResult patches like states
 * and reply counts, or prepends a newly posted reply read back from the local database.
 */
package com.sollelia.activitys.rt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.rt.view.RtCellAdapter;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.rt.DeleteRtRequest;
import app.rt.RtListRequest;

public class MySendReplyActivity extends baseActivityWithTitlebar {

    PullRefreshListView listView;

    RtCellAdapter adapter;

    /**
     * Rows shown by the adapter, in load order; its last element supplies the paging cursor. The
     * list is created once in onCreate and only changed in place afterwards.
     */
    List replies;
    /**
     * Photo entries for the shown rows, added to across pages and passed with replies to every
     * adapter.setData call.
     */
    List subReplies;

    int selectedReplyId;

    /**
     * Primary clicks are ignored; a secondary click stores the id and asks for confirmation before
     * deleting.
     */
    RtCellAdapter.CellClickListener actionListener = new RtCellAdapter.CellClickListener() {
        @Override
        public void onCellPrimaryClick(int replyId) {

        }

        @Override
        public void onCellSecondaryClick(int replyId) {
            selectedReplyId = replyId;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.text_this);
            builder.setTitle(R.string.text_prompt);

            builder.setPositiveButton(context.getResources().getString(R.string.text_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteReply();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(R.string.text_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * Removes the first row whose id equals selectedReplyId and redraws at once, before the server
     * call, so the row disappears even if the request later fails. The local ReplyDao copy is
     * deleted only when the server returns 0. If no row matches, nothing is removed and no request
     * is sent.
     */
    private void deleteReply(){
        for (int i=0; i<replies.size(); i++) {
            PlayerProfile reply = (PlayerProfile)replies.get(i);
            if (reply.getId() == selectedReplyId) {
                replies.remove(i);
                adapter.setData(replies, subReplies);
                Thread updateThread = new Thread(){
                    @Override
                    public void run() {
                        DeleteRtRequest request = new DeleteRtRequest();
                        int result = request.deleteRt(selectedReplyId);
                        if (result == 0) {
                            ReplyDao dao = new ReplyDao(context);
                            dao.deleteRtByTypeAndId(1, selectedReplyId);
                        }
                    }
                };
                updateThread.start();
                // Stops after the first match; the removal has shifted the later elements down by
                // one index.
                break;
            }
        }
    }

    /**
     * Its own replies field holds only the fetched page; the activity's accumulated list is always
     * reached as MySendReplyActivity.this.replies.
     */
    private class LoadRepliesTask extends AsyncTask<Void, Void, Boolean> {

        List replies;

        List photos;

        private Boolean loadReplies(Void... params) {
            // -1 on the first load; otherwise the id of the last loaded row, so a list ending in
            // id 66 asks for rows after 66.
            int endRtId = -1;
            if (MySendReplyActivity.this.replies != null && MySendReplyActivity.this.replies.size() > 0) {
                PlayerProfile rt = (PlayerProfile)MySendReplyActivity.this.replies.get
                        (MySendReplyActivity.this.replies.size()-1);
                endRtId = rt.getId();
            }
            RtListRequest rtListRequest = new RtListRequest(MySendReplyActivity.this.context);
            int response = rtListRequest.requestRtList(-1, endRtId, app.getCurrentUser().getSequence(),-1, -1,
                    -1, -1, 1, -1, -1, "-1", "-1",
                    "", "", 1, 25, 0, -1);
            // A response of 0 counts as success even with zero rows; any other code makes the task
            // report failure and show the network toast.
            if (response == 0 /* OK */) {
                if (rtListRequest.getTotalResult() > 0) {
                    replies = rtListRequest.getRts();
                    AttitudeStore attitudeStore = new AttitudeStore(MySendReplyActivity.this.context);
                    // Rows with a positive getMana() take their verified flag from the local
                    // AttitudeStore; the rest are set false.
                    for (PlayerProfile rt : (List<PlayerProfile>) replies) {
                        if (rt.getMana() > 0) {
                            rt.setVerified(attitudeStore.isLiked(rt.getId(), 10));
                        } else {
                            rt.setVerified(false);
                        }
                    }
                }
                // Photos are kept even when the page itself has no rows.
                if (rtListRequest.getRtPhotoTotal() > 0) {
                    photos = rtListRequest.getRtPhotos();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Runs on the UI thread after doInBackground. It first closes whichever indicator is
         * active: after a refresh it turns pull-to-refresh off again, and after a load-more it
         * stops the spinner and disables load-more until this page is checked.
         */
        protected void showResult(Boolean result) {
            super.onPostExecute(result);
            if (MySendReplyActivity.this.listView.isRefreshing()) {
                MySendReplyActivity.this.listView.setPullToRefreshEnabled(false);
                MySendReplyActivity.this.listView.refreshList();
            }
            if (MySendReplyActivity.this.listView.isLoadingMore()) {
                MySendReplyActivity.this.listView.stopLoadingMore();
                MySendReplyActivity.this.listView.setLoadMoreEnabled(false);
            }
            if (result) {
                if (photos != null) {
                    MySendReplyActivity.this.subReplies.addAll(photos);
                }
                if (replies != null && replies.size() > 0) {
                    MySendReplyActivity.this.replies.addAll(replies);
                    MySendReplyActivity.this.adapter.setData(MySendReplyActivity.this.replies, MySendReplyActivity.this.subReplies);
                }
                // A page of 25 or more rows means more may follow, so load-more is turned back on;
                // 25 rows enables it, 12 leaves it off and ends paging.
                if (replies != null && replies.size() >= 25) {
                    MySendReplyActivity.this.listView.setLoadMoreEnabled(true);
                }
                // The empty view is shown only when the activity still holds no rows after
                // merging.
                if (MySendReplyActivity.this.replies != null && MySendReplyActivity.this.replies.size() != 0)
                    return;
                SKLoadingView emptyView = (SKLoadingView) MySendReplyActivity.this.findViewById(R.id.ll_mymessage_empty);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showError(R.drawable.no_reply, R.string.text_empty_reply);
            } else {
                Toast.makeText(MySendReplyActivity.this.getApplicationContext(),
                        R.string.error_netConnect, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return this.loadReplies(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            this.showResult(result);
        }

    }

    /**
     * Code 1 carries edits made on another screen: like flags as parallel integer lists under rtid
     * and isattituded, and a new reply count for one topic. Code 3 carries the id of a newly
     * posted item, which is read back from ReplyDao.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("rtid")) {
                    ArrayList likeIds = bundle.getIntegerArrayList("rtid");
                    ArrayList likes = bundle.getIntegerArrayList("isattituded");
                    this.adapter.updateLikeStates(likeIds, likes);
                }
                if (bundle != null && bundle.containsKey("topicid")) {
                    int topicId = bundle.getInt("topicid");
                    int replyNum = bundle.getInt("replynum");
                    this.adapter.updateReplyCounts(topicId, replyNum);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                ReplyDao dao = new ReplyDao(this.context);
                int rtId = intent.getIntExtra("newrtid", 0);
                PlayerProfile profile = dao.queryRt(1, rtId);
                // Only items with getCoins() of 1 are added here. The new row gets the current
                // user's valid flag and step count and goes to the top.
                if (profile != null && profile.getCoins() == 1) { // reply
                    profile.setPremium(this.app.getCurrentUser().getValid());
                    profile.setPoints(this.app.getUserStats().getStepCount());
                    this.replies.add(0, profile);

                    // A positive getWins() makes it load the row's photos from RtPhotoDao so the
                    // adapter can draw them.
                    if (profile.getWins() > 0) {
                        RtPhotoDao photoDao = new RtPhotoDao(this.context);
                        subReplies.addAll(photoDao.findByRtId(profile.getId()));
                    }

                    adapter.setData(this.replies, this.subReplies);
                }
            }
        }
    }

    /**
     * Builds the list with pull-to-refresh and load-more both off, shows the refreshing state and
     * starts the first page load; showResult turns load-more on once a full page arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        toolbar.setTitle(R.string.text_my_reply);

        listView = (PullRefreshListView)findViewById(R.id.lv_conversationfeed);
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(false);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new LoadRepliesTask().execute();
            }
        });

        this.replies = new ArrayList();
        this.subReplies = new ArrayList();
        adapter = new RtCellAdapter(this, this.replies, this.subReplies, false, false,
                this.screenWidth, false, true, false);
        adapter.setCellListener(actionListener);

        ListView lv = listView.getRefreshableView();
        lv.setAdapter(adapter);

        listView.setLoadMoreEnabled(false);
        listView.setRefreshing(true);
        new LoadRepliesTask().execute();
    }

}

/*
 * Shows the current user's own topics, paged from the server, and lets the user toggle a topic's
 * flag or delete a topic. loadTopics runs the request on a plain thread and stores the page in
 * loadedTopics and the photos in subReplies. It then posts a message to the Handler, whose
 * callback on the main thread merges the page into topics and refreshes the RtCellAdapter. Toggles
 * and deletes change the local list and redraw first, then send their request on a separate
 * thread. onActivityResult applies like and reply-count updates, and either prepends a new topic
 * or raises a listed topic's count from the local database.
 */
package com.sollelia.activitys.rt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.Iterator;
import java.util.List;

import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.rt.DeleteRtRequest;
import app.rt.TopRtRequest;
import app.rt.TopicRtRequest;

public class MySendTopicActivity extends baseActivityWithTitlebar implements Handler.Callback{

    PullRefreshListView listView;

    RtCellAdapter adapter;

    /**
     * All topics shown, in load order; the last one's id is the paging cursor.
     */
    List topics;
    List subReplies;
    /**
     * The page from the most recent successful request, handed from the loader thread to
     * handleMessage; it is null when that page was empty.
     */
    List loadedTopics;

    int selectedTopicId;

    /**
     * Codes sent by the loader thread and matched in handleMessage.
     */
    final int MSG_LOAD_SUCCESS = 1;
    final int MSG_LOAD_FAILED = 2;

    Handler handler;

    /**
     * Flips the matching topic's getVip() between 0 and 1 and redraws at once. The new state then
     * goes out through TopRtRequest on a background thread, and its outcome is not checked. For
     * example, a topic at 1 becomes 0 and the request carries false. If no topic matches, isLike
     * stays false and the request is still sent.
     */
    RtCellAdapter.CellClickListener actionListener = new RtCellAdapter.CellClickListener() {
        @Override
        public void onCellPrimaryClick(int topicId) {
            boolean isLike = false;
            for (Iterator iterator = topics.iterator(); iterator.hasNext();) {
                PlayerProfile topic = (PlayerProfile)iterator.next();
                if (topic.getId() == topicId){
                    if (topic.getVip() > 0) {
                        topic.setVip(0);
                        isLike = false;
                    } else {
                        topic.setVip(1);
                        isLike = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // The anonymous thread needs a final copy, because isLike is reassigned in the loop.
            boolean finalIsLike = isLike;
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    TopRtRequest request = new TopRtRequest();
                    request.requestTopRt(topicId, finalIsLike);
                }
            };
            thread.start();
        }

        @Override
        public void onCellSecondaryClick(int topicId) {
            selectedTopicId = topicId;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.text_this_topic);
            builder.setTitle(R.string.text_prompt);

            builder.setPositiveButton(context.getResources().getString(R.string.text_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic();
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
     * Same order as on the reply screen: remove the first matching topic and redraw, then delete
     * on the server. The topic is removed from ReplyDao by id only when the result is 0.
     */
    private void deleteTopic(){
        for (int i=0; i<topics.size(); i++) {
            PlayerProfile topic = (PlayerProfile)topics.get(i);
            if (topic.getId() == selectedTopicId) {
                topics.remove(i);
                adapter.setData(topics, subReplies);
                Thread updateThread = new Thread(){
                    @Override
                    public void run() {
                        DeleteRtRequest request = new DeleteRtRequest();
                        int result = request.deleteRt(selectedTopicId);
                        if (result == 0) {
                            ReplyDao dao = new ReplyDao(context);
                            dao.deleteRtById(selectedTopicId);
                        }
                    }
                };
                updateThread.start();
                break;
            }
        }
    }
    /**
     * Requests one page on a new thread and reports back only through the handler. Merging into
     * topics and redrawing happen in handleMessage on the main thread.
     */
    private void loadTopics(){
        Thread loadTopicsThread = new Thread(){
            @Override
            public void run() {
                super.run();
                // The first load passes stId 1 and endId -1. Later loads pass 0 and the id of the
                // last loaded topic, so a list ending in id 40 asks with endId 40.
                int stId = 0;
                int endId = -1;
                if (topics != null && topics.size() > 0) {
                    PlayerProfile profile = (PlayerProfile)topics.get(topics.size()-1);
                    endId = profile.getId();
                } else {
                    stId = 1;
                }
                TopicRtRequest request = new TopicRtRequest(MySendTopicActivity.this.context);
                int result = request.requestTopicRts(-1, endId, app.getCurrentUser().getSequence(),
                        -1, stId, -1, -1, -1, 0,
                        -1, "-1", "-1", "",
                        "", 1, 25, 0);
                if (result == 0) {
                    // An empty page leaves nothing to add, not the page before it.
                    loadedTopics = null;
                    if (request.getTotalResult() > 0) {
                        loadedTopics = request.getRts();
                        AttitudeStore attitudeStore = new AttitudeStore(context);
                        for (PlayerProfile topic : (List<PlayerProfile>)loadedTopics) {
                            if (topic.getMana() > 0) {
                                topic.setVerified(attitudeStore.isLiked(topic.getId(), 10));
                            } else {
                                topic.setVerified(false);
                            }
                        }
                    }
                    // Photos are appended straight to the shared list here, before the message is
                    // sent.
                    if (request.getRtPhotoTotal() > 0) {
                        subReplies.addAll(request.getRtPhotos());
                    }
                    handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }


        };
        loadTopicsThread.start();
    }

    /**
     * Runs on the main thread because the Handler was built there in onCreate. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Both indicators are closed before the outcome is checked, so a failed load also stops
        // the spinner.
        if (listView.isRefreshing()) {
            listView.setPullToRefreshEnabled(false);
            listView.refreshList();
        }
        if (listView.isLoadingMore()) {
            listView.stopLoadingMore();
        }

        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                if (loadedTopics != null && loadedTopics.size() > 0) {
                    topics.addAll(loadedTopics);
                    adapter.setData(topics, subReplies);
                }
                // Load-more is set on every success: on for a page of 25 or more, off otherwise,
                // including when loadedTopics is null.
                if (loadedTopics != null && loadedTopics.size() >= 25) {
                    listView.setLoadMoreEnabled(true);
                } else {
                    listView.setLoadMoreEnabled(false);
                }
                // The empty view appears only when no topics are held after merging.
                if (topics != null && topics.size() != 0) {
                } else {
                    SKLoadingView emptyView = (SKLoadingView) findViewById(R.id.ll_mymessage_empty);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.showError(R.drawable.no_reply, R.string.text_empty_reply);
                }
                break;

            case MSG_LOAD_FAILED:

                Toast.makeText(getApplicationContext(),
                        R.string.error_netConnect, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Code 1 is handled as on the reply screen. Code 3 reads the new item by id from ReplyDao. A
     * getCoins() of 0 marks a topic: it is prepended with the user's valid flag and step count,
     * plus its photos when getWins() is positive. Any other value is treated as a reply.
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
                int rtId = intent.getIntExtra("newrtid",0);
                PlayerProfile profile = dao.queryRt(1, rtId);
                if (profile != null) {
                    if (profile.getCoins() == 0) { // topic
                        profile.setPremium(this.app.getCurrentUser().getValid());
                        profile.setPoints(this.app.getUserStats().getStepCount());

                        topics.add(0, profile);
                        if (profile.getWins() > 0) {
                            RtPhotoDao photoDao = new RtPhotoDao(MySendTopicActivity.this.context);
                            subReplies.addAll(photoDao.findByRtId(profile.getId()));
                        }
                    } else { // reply add numbers
                        boolean found = false;
                        for (Iterator iterator = topics.iterator(); iterator.hasNext();) {
                            PlayerProfile topic = (PlayerProfile)iterator.next();
                            // The topic whose id equals the reply's getExp() has its getHp() count
                            // raised by one, for example 4 to 5, and its nickname set to the
                            // reply's getEmail() value.
                            if (topic.getId() == profile.getExp()){
                                topic.setHp(topic.getHp()+1);
                                topic.setNickname(profile.getEmail());
                                found = true;
                                break;
                            }
                        }
                        // When no listed topic matches, the method returns without redrawing.
                        if (!found) {
                            return;
                        }
                    }
                    adapter.setData(topics, subReplies);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        toolbar.setTitle(R.string.text_my_topic);

        // Created on the main thread so that loader messages are delivered there, to this
        // activity's handleMessage.
        handler = new Handler(this);
        listView = (PullRefreshListView)findViewById(R.id.lv_conversationfeed);
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(false);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        topics = new ArrayList();
        subReplies = new ArrayList();
        // These list objects are the ones later changed in place; the last argument is the current
        // user's valid flag.
        adapter = new RtCellAdapter(this, topics, subReplies, false, true,
                this.screenWidth, false, true, this.app.getCurrentUser().getValid());
        adapter.setCellListener(actionListener);

        ListView lv = listView.getRefreshableView();
        lv.setAdapter(adapter);

        listView.setLoadMoreEnabled(false);
        listView.setRefreshing(true);
        loadTopics();
    }

}

/*
 * Lists messages from strangers in one scrolling list, read from the local message store 25 at a
 * time. onCreate attaches the adapter and loads the newest page, and each pull at the top loads
 * the page before the planId of the current first item. A row is marked read, and the unread
 * counter in settings lowered, the first time it is drawn. An empty-state view appears when
 * nothing is loaded.
 */
package com.sollelia.activitys.friendmessage;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.views.StrangerMessageCellView;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.SKLoadingView;
import com.sollelia.view.message.SKMessageListView;

import java.util.ArrayList;
import java.util.List;

import app.db.FriendMessageDao;

public class StrangerMessageActivity extends baseActivityWithTitlebar implements
        SKMessageListView.OnLoadMoreDataListener{

    SKMessageListView messageList;
    List messages;

    /**
     * firstId is the planId of the current top item, or -1 when the list is empty. Each returned
     * row is inserted at index 0 in turn, so a page [c,b,a] is placed as [a,b,c, earlier shown…].
     */
    private void loadHistoryMessages() {
        int firstId = -1;
        if (messages.size() > 0)
            firstId = ((TrainingLog)messages.get(0)).getPlanId();
        FriendMessageDao friendMessageDao = new FriendMessageDao(context);
        List<TrainingLog> msgs = friendMessageDao.queryStrangerMessages(-1, firstId, -1, 25);
        if (msgs.size() > 0) {
            for (int i = 0; i < msgs.size(); i++)
                messages.add(0, (TrainingLog) msgs.get(i));
            ((StrangerMessageAdapter)messageList.getAdapter()).notifyDataSetChanged();
            // Selecting msgs.size() keeps the previously top message in view after the insert.
            messageList.setSelection(msgs.size());
        }
        // A full page of 25 means more may exist above; fewer ends top loading.
        messageList.setHasMoreTopData(msgs.size() == 25);
        // When no stranger message has ever loaded, the loading view shows an empty-state icon and
        // text instead.
        if (messages == null || messages.size() == 0) {
            SKLoadingView loading = (SKLoadingView) findViewById(R.id.loadingView);
            loading.setVisibility(View.VISIBLE);
            loading.showError(R.drawable.ic_stranger_message, R.string.md_no_stranger_messages);
        }
    }

    @Override
    public void onScrollPosition(int arg0) {
    }

    @Override
    public void onLoadMoreTop(){
        loadHistoryMessages();
        messageList.finishTopLoading();
    }

    @Override
    public void onLoadMoreBottom(){
    }

    class StrangerMessageAdapter extends BaseAdapter {

        StrangerMessageAdapter(){
        }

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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null)
                convertView = new StrangerMessageCellView(context, screenWidth);
            TrainingLog log = (TrainingLog) messages.get(position);
            // restSeconds 0 marks an unread row. The first draw marks it read with 1 as the third
            // argument, where the friend chat passes -1, and lowers the counter without going
            // below 0.
            if (log.getRestSeconds() == 0) {
                log.setRestSeconds(1);
                FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                friendMessageDao.markAsRead(-1, log.getPlanId(), 1);
                if (app.getSettings().getState() > 0)
                    app.getSettings().setState(app.getSettings().getState() - 1);
            }
            ((StrangerMessageCellView) convertView).bindData(log, true);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.md_stranger_activity);
        toolbar.setTitle(R.string.md_strangers);
        messageList = (SKMessageListView) findViewById(R.id.messageListView);
        messageList.setOnLoadMoreDataListener(this);

        messages = new ArrayList();
        messageList.setAdapter(new StrangerMessageAdapter());
        loadHistoryMessages();
        // Scrolls to the newest message after the first page.
        messageList.setSelection(messages.size() - 1);
    }
}

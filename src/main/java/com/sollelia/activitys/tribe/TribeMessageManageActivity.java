/*
 * Lets a user whose tribe rank is neither 0 nor -1 page through the tribe's messages, tick
 * messages, and send the ticked ones to the server. Each fetched page is prepended at the top of
 * the list. The MediaTrack items in messages carry the ticked state in their available flag, and
 * their getStartTime value serves as the message id for matching, paging and the server request.
 * messageCheckListener keeps the delete button enabled while at least one item is ticked.
 * deleteSelected sends the ticked ids through markMessagesRead and drops them from the list on
 * success.
 */
package com.sollelia.activitys.tribe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.view.MessageManageCellView;
import com.sollelia.model.MediaTrack;
import com.sollelia.view.message.SKMessageListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.tribe.GetTribeMessageRequest;
import app.net.tribe.UpdateTribeMessageStatusRequest;

public class TribeMessageManageActivity extends baseTribeActivity {
    Button deleteButton;
    SKMessageListView messageListView;
    /**
     * Raw list of MediaTrack items, with index 0 at the top of the list view; it is created only
     * when onCreate gets past its rank check.
     */
    List messages;
    MessageAdapter adapter;

    private void deleteSelected() {//删除选中的群消息
        // Loading is shown and the button disabled before the task starts; on success the button
        // stays disabled, because no ticked item remains.
        showLoading();
        deleteButton.setEnabled(false);
        class DeleteMessagesTask extends AsyncTask<Void, Integer, Boolean> {
            @Override
            protected Boolean doInBackground(Void[] params) {
                // The ticked ids are collected on the background thread, reading the shared list.
                List mids = new ArrayList();
                for (Object message : messages) {
                    MediaTrack item = (MediaTrack) message;
                    if (item.getAvailable()) {
                        mids.add(Long.valueOf(item.getStartTime()));
                    }
                }
                // With nothing ticked, the task reports success without sending a request.
                if (mids.size() == 0) return true;
                UpdateTribeMessageStatusRequest req = new UpdateTribeMessageStatusRequest();
                return (req.markMessagesRead(tribe.getId(), mids) == 0);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                dismissProgress();//删除操作执行完毕，移除进度条
                if (result) {
                    // Walks backwards so that removing by index doesn't shift the items still to
                    // be checked.
                    for (int i = messages.size() - 1; i >= 0; i--) {//移除已删除的条目
                        MediaTrack item = (MediaTrack) messages.get(i);
                        if (item.getAvailable()) {
                            messages.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // On failure the ticked items are kept and the button is re-enabled for a
                    // retry, unless the screen is already destroyed.
                    if (!isDestroyed()){
                        deleteButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        new DeleteMessagesTask().execute();
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteSelected();//删除选中的群消息
        }
    };

    private MessageManageCellView.OnMessageManageListener messageCheckListener = new MessageManageCellView.OnMessageManageListener() {
        @Override
        public void onItemChecked(long id, boolean checked) {
            for (Object item : messages) {
                MediaTrack track = (MediaTrack) item;
                // Matches the cell's id against getStartTime and updates only the first match.
                if (track.getStartTime() == id) {
                    track.setAvailable(checked);
                    break;
                }
            }
            // Ticking can only add to the selection, so the button is enabled without a scan;
            // unticking needs a scan to see whether any other item is still ticked.
            if (checked) {
                deleteButton.setEnabled(true);
                return;
            }
            boolean hasChecked = false;
            for (Object item : messages) {
                MediaTrack track = (MediaTrack) item;
                if (track.getAvailable()) {
                    hasChecked = true;
                    break;
                }
            }
            deleteButton.setEnabled(hasChecked);
        }
    };

    private void loadOlderMessages() {
        updateProgressBarMargin();
        class LoadMessagesTask extends AsyncTask<Void, Integer, Boolean> {
            List results;

            @Override
            protected Boolean doInBackground(Void[] params) {
                GetTribeMessageRequest req = new GetTribeMessageRequest();
                // -1 is sent when nothing is loaded yet; otherwise the id of the topmost item
                // anchors the next page. The page size of 30 matches the short-page check in
                // onPostExecute.
                long lastMessageId = -1;
                if (messages.size() > 0) {
                    lastMessageId = ((MediaTrack)messages.get(0)).getStartTime();
                }
                int code = req.fetchMessages(tribe.getId(), -1, -1, -1L, lastMessageId, 30);
                if (code == 0) {
                    if (req.getTotalCount() > 0 && req.getMessages() != null) {
                        results = req.getMessages();
                        // After reversing, setFavorite receives the negation of
                        // AppUtils.shouldRefresh, which compares each item's file size value with
                        // the previous item's and with the last item for which it returned true.
                        // The first item always gets false. Example: for items A, B and C, B is
                        // tested against A and A; if that returns true, C is tested against B and
                        // B, otherwise against B and A.
                        Collections.reverse(results);
                        MediaTrack firstTrack = (MediaTrack) results.get(0);
                        firstTrack.setFavorite(false);
                        long lastShowTime = firstTrack.getFileSize();
                        long lastDateTime = lastShowTime;
                        for (int i2 = 1; i2 < results.size(); i2++) {
                            MediaTrack track = (MediaTrack) results.get(i2);
                            boolean needShowDate = AppUtils.shouldRefresh(
                                    track.getFileSize(), lastShowTime, lastDateTime);
                            track.setFavorite(!needShowDate);
                            lastShowTime = track.getFileSize();
                            if (needShowDate) {
                                lastDateTime = lastShowTime;
                            }
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The top-loading indicator and the progress bar are cleared before the destroyed
                // check.
                messageListView.finishTopLoading();
                hideProgressBar();
                if (isDestroyed()) return;
                if (!result) {
                    messageListView.setHasMoreTopData(false);
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A page of fewer than 30 items, or none, means there is no further earlier data.
                if (results == null || results.size() < 30) {
                    messageListView.setHasMoreTopData(false);
                } else {
                    messageListView.setHasMoreTopData(true);
                }
                if (results != null) {
                    // New items go in front. setSelection(results.size()) keeps in view the item
                    // that was on top before the load; when earlier items existed, the list then
                    // scrolls so that item sits 50dp below the top.
                    messages.addAll(0, results);
                    adapter.notifyDataSetChanged();
                    messageListView.setSelection(results.size());
                    if (messages.size() > results.size()) {
                        messageListView.smoothScrollToPositionFromTop(results.size(),
                                AppUtils.dpToPx(context, 50f));
                    }
                }
            }
        }
        new LoadMessagesTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(1);
        setContentView(R.layout.layout_tribe_message_manage);
        toolbar.setTitle(R.string.tribe_message_manage_title);
        messageListView = (SKMessageListView) findViewById(R.id.messagelistview);
        messageListView.setOnLoadMoreDataListener(new SKMessageListView.OnLoadMoreDataListener() {
            @Override
            public void onScrollPosition(int lastPos) {
            }
            @Override
            public void onLoadMoreTop() {
                loadOlderMessages();
            }
            @Override
            public void onLoadMoreBottom() {
            }
        });
        deleteButton = (Button) findViewById(R.id.tribemessage_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setEnabled(false);
        // The delete button and the list listener are set up first; a missing tribe or a rank of 0
        // or -1 leaves messages and adapter null, and nothing is loaded.
        if (tribe == null || tribe.getRank() == 0 || tribe.getRank() == -1) return;
        messages = new ArrayList();
        adapter = new MessageAdapter();
        messageListView.setAdapter(adapter);
        loadOlderMessages();//加载更多的群消息列表（分页查询）
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position; getView reads the MediaTrack
            // directly from messages.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The check listener is attached only when a cell is created, and each new cell
            // receives the screen width.
            if (convertView == null) {
                convertView = new MessageManageCellView(context, screenWidth);
                ((MessageManageCellView) convertView).setOnMessageManageListener(messageCheckListener);
            }
            ((MessageManageCellView) convertView).setData((MediaTrack) messages.get(position));
            return convertView;
        }
    }
}

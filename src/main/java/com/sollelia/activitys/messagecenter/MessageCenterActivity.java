/*
 * Lists message categories and friend conversations. The adapter shows three fixed rows (news,
 * personal messages, group messages) followed by conversations that loadMessages pages in from
 * FriendMessageDao, 25 at a time. Unread state lives in the app settings: getState holds the
 * unread friend-message count and is resynced in onCreate, while getCacheSize and getBatchSize
 * flag unread news and unread personal messages. Tapping a row opens its screen and marks it read,
 * and a long press offers deletion; both adjust these counters and redraw the list. onResume
 * reloads the list from the start whenever the app asks for a refresh.
 */
package com.sollelia.activitys.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.friendmessage.StrangerMessageActivity;
import com.sollelia.activitys.messagecenter.views.MessageCenterCellView;
import com.sollelia.activitys.notice.NoticeActivity;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.ArrayList;
import java.util.List;

import app.db.FriendMessageDao;
import app.db.NoticeDao;
import app.db.UserMessageDao;

@SuppressLint("InlinedApi")
public class MessageCenterActivity extends baseActivityWithTitlebar
        implements AdapterView.OnItemClickListener {

    /**
     * Holds the long-pressed position so the popup callback knows what to delete after the menu
     * closes.
     */
    int selectedPosition;
    /**
     * Holds the conversation rows loaded so far; its size doubles as the offset for the next page.
     */
    List messages;
    MessageListAdapter adapter;
    PopupSelectSingleView selectPopup;
    PopupWindow popupWindow;

    PullRefreshListView listView;

    /**
     * Drives the unread marker on the third fixed row. It is set in onCreate and cleared when that
     * row is opened or deleted.
     */
    boolean hasUnreadStranger = false;
    private boolean hasUnreadStrangerMessages() {
        // Queries the database only when the overall unread count in the settings is positive.
        if (app.getSettings().getState() > 0) {
            FriendMessageDao dao = new FriendMessageDao(context);
            int unreadCount = dao.countMessages(-1, -1, 0, 0, 1, false);
            return unreadCount > 0;
        }

        return false;
    }

    private void loadMessages() {
        FriendMessageDao dao = new FriendMessageDao(context);
        // For example, with 25 conversations already loaded, this call asks for up to 25 more
        // starting at offset 25.
        List messages2 = dao.queryLatestPerUser(messages.size(), 25);
        if (messages2.size() > 0) {
            for (int i = 0; i < messages2.size(); i++) {
                TrainingLog message = (TrainingLog) messages2.get(i);

                // getRestSeconds acts as a read flag here (1 means read, 0 means unread). A
                // conversation stored as read is flipped back to unread when the database still
                // counts unread messages for its getReps id.
                if (message.getRestSeconds() == 1 && app.getSettings().getState() > 0) {
                    int unreadCount = dao.countMessages(message.getReps(), -1, 0, 0, -1, false);
                    if (unreadCount > 0) {
                        message.setRestSeconds(0);
                    }
                }

                messages.add(message);
            }
        }

        // A full page of 25 means more may exist. Any shorter page, including an empty one, turns
        // load-more off.
        if (messages2.size() == 25) listView.setLoadMoreEnabled(true);
        else listView.setLoadMoreEnabled(false);

        adapter.notifyDataSetChanged();

        // Ends whichever refresh or load-more gesture triggered this call.
        if (listView.isRefreshing()) listView.refreshList();
        if (listView.isLoadingMore()) listView.stopLoadingMore();
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;

            // The popup view and its window are built once and reused on later long presses.
            if (selectPopup == null) {
                selectPopup = new PopupSelectSingleView(context, 0);
                String[] strings = new String[1];
                strings[0] = context.getResources().getString(R.string.really_delete);
                selectPopup.setItems(strings, -1);
                selectPopup.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (popupWindow != null) popupWindow.dismiss();
                    }

                    @Override
                    public void onItemSelected(int indexOfItem) {
                        if (popupWindow != null) popupWindow.dismiss();

                        // The menu has a single entry, so index 0 is the delete confirmation.
                        if (indexOfItem == 0) {
                            deleteSelectedMessage();
                        }
                    }
                });
            }
            
            if (popupWindow == null) {
                // The window is full-screen with a transparent background, so touches outside the
                // menu land on the popup view, whose onOutsideTouch dismisses it.
                popupWindow = new PopupWindow(selectPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            }

            // Returning true consumes the long press, so no ordinary item click follows it.
            popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);

            return true;
        }
    };

    // Rows 1 to 3 are the fixed entries; friend conversations start at row 4.
    private void deleteSelectedMessage() {
        // A redraw is needed only when a counter or the conversation list changes; clearing an
        // already-read category leaves the list as it was.
        boolean refreshRequired = false;

        if (selectedPosition == 1) {
            NoticeDao dao = new NoticeDao(context);
            dao.clear();

            if (app.getSettings().getCacheSize() > 0) {
                app.getSettings().setCacheSize(0);

                refreshRequired = true;
            }
        } else if (selectedPosition == 2) {
            UserMessageDao dao = new UserMessageDao(context);
            dao.clearMessages();

            if (app.getSettings().getBatchSize() > 0) {
                app.getSettings().setBatchSize(0);

                refreshRequired = true;
            }
        } else if (selectedPosition == 3) {
            FriendMessageDao dao = new FriendMessageDao(context);

            // Unread stranger messages are taken off the settings count before the delete, because
            // they can no longer be counted afterwards.
            if (hasUnreadStranger) {
                int unreadCount = dao.countMessages(-1, -1, 0, 0, 1, false);
                if (unreadCount > 0) {
                    app.getSettings().setState(app.getSettings().getState() - unreadCount);
                }

                hasUnreadStranger = false;
                refreshRequired = true;
            }

            dao.deleteMessages(-1, -1, 1);
        } else {
            FriendMessageDao dao = new FriendMessageDao(context);
            // Click positions run one ahead of adapter rows (position 1 is adapter row 0), so
            // position 4 is conversation index 0, matching the i - 3 used in getView.
            TrainingLog message = (TrainingLog) messages.get(selectedPosition - 4);

            // Only an unread conversation (flag 0) still contributes unread messages that must be
            // taken off the count.
            if (message.getRestSeconds() == 0) {
                int unreadCount = dao.countMessages(message.getReps(), -1, 0, 0, -1, false);
                if (unreadCount > 0) {
                    app.getSettings().setState(app.getSettings().getState() - unreadCount);
                }
            }

            // The database rows are deleted first and then the in-memory entry, so the list
            // matches what a reload would return.
            dao.deleteMessages(-1, message.getReps(), -1);
            messages.remove(selectedPosition - 4);

            refreshRequired = true;
        }

        if (refreshRequired) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        super.setNavigationBarColorStyle(4);

        setContentView(R.layout.activity_message_center);

        toolbar.setTitle(R.string.message_center);

        listView = (PullRefreshListView) findViewById(R.id.listview_content);
        listView.setPullToRefreshEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setSelected(true);
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_light));
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMessages();
            }
        });

        FriendMessageDao dao = new FriendMessageDao(context);
        // Resyncs the stored unread count with the database each time the screen is created; a
        // negative result is stored as 0.
        int unreadMessageCount = dao.countMessages(-1, -1, 0, 0, -1, true);
        if (app.getSettings().getState() != unreadMessageCount) {
            if (unreadMessageCount < 0) app.getSettings().setState(0);
            else app.getSettings().setState(unreadMessageCount);
        }

        hasUnreadStranger = hasUnreadStrangerMessages();

        // The list and adapter must exist before the first loadMessages, which appends to the list
        // and notifies the adapter.
        messages = new ArrayList<>();
        adapter = new MessageListAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        loadMessages();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        boolean refreshRequired = false;

        if (position == 1) {
            Intent intent = new Intent();
            intent.setClass(this, NoticeActivity.class);
            startActivity(intent);

            // The unread flag is cleared as soon as the screen is opened, whether or not anything
            // is read there.
            if (app.getSettings().getCacheSize() > 0) {
                app.getSettings().setCacheSize(0);
                refreshRequired = true;
            }
        } else if (position == 2) {
            Intent intent = new Intent();
            intent.setClass(this, UserMessageActivity.class);
            startActivity(intent);

            if (app.getSettings().getBatchSize() > 0) {
                app.getSettings().setBatchSize(0);
                refreshRequired = true;
            }
        } else if (position == 3) {
            Intent intent = new Intent();
            intent.setClass(this, StrangerMessageActivity.class);
            startActivity(intent);

            if (hasUnreadStranger) {
                FriendMessageDao dao = new FriendMessageDao(context);
                // markAsRead returns the number of rows it changed. That many are taken off the
                // settings count, which is then clamped at 0.
                int unreadCount = (int) dao.markAsRead(-1, -1, 1);
                if (unreadCount > 0) {
                    app.getSettings().setState(app.getSettings().getState() - unreadCount);

                    if (app.getSettings().getState() < 0) app.getSettings().setState(0);
                }

                hasUnreadStranger = false;
                refreshRequired = true;
            }
        } else {
            TrainingLog message = (TrainingLog) messages.get(position - 4);
            // For example, an unread conversation with 3 unread messages and a settings count of 5
            // leaves the count at 2, and the row becomes flagged as read.
            if (message.getRestSeconds() == 0) {
                FriendMessageDao dao = new FriendMessageDao(context);
                int unreadCount = (int) dao.markAsRead(message.getReps(), -1, -1);
                if (unreadCount > 0) {
                    app.getSettings().setState(app.getSettings().getState() - unreadCount);

                    if (app.getSettings().getState() < 0) app.getSettings().setState(0);
                }

                message.setRestSeconds(1);

                refreshRequired = true;
            }

            Intent intent = new Intent();
            intent.putExtra("userid", message.getReps());
            intent.putExtra("username", message.getExerciseName());
            intent.putExtra("usersex", message.getWeightKg());
            intent.putExtra("headphotourl", message.getNotes());
            intent.setClass(this, FriendMessageActivity.class);
            startActivity(intent);
        }

        if (refreshRequired) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset first so each request causes one reload. The list is emptied so that
        // loadMessages starts again from offset 0.
        if (app.needRefreshMessages()) {
            app.setNeedRefreshMessages(false);

            if (messages != null && messages.size() > 0) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }

            loadMessages();
        }
    }

    class MessageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = messages.size();
            // Three fixed category rows come before the conversations, so an empty list still
            // shows three rows.
            count += 3;

            return count;
        }

        @Override
        public Object getItem(int i) {
            // The click and delete handlers read the messages list directly rather than going
            // through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Every row uses the same cell type, so any recycled view can be refilled as
                // either a fixed row or a conversation.
                view = new MessageCenterCellView(context);
            }

            if (i == 0) {
                boolean hasUnread = app.getSettings().getCacheSize() > 0;
                ((MessageCenterCellView) view).showNotice(context.getString(R.string.recent_news), R.mipmap.icon_news, hasUnread);
            } else if (i == 1) {
                boolean hasUnread = app.getSettings().getBatchSize() > 0;
                ((MessageCenterCellView) view).showNotice(context.getString(R.string.personal_message), R.mipmap.icon_messages, hasUnread);
            } else if (i == 2) {
                ((MessageCenterCellView) view).showNotice(context.getString(R.string.group_message), R.mipmap.icon_group, hasUnreadStranger);
            } else {
                ((MessageCenterCellView) view).setMessage((TrainingLog) messages.get(i - 3));
            }

            return view;
        }
    }
}

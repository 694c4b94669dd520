/*
 * Shows a one-to-one chat with the user whose id comes from the launching intent. History is read
 * from the local message store 25 rows at a time, and new messages are sent on background threads.
 * Every message is a TrainingLog in the shared messages list. getSets() of 0 draws it on the left
 * with the friend's details; any other value draws it on the right as the user's own.
 * isCompleted() true hides the time divider above a message. Send and poll results reach the UI
 * thread through handler, and handleMessage turns each what code into a toast or a list refresh.
 * While the activity is resumed, and unless IdCache holds the friend id, a polling thread watches
 * the unread counter in settings. pollState coordinates that thread with onResume and onPause.
 */
package com.sollelia.activitys.friendmessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.IdCache;

import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.views.FriendMessageLeftCellView;
import com.sollelia.activitys.friendmessage.views.FriendMessageRightCellView;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.message.SKMessageBaseLayout;
import com.sollelia.view.message.SKMessageListView;
import com.sollelia.view.message.SKMessageToolbarView;

import app.message.request.AddFriendMessageRequest;
import app.message.request.DeleteFriendMessageRequest;
import app.message.request.GetFriendMessagesRequest;

import java.util.ArrayList;
import java.util.List;

import app.db.FriendMessageDao;
import app.db.RemarkUserDao;
import app.db.UserListStore;

/**
 * Acts as the callback for its own handler and as the list's load-more listener, so paging and
 * background results both arrive here.
 */
public class FriendMessageActivity extends baseActivityWithTitlebar implements
        Handler.Callback, SKMessageListView.OnLoadMoreDataListener  {

    /**
     * Copied from intent extras in loadFriendInfo; a friendId of 0 or below leaves the screen
     * unwired and makes sendMessage refuse.
     */
    int friendId;
    String friendName;
    int friendSex;
    /**
     * True while the other user may be missing from the local user list; the first successful send
     * or server fetch inserts them into UserListStore and clears it.
     */
    boolean strangerFlag;
    String friendHeadUrl;

    SKMessageListView messageList;
    SKMessageToolbarView toolbar2;
    SKMessageBaseLayout inputLayout;
    /**
     * Raw list kept oldest first: index 0 is the oldest loaded message, which history paging
     * starts from, and the last index is the newest, which polling and sending start from.
     */
    List messages;
    Handler handler;

    final int TYPE_TEXT = 0;
    final int TYPE_IMAGE = 1;
    final int TYPE_VOICE = 2;
    final int TYPE_VIDEO = 3;
    final int TYPE_LOCATION = 4;
    final int TYPE_CARD = 5;
    final int TYPE_FILE = 6;
    final int TYPE_EMOJI = 5;
    final int STATUS_SENDING = 0;
    final int STATUS_SUCCESS = 1;
    final int STATUS_FAILED = 2;


    /**
     * Volatile so the polling thread reads the value set by onPause and onResume on the main
     * thread.
     */
    volatile int pollState = 0; // 0: no thread, 1: thread started, 2: thread stopping
    // seconds since the last server check; the polling thread starts at the limit so it checks at once.
    int idleSeconds;
    /**
     * The poll loop asks the server once idleSeconds exceeds this; with its one-second sleep, a
     * quiet chat is checked about every 16 seconds.
     */
    final int IDLE_LIMIT_SECONDS = 15;
    /**
     * Local file path of the user's own avatar, passed to every right-hand cell; it stays null
     * when the user has no category.
     */
    String selfAvatar;

    // Checks login, ban state and, if required, membership before sending.
    private boolean canSendMessage(boolean requirePremium) {
        if (!AppUtils.hasAnyContact(app.getUserInfo())) {
            Intent intent = new Intent();
            intent.setClass(FriendMessageActivity.this, LoginPage.class);
            startActivityForResult(intent, 0);
            return false;
        }

        if (app.isBanned()) {
            Toast.makeText(getApplicationContext(), R.string.md_firends_banned, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (requirePremium && !app.getUserInfo().getValid()) {
            Intent intent = new Intent();
            intent.setClass(FriendMessageActivity.this, MemberActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Passed to the toolbar and as the mode argument of the history query.
     */
    final int MODE_DEFAULT = 1;

    /**
     * Wires the title, input area, toolbar and list, then loads the newest page. If the userid
     * extra is missing or not positive, it returns before any listener or adapter is set.
     */
    private void loadFriendInfo() {
        friendId = getIntent().getIntExtra("userid", 0);
        if (friendId <= 0)
            return;

        friendName = getIntent().getStringExtra("username");
        friendSex = getIntent().getIntExtra("usersex", 0);
        friendHeadUrl = getIntent().getStringExtra("headphotourl");
        strangerFlag = getIntent().getBooleanExtra("isstranger", false);

        // A locally stored remark name wins over the intent's username for the title.
        RemarkUserDao remarkUserDao = new RemarkUserDao(context);
        String remark = remarkUserDao.findUserName(friendId);
        if (TextUtils.isEmpty(remark))
            toolbar.setTitle(friendName);
        else
            toolbar.setTitle(remark);

        if (!TextUtils.isEmpty(app.getUserInfo().getCategory()))
            selfAvatar = FileUtils.getFilePath(context, 0, app.getUserInfo().getCategory());

        inputLayout = (SKMessageBaseLayout) findViewById(R.id.inputLayout);
        // Starts the input area with the saved chat background path.
        inputLayout.init(app.getSettings().getSourceUrl(), ContextCompat.getColor(context, R.color.text_color), screenWidth, screenHeight, true, this);
        inputLayout.setMessageBaseLayoutListener(new SKMessageBaseLayout.MessageBaseLayoutListener() {

            @Override
            public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
                // The toolbar infers keyboard show and hide from the change in layout height.
                toolbar2.onKeyboardStateChanged(oldh, h);
            }

            @Override
            public void onBackgroundChanged(String path) {
                // The chosen background is saved to settings, and the toolbar divider style
                // depends on whether a path is set.
                app.getSettings().setSourceUrl(path);
                toolbar2.updateDividerColor(true ^ TextUtils.isEmpty(path));
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Show the option popup
                inputLayout.showSelectPopup(app.getUserInfo().getValid());
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        toolbar2.updateDividerColor(true ^ TextUtils.isEmpty(app.getSettings().getSourceUrl()));
        toolbar2.setOnMessageToolbarListener(new SKMessageToolbarView.OnMessageToolbarListener() {
            @Override
            public void onSendText(String content, String at) {
                // Plain text needs only login and no ban. Memes below also need membership. The
                // three sendMessage slots carry text, picture URL and meme respectively.
                if (canSendMessage(false)) {
                    sendMessage(content, "", "");
                    toolbar2.clearInput();
                }
            }

            @Override
            public void onSendMeme(String meme, String title, String imgUrl) {
                if (!canSendMessage(true))
                    return;

                sendMessage(title, "", meme);
                toolbar2.clearInput();
            }

            @Override
            public void onSendPicture(String imgUrl) {
                // Unlike text and memes, the toolbar input is not cleared after a picture.
                if (canSendMessage(false))
                    sendMessage("", imgUrl, "");
            }
        });

        // Any touch on the message area collapses open toolbar panels; returning false still lets
        // the list handle the touch.
        findViewById(R.id.sk_message_view).setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN)
                toolbar2.switchMode(SKMessageToolbarView.MODE_NONE, true);
            return false;
        });

        // The list must exist before the adapter is attached, because getCount reads it.
        messages = new ArrayList();
        messageList.setAdapter(new FriendMessageAdapter());
        loadHistoryMessages();
        // Scrolls to the newest message after the first page loads.
        messageList.setSelection(messages.size() - 1);

        if (strangerFlag)
            toolbar2.requestInputFocus();
    }

    /**
     * Loads up to 25 messages older than the startedAt of messages[0] into the top of the list, or
     * the newest page when the list is empty (-1).
     */
    private void loadHistoryMessages() {
        long oldestStartedAt = -1L;
        if (messages.size() > 0)
            oldestStartedAt = ((TrainingLog) messages.get(0)).getStartedAt();
        FriendMessageDao friendMessageDao = new FriendMessageDao(context);
        List<TrainingLog> msgs = friendMessageDao.queryMessages(-1, friendId,
                -1, -1L, oldestStartedAt, 25, MODE_DEFAULT);
        if (msgs.size() > 0) {
            long lastTime, messageTime = lastTime = 0;
            // The page is walked from its last index, and each row is inserted at msgs.size()-1-i.
            // For a page [c,b,a], a goes to index 0, b to 1 and c to 2, giving [a,b,c, earlier
            // shown…]. The first row placed always shows a divider.
            for (int i = msgs.size() - 1; i >= 0; i--) {
                TrainingLog log = (TrainingLog) msgs.get(i);
                if (i == msgs.size() - 1) {
                    log.setCompleted(false); // always show the first one.
                    lastTime = messageTime = log.getStartedAt();
                } else {
                    // lastTime is the previous row's time and messageTime the time of the last row
                    // that showed a divider; whenever a divider is shown, messageTime moves
                    // forward.
                    boolean need = AppUtils.shouldRefresh(log.getStartedAt(),
                            lastTime, messageTime);
                    log.setCompleted(!need);
                    lastTime = log.getStartedAt();
                    if (need)
                        messageTime = lastTime;
                }

                messages.add(msgs.size() - 1 - i, log);
            }
            ((FriendMessageAdapter) messageList.getAdapter()).notifyDataSetChanged();
            messageList.setSelection(msgs.size() - 1);
            // When older rows were added above existing ones, the list scrolls so the first
            // previously shown message sits 50 dp from the top.
            if (messages.size() > msgs.size()) // keep the previously shown messages in view.
                messageList.smoothScrollToPositionFromTop(msgs.size(), AppUtils.dpToPx(context, 50.0F));
        }

        // A full page of 25 means more may exist above; a shorter page, for example 12, ends top
        // loading.
        messageList.setHasMoreTopData(msgs.size() == 25);
    }

    /**
     * Sends on a new thread and reports back through handler. updateProgressBarMargin is called
     * before the request, and handleMessage hides the progress bar when the result arrives.
     * Resetting idleSeconds delays the next server poll by a full idle period.
     */
    private void sendMessage(String title, String cat, String imgUrl) {
        if (friendId <= 0) {
            Toast.makeText(getApplicationContext(), R.string.unknown_ew_error, Toast.LENGTH_SHORT).show();
            return;
        }
        updateProgressBarMargin();
        idleSeconds = 0;

        new Thread() {
            public void run() {
                AddFriendMessageRequest request = new AddFriendMessageRequest(app.getUserInfo().getSequence());
                int result = request.addFriendMessage(app.getUserInfo().getName(),
                        app.getToken(), friendId, title, cat, imgUrl);
                Message message = Message.obtain();
                message.obj = request.getErrorMessage();
                if (result == 0) {
                    message.what = 0;
                    // Marks the user's own message as read, so getView neither marks it again nor
                    // lowers the unread counter.
                    request.getMessage().setRestSeconds(1);
                    FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                    // The database record id is kept as planId, which later deletes and read marks
                    // use.
                    int recordId = friendMessageDao.insertMessage(request.getMessage());
                    request.getMessage().setPlanId(recordId);
                    if (strangerFlag) {
                        UserListStore userListStore = new UserListStore(context);
                        if (!userListStore.hasUser(friendId))
                            userListStore.insertUser(friendId, friendName, friendSex, 0, null, friendHeadUrl, 0L, 0);
                        strangerFlag = false;
                    }

                    // Finds the newest message's time and the time of the nearest message showing
                    // a divider, walking back from the end, then decides the new message's divider
                    // the same way history loading does.
                    if (messages.size() > 0) {
                        long lastTime, messageTime = lastTime = 0;
                        // Here use the lastest messages (most recent ones, not the oldest)
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            TrainingLog log = (TrainingLog) messages.get(i);
                            if (lastTime == 0)
                                lastTime = log.getStartedAt();
                            if (!log.isCompleted()) {
                                messageTime = log.getStartedAt();
                                break;
                            }
                        }

                        boolean need = AppUtils.shouldRefresh(request.getMessage().getStartedAt(),
                                lastTime, messageTime);
                        request.getMessage().setCompleted(!need);
                    }

                    // Added on the main thread. Because the post is queued before the what 0
                    // message below on the same handler, the add runs before handleMessage
                    // refreshes the list.
                    handler.post(() -> messages.add(request.getMessage()));

                    // Scans back at most 10 minutes (600000 ms) from the sent message. An incoming
                    // message within 2 minutes, or an incoming one with rating 0 within 10
                    // minutes, suppresses the notice. An incoming message 90 s earlier suppresses
                    // it; one 5 minutes earlier with a nonzero rating does not.
                    if (!TextUtils.isEmpty(request.getAutoReply())) {
                        boolean addSystemMessage = true;
                        for (int j = messages.size() - 1; j >= 0; j--) {
                            TrainingLog log = (TrainingLog) messages.get(j);
                            long diff = request.getMessage().getStartedAt() - log.getStartedAt();
                            if (diff > 600000)
                                break;
                            if (log.getSets() == 0 && (diff < 120000 || log.getRating() == 0)) {
                                addSystemMessage = false;
                                break;
                            }
                        }
                        if (addSystemMessage) {
                            // Builds an incoming-style entry (sets 0) carrying the auto-reply in
                            // category. Its startedAt is 1 ms after the sent message, so it orders
                            // right after it.
                            TrainingLog trainlog = new TrainingLog();
                            trainlog.setSets(0);
                            trainlog.setReps(friendId);
                            trainlog.setExerciseName(friendName);
                            trainlog.setWeightKg(friendSex);
                            trainlog.setNotes(friendHeadUrl);
                            trainlog.setComment(friendHeadUrl);
                            trainlog.setRating(0);
                            trainlog.setCategory(request.getAutoReply());
                            trainlog.setTitle(request.getMessage().getTitle());
                            trainlog.setStartedAt(request.getMessage().getStartedAt() + 1L);
                            trainlog.setLocation("");
                            trainlog.setImageUrl("");
                            trainlog.setHeartRateAvg(0);
                            trainlog.setDurationMinutes(0);
                            trainlog.setSummary("");
                            //Save to database.
                            friendMessageDao.insertMessage(trainlog);
                            // The entry is only written to the database. Raising the unread
                            // counter lets a running poll loop see the rise, load it and show it.
                            app.getSettings().setState(app.getSettings().getState() + 1);
                        }
                    }
                } else if (result == 2) {
                    // Server codes are remapped for handleMessage: 0→0, 2→2, 4→3, 5→4, 6→5, 9→6,
                    // and any other code →1.
                    message.what = 2;
                } else if (result == 4) {
                    message.what = 3;
                } else if (result == 5) {
                    message.what = 4;
                } else if (result == 6) {
                    message.what = 5;
                } else if (result == 9) {
                    message.what = 6;
                } else
                    message.what = 1;
                // obj carries the request's error text, which handleMessage shows for what 4.
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Walks from the newest message back to the first one whose getRating() equals the clicked id.
     * It deletes that message's local row by planId, removes it from the list and refreshes, then
     * asks the server on a new thread to delete the same id. Only the first match is removed.
     */
    private final FriendMessageRightCellView.OnMessageClickListener cellClickListener = new FriendMessageRightCellView.OnMessageClickListener() {
        @Override
        public void onMessageClick(int messageID) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                final TrainingLog log = (TrainingLog) messages.get(i);
                if(log.getRating() != messageID) continue;
                FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                friendMessageDao.deleteMessages(log.getPlanId(), -1, -1);
                messages.remove(i);
                ((FriendMessageAdapter)messageList.getAdapter()).notifyDataSetChanged();
                new Thread(){
                    public void run(){
                        DeleteFriendMessageRequest deleteLeaveMessageRequest = new DeleteFriendMessageRequest();
                        deleteLeaveMessageRequest.deleteFriendMessage(messageID);
                    }
                }.start();
                break;
            }
        }
    };

    @Override
    public void onScrollPosition(int i) {
    }

    /**
     * The page is read from the database synchronously, so the top loading indicator can be closed
     * right after.
     */
    @Override
    public void onLoadMoreTop() {
        loadHistoryMessages();
        messageList.finishTopLoading();
    }

    @Override
    public void onLoadMoreBottom() {
    }

    /**
     * Handles what codes from sendMessage and from polling. 0 (sent) and 5 (new messages) refresh
     * the list, and the remaining codes show a toast.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) { // failed
            Toast.makeText(getApplicationContext(), R.string.md_message_send_failed, Toast.LENGTH_SHORT).show();
        } else if (message.what == 2) { // Banned
            Toast.makeText(getApplicationContext(), R.string.md_firends_banned, Toast.LENGTH_SHORT).show();
            app.setBanned(true);
        } else if (message.what == 3) {
            Toast.makeText(getApplicationContext(), R.string.md_unknown_ew_error_blacklist, Toast.LENGTH_SHORT).show();
        } else if (message.what == 4) {
            String failed = String.valueOf(message.obj);
            if (!TextUtils.isEmpty(failed))
                Toast.makeText(getApplicationContext(), failed, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), R.string.md_message_send_error, Toast.LENGTH_SHORT).show();
        } else if (message.what == 6) {
            Toast.makeText(getApplicationContext(), R.string.main_header_invalid, Toast.LENGTH_SHORT).show();
        } else if (message.what == 0 || message.what == 5) {
            // While paused the refresh is skipped; the rows are already in the list and show when
            // the adapter next redraws.
            if (!paused) {
                ((FriendMessageAdapter)messageList.getAdapter()).notifyDataSetChanged();
                // Follows the conversation only when the view is within 8 rows of the end. With 40
                // messages, a last visible position of 35 (>32) scrolls; a position of 20 shows a
                // toast instead.
                if (messageList.getLastVisiblePosition() > messages.size() - 8)
                    messageList.smoothScrollToPosition(messages.size());
                else {
                    if (message.what == 0)
                        Toast.makeText(getApplicationContext(), R.string.chat_message_sent, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(), R.string.md_get_new_message, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Code 5 also comes from polling, so it leaves the progress bar alone.
        if (message.what != 5)
            hideProgressBar();
        return false;
    }

    /**
     * Two view types keep left and right cells from being recycled into each other; getItem and
     * getItemId are not used, and rows are read by position.
     */
    class FriendMessageAdapter extends BaseAdapter {
        final int typeLeft = 0;
        final int typeRight = 1;

        FriendMessageAdapter() {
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
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (((TrainingLog) messages.get(position)).getSets() == 0)
                return typeLeft;
            return typeRight;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TrainingLog log = (TrainingLog) messages.get(position);
            // restSeconds 0 means unread. The first draw marks the row read locally and lowers the
            // unread counter, which never goes below 0 (3 becomes 2, 0 stays 0).
            if (log.getRestSeconds() == 0) {
                log.setRestSeconds(1);
                // mark the message as read in the local database.
                FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                friendMessageDao.markAsRead(-1, log.getPlanId(), -1);

                if (app.getSettings().getState() > 0)
                    app.getSettings().setState(app.getSettings().getState() - 1);
            }
            if (log.getSets() == 0) {
                if (convertView == null)
                    convertView = new FriendMessageLeftCellView(context, screenWidth);
                // Left cells always get the friend's current identity from the activity,
                // overwriting the stored fields before binding.
                log.setNotes(friendHeadUrl);
                log.setReps(friendId);
                log.setExerciseName(friendName);
                log.setWeightKg(friendSex);
                ((FriendMessageLeftCellView) convertView).setData(log);
            } else {
                // The delete listener is attached only when a cell is created; recycled right
                // cells keep it.
                if (convertView == null) {
                    convertView = new FriendMessageRightCellView(context, screenWidth);
                    ((FriendMessageRightCellView) convertView).setOnFriendMessageRightCellClickedListener(cellClickListener);
                }
                // Right cells take the user's own sequence, name and minimum before binding.
                log.setReps(app.getUserInfo().getSequence());
                log.setExerciseName(app.getUserInfo().getName());
                log.setWeightKg(app.getUserInfo().getMinimum());
                ((FriendMessageRightCellView) convertView).bindData(log, selfAvatar);
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: handler, messageList and toolbar2 must be set before loadFriendInfo,
        // which uses all three.
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(2);
        setContentView(R.layout.md_friend_message);
        final View view = findViewById(R.id.inputLayout);
        // Pads the input area by the bottom system inset so it sits above the navigation bar or
        // keyboard.
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            view.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });
        handler = new Handler(this);
        messageList = findViewById(R.id.messageListView);
        messageList.setScrollTypeWhenSizeChanged(SKMessageListView.SCROLL_KEEP_OFFSET);
        messageList.setOnLoadMoreDataListener(this);
        toolbar2 = findViewById(R.id.inputToolbarView);
        toolbar2.bindActivity(this, MODE_DEFAULT, screenWidth);
        loadFriendInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only flips 1 to 2; the thread sees it at its next loop check, within about a second, and
        // clears pollState to 0.
        if (pollState == 1)
            pollState = 2; // stop polling and let it die.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is forwarded to the input toolbar.
        if (requestCode == 1)
            toolbar2.onPermissionsResult(grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No polling runs when IdCache contains this friend's id.
        if (!IdCache.containsId(context, friendId)) {
            // Synchronized with the poll thread's exit block on the same activity, so a quick
            // pause and resume doesn't interleave with the thread deciding to stop or restart.
            synchronized (this) {
                if (pollState == 0) {
                    pollState = 1; // keep polling.
                    startPolling();
                    return;
                }
                // The old thread may still be inside its last sleep. Setting 1 again either keeps
                // it looping or makes its exit block start a fresh thread.
                if (pollState == 2)
                    pollState = 1; // continue polling.
            }
        }
    }

    /**
     * Runs a loop with a one-second tick until pollState leaves 1. A rise in the settings unread
     * counter loads new rows from the local store. A quiet period of over IDLE_LIMIT_SECONDS
     * triggers a server fetch, which in turn raises the counter.
     */
    private void startPolling() {
        new Thread() {

            public void run() {
                // Starting at the limit makes the first increment exceed it, so the server is
                // asked after the first second.
                idleSeconds = IDLE_LIMIT_SECONDS;
                int lastMessageCount = app.getSettings().getState();
                int state;
                while ((state = pollState) == 1) {
                    // check every second.
                    try {
                        sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    idleSeconds++;
                    if (lastMessageCount < app.getSettings().getState()) {
                        final List checkList = messages;
                        long lastId = -1L;
                        if (checkList.size() > 0)
                            lastId = ((TrainingLog) checkList.get(checkList.size() - 1)).getStartedAt();
                        FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                        // Fetches up to 200 rows newer than the newest shown message's startedAt
                        // (lastId), or with -1 when the list is empty.
                        List<TrainingLog> msgs = friendMessageDao.queryMessages(0, friendId,
                                0, lastId, -1L, 200, 0);

                        // update the positions of dividers.
                        if (msgs.size() > 0) {
                            // Continues divider decisions from the newest shown message and the
                            // nearest shown divider, so the new rows join the existing timeline.
                            long lastTime, messageTime = lastTime = 0;
                            for (int i = checkList.size() - 1; i >= 0; i--) {
                                TrainingLog log = (TrainingLog) checkList.get(i);
                                if (lastTime == 0)
                                    lastTime = log.getStartedAt();
                                if (!log.isCompleted()) {
                                    messageTime = log.getStartedAt();
                                    break;
                                }
                            }

                            for (int i = 0; i < msgs.size(); i++) {
                                TrainingLog log = (TrainingLog) msgs.get(i);
                                boolean need = AppUtils.shouldRefresh(log.getStartedAt(),
                                        lastTime, messageTime);
                                log.setCompleted(!need);
                                lastTime = log.getStartedAt();
                                if (need)
                                    messageTime = lastTime;
                                log.setRestSeconds(1);
                                // Each row is added on the main thread. sendEmptyMessage(5) is
                                // queued after all these posts, so the refresh sees every new row.
                                handler.post(() -> checkList.add(log));
                                friendMessageDao.markAsRead(-1, log.getPlanId(), -1);
                            }
                            handler.sendEmptyMessage(5);

                            // The fetched messages are now read; lower the unread counter.
                            int unreadMessageCount = app.getSettings().getState() - msgs.size();
                            if (unreadMessageCount < 0)
                                unreadMessageCount = 0;

                            app.getSettings().setState(unreadMessageCount);
                        }
                        // Snapshots the counter after this loop's own change, so that change isn't
                        // taken as a new rise.
                        lastMessageCount = app.getSettings().getState();
                        idleSeconds = 0;
                    } else {
                        // if the counter hasn't changed for a while, check the server.
                        if (idleSeconds > IDLE_LIMIT_SECONDS) {
                            GetFriendMessagesRequest request = new GetFriendMessagesRequest(app.getUserInfo().getSequence());

                            if (request.getFriendMessages(-1, -1,
                                    friendId, app.getUserInfo().getSequence(), 0, 200) == 0 && request.getTotalResult() > 0) {
                                FriendMessageDao friendMessageDao = new FriendMessageDao(context);
                                friendMessageDao.insertMessages((List) request.getMessages());

                                //recalculate unreadMessageCount
                                int unreadMessageCount = app.getSettings().getState() + request.getMessages().size();
                                app.getSettings().setState(unreadMessageCount);

                                if (strangerFlag) {
                                    // add to local stranger database.
                                    UserListStore strangerDao = new UserListStore(context);
                                    if (!strangerDao.hasUser(friendId)) {
                                        strangerDao.insertUser(
                                                friendId, friendName, friendSex, 0, null, friendHeadUrl, 0L, 0);
                                    }
                                    strangerFlag = false;
                                }
                                handler.sendEmptyMessage(5);
                            }
                            // Reset even when the request fails, so the next server attempt comes
                            // after another full idle period.
                            idleSeconds = 0;
                        }
                    }
                }
                // A pause leaves 2 here, which becomes 0 so onResume can start a new thread. A
                // resume that came after the loop ended leaves 1, so polling restarts.
                synchronized (FriendMessageActivity.this) {
                    if (pollState == 2)
                        pollState = 0;
                    else if (pollState == 1)
                        startPolling();
                }
            }
        }.start();
    }
}

/*
 * Runs a chat screen for one survivor record: onCreate builds the views, and initViews reads the
 * intent extras and starts a worker thread that fetches the survivor. Each network call runs on
 * its own short thread and reports back through handler, so handleMessage on the main thread is
 * the only place that fills the shared messages list and refreshes the adapter. Once the survivor
 * loads, the handler fetches the newest page of history, starts a one-second polling loop and
 * reports the user as online. pollState is shared by the polling thread, onPause and onResume,
 * which together pause, resume or restart the loop. An inner adapter draws each message as a
 * center, right or left cell.
 */
package com.sollelia.activitys.survivor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.IdCache;

import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.survivor.view.MessageCenterCellView;
import com.sollelia.activitys.survivor.view.MessageLeftCellView;
import com.sollelia.activitys.survivor.view.MessageRightCellView;
import com.sollelia.model.ArticleDraft;
import com.sollelia.model.InvoiceLine;
import com.sollelia.view.message.SKMessageBaseLayout;
import com.sollelia.view.message.SKMessageListView;
import com.sollelia.view.message.SKMessageToolbarView;

import app.db.RemarkUserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import survivor.AddSurvivorMessageRequest;
import survivor.AddSurvivorOnlineUserRequest;
import survivor.DeleteSurvivorMessageRequest;
import survivor.DeleteSurvivorOnlineUserRequest;
import survivor.GetSurvivorMessageRequest;
import survivor.GetSurvivorRequest;

/**
 * Gets pull-down callbacks from the message list and handler messages from worker threads;
 * handleMessage runs on the thread that built handler in onCreate.
 */
public class SurvivorMessageActivity extends baseActivityWithTitlebar implements SKMessageListView.OnLoadMoreDataListener, Handler.Callback {
    /**
     * Built in onCreate before initViews, because initViews starts a worker thread that posts to
     * it; every result reaches the UI through this handler.
     */
    Handler handler;

    SKMessageListView messageListView;
    SKMessageToolbarView toolbarView;
    SKMessageBaseLayout messageBaseLayout;

    /**
     * Comes from the "survivorid" extra, where 0 means unknown; in that case handleMessage fills
     * it in from the loaded info.
     */
    int survivorId;
    int survivorDayNumber;
    int survivorStatus;
    /**
     * Stays null until loadSurvivorInfo succeeds; sendMessage, the title, the info menu item,
     * onPause, onResume and onActivityResult all check it or depend on it.
     */
    InvoiceLine survivorInfo;

    /**
     * Ordered oldest to newest. Older pages are inserted at the front and polled or sent messages
     * are appended at the end. Worker threads fill olderMessages, and new messages travel in the
     * handler message; the handler message is what hands them to the main thread.
     */
    List messages;
    /**
     * Written by the loadOlderMessages worker and read by the WHAT_OLDER_LOADED branch, which sets
     * it back to null after a non-empty page.
     */
    List olderMessages;

    // request of activities
    final int REQUEST_SETTINGS = 4;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_SETTINGS.
     */
    final int REQUEST_LOGIN = 5;
    final int REQUEST_MEMBER = 6;

    // handler messages
    final int WHAT_NEW_MESSAGES = 0;
    /**
     * sendMessage maps the server's result codes onto these what values, and handleMessage turns
     * each one into a toast or a list update.
     */
    final int WHAT_NO_NEW_MESSAGES = 1;
    final int WHAT_SEND_FAILED = 2;
    final int WHAT_SEND_BLOCKED = 3;
    final int WHAT_SEND_NOT_ALLOWED = 4;
    final int WHAT_SEND_SENSITIVE = 5;
    final int WHAT_SEND_LIMIT = 6;
    
    /**
     * The poll loop posts WHAT_MORE_POLLED with the fetched list as obj; the older-page and
     * survivor results carry no obj and pass data through fields.
     */
    final int WHAT_MORE_POLLED = 10;
    final int WHAT_OLDER_LOADED = 20;
    final int WHAT_OLDER_FAILED = 21;

    final int WHAT_SURVIVOR_LOADED = 30;
    final int WHAT_SURVIVOR_NOT_FOUND = 31;
    final int WHAT_SURVIVOR_LOAD_FAILED = 32;

    // types of chat messages
    final int TYPE_CENTER = 0;
    /**
     * These serve as BaseAdapter view types, so they must stay inside 0..getViewTypeCount()-1,
     * which is 0..2.
     */
    final int TYPE_RIGHT = 1;
    final int TYPE_LEFT = 2;

    // polling
    final int STATE_RUNNING = 1;    // start or back from pause
    /**
     * Counts one-second ticks: a poll fires when the count passes 15, so on the 16th tick, then
     * resets to 0. sendMessage also resets it, which pushes the next routine poll about 16 seconds
     * away.
     */
    int pollRetries;
    /**
     * Moves as follows: onResume turns 0 into a new thread, onPause turns 1 into 2, onResume turns
     * 2 back into 1, and the loop's exit turns 2 into 0.
     */
    int pollState = 0;  // 0: idle, 1: running, 2: paused
    final int MAX_POLL_RETRIES = 15;


    /**
     * Checks run in order and stop at the first failure: locked account, then no contact (opens
     * login), then a meme from a user without a valid flag (opens the member page). The content is
     * not kept, so the user must send it again.
     */
    private boolean checkCanPost(boolean isMeme) {
        if (app.isAccountLocked()) {
            // user is locked
            Toast.makeText(getApplicationContext(), R.string.program_whole_account_locked, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!AppUtils.hasAnyContact(app.getMeasurement())) {
            // go to login page
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginPage.class);
            startActivityForResult(loginIntent, REQUEST_LOGIN);
            return false;
        }
        if (isMeme && !app.getMeasurement().getValid()) {
            // user is not member and try to post memes, go to member page
            Intent memberIntent = new Intent();
            memberIntent.setClass(this, MemberActivity.class);
            startActivityForResult(memberIntent, REQUEST_MEMBER);
            return false;
        }
        return true;
    }

    /**
     * The order matters: messages is created before the adapter because getCount reads it, and the
     * survivor load starts before the title is set.
     */
    private void initViews() {
        // initialize messageBaseLayout
        messageBaseLayout = findViewById(R.id.message_layout);
        // Passes the value stored through getServerName, which onBackgroundChanged below
        // overwrites with the chosen background path.
        messageBaseLayout.init(app.getSettings().getServerName(), ContextCompat.getColor(context, R.color.colorBtnBorderNor), screenWidth, screenHeight,
                true, this);
        messageBaseLayout.setMessageBaseLayoutListener(new SKMessageBaseLayout.MessageBaseLayoutListener() {
            @Override
            public void onLayoutSizeChanged(int keyboardTop, int layoutHeight, int emojiHeight, int moreHeight) {
                toolbarView.onKeyboardStateChanged(moreHeight, layoutHeight);
            }

            @Override
            public void onBackgroundChanged(String bg_path) {
                app.getSettings().setServerName(bg_path);
                // The toolbar divider color depends only on whether a background path is set.
                toolbarView.updateDividerColor(!TextUtils.isEmpty(bg_path));
            }
        });

        // Returning false leaves the long press unconsumed.
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // show select popup
                messageBaseLayout.showSelectPopup(app.getMeasurement().getValid());
                return false;
            }
        });

        // initialize toolbarView
        toolbarView.updateDividerColor(!TextUtils.isEmpty(app.getSettings().getServerName()));
        // onRequestPermissionsResult forwards grant results for request code 1 back to this
        // toolbar.
        toolbarView.bindActivity(this, 1, screenWidth);
        toolbarView.setOnMessageToolbarListener(new SKMessageToolbarView.OnMessageToolbarListener() {
            @Override
            public void onSendText(String text, String at_list) {
                // The input is cleared only when the checks pass, and it is cleared right after
                // the send thread starts, whatever the server answers.
                if (checkCanPost(false)) {
                    sendMessage(text, "", "", at_list);
                    toolbarView.clearInput();
                }
            }

            @Override
            public void onSendMeme(String meme, String text, String at_list) {
                if (checkCanPost(true)) {
                    // A meme is sent together with any typed text and mentions, with the photo
                    // left empty.
                    sendMessage(text, "", meme, at_list);
                    toolbarView.clearInput();
                }
            }

            @Override
            public void onSendPicture(String picture) {
                if (checkCanPost(false)) {
                    // A picture is sent alone; afterwards the panel is collapsed with the animate
                    // flag false.
                    sendMessage("", picture, "", "");
                    toolbarView.switchMode(SKMessageToolbarView.MODE_NONE,
                            false);
                }
            }
        });


        // A touch down on this area closes any open toolbar panel; returning false lets the touch
        // go on to other views.
        findViewById(R.id.clk_hidden).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toolbarView.switchMode(SKMessageToolbarView.MODE_NONE,
                            true);
                }
                return false;
            }
        });

        // A synchronized list, so single calls from the poll and send threads are atomic; the poll
        // thread also locks it to read size and last item together.
        messages = Collections.synchronizedList(new ArrayList());
        messageListView.setAdapter(new SurvivorMessageAdapter());

        // prepare survivor info
        survivorId = getIntent().getIntExtra("survivorid", 0);
        survivorDayNumber = getIntent().getIntExtra("survivordaynumber", -1);
        survivorStatus = getIntent().getIntExtra("survivorstatus", -1);
        // With neither an id nor a day number, no menu is added, no load starts and the title is
        // left unset.
        if (survivorId == 0 && survivorDayNumber < 0) {
            return;
        }
        toolbar.inflateMenu(R.menu.menu_survivor_chat);
        // Stays disabled until WHAT_SURVIVOR_LOADED, since the click handler below reads
        // survivorInfo fields.
        toolbar.getMenu().findItem(R.id.survivorinfo).setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.survivorinfo) {
                    // Hands the loaded fields to the settings screen under these extra keys;
                    // onActivityResult reads "failreason" back.
                    Intent intent = new Intent();
                    intent.putExtra("title", toolbar.getTitle());
                    intent.putExtra("survivorid", survivorInfo.getLineNumber());
                    intent.putExtra("totalqty", survivorInfo.getQuantity());
                    intent.putExtra("curqty", survivorInfo.getDiscount());
                    intent.putExtra("survivordaynumber", survivorInfo.getUnitPrice());
                    intent.putExtra("survivordate", survivorInfo.getDescription());
                    intent.putExtra("survivorstatus", survivorInfo.getTaxAmount());
                    intent.putExtra("userstatus", survivorInfo.getLineTotal());
                    intent.putExtra("failreason", survivorInfo.getUnit());
                    intent.setClass(context, SurvivorSettingActivity.class);
                    startActivityForResult(intent, REQUEST_SETTINGS);
                }
                return false;
            }
        });
        loadSurvivorInfo();

        // mention the user passed in, if any
        if (getIntent().getIntExtra("atuserid", 0) > 0 && !TextUtils.isEmpty(getIntent().getStringExtra("atusername"))) {
            toolbarView.addMention(getIntent().getIntExtra("atuserid", 0), getIntent().getStringExtra("atusername"));
        }
        // survivorInfo is still null here, so this sets only the mine-or-group title.
        updateTitle();
    }

    /**
     * Before loading, the title says only whether survivorId matches getScale; after loading, it
     * adds month, day and getDiscount from survivorInfo.
     */
    private void updateTitle() {
        if (survivorInfo == null) {
            if (survivorId > 0 && survivorId == app.getMeasurement().getScale()) {
                toolbar.setTitle(R.string.title_activity_survivor_mine);
            } else {
                toolbar.setTitle(R.string.title_activity_survivor_group);
            }
            return;  // nothing to do
        }

        // update title by survivor date and qty
        int month = Integer.parseInt(survivorInfo.getDescription().substring(5, 7));  // 01 ~ 12
        int day = Integer.parseInt(survivorInfo.getDescription().substring(8, 10));  // 01 ~ 31
        if (survivorId == app.getMeasurement().getScale()) {
            toolbar.setTitle(String.format(getString(R.string.title_activity_survivor_chat), month, day, survivorInfo.getDiscount()));
            // Runs only when the survivor is the user's own (id equals getScale), so the panel
            // menu is rebuilt.
            getWindow().invalidatePanelMenu(0);
        } else {
            toolbar.setTitle(String.format(getString(R.string.title_activity_survivor_chat_group), month, day, survivorInfo.getDiscount()));
        }
    }

    /**
     * Sends on a worker thread and passes the getCreatedAt of the newest message, so a successful
     * reply can carry the messages after it and go straight to the append path.
     */
    private void sendMessage(String message, String photo, String meme, String atList) {
        if (survivorInfo == null) {
            Toast.makeText(getApplicationContext(), R.string.program_data_incorrect, Toast.LENGTH_SHORT).show();
            return;
        }
        updateProgressBarMargin();
        // A send restarts the 16-tick count, so a routine poll does not follow right after the
        // reply.
        pollRetries = 0;  // restart polling
        new Thread() {
            public void run() {
                long lastId = 0;
                if (messages.size() > 0) {
                    // Read on the worker thread; an empty list sends 0.
                    lastId = ((ArticleDraft) messages.get(messages.size() - 1)).getCreatedAt();
                }
                AddSurvivorMessageRequest request = new AddSurvivorMessageRequest();
                int result = request.addSurvivorMessage(app.getMeasurement().getName(), app.getSessionId(),
                        survivorId, atList, message, photo, meme, lastId);
                Message msg = Message.obtain();
                // obj starts as the server error text, which the sensitive-content toast shows; on
                // success with messages it is replaced by the message list.
                msg.obj = request.getErrorMessage();
                // Result 0 with messages gives NEW_MESSAGES, and 0 with none gives
                // NO_NEW_MESSAGES; 2, 4, 5, 6 and 9 map to failed, not allowed, sensitive, blocked
                // and limit; any other code falls back to NO_NEW_MESSAGES.
                if (result == 0) {
                    if (request.getCount() > 0) {
                        msg.obj = request.getMessages();
                        msg.what = WHAT_NEW_MESSAGES;
                    } else {
                        msg.what = WHAT_NO_NEW_MESSAGES;
                    }
                } else if (result == 2) {
                    msg.what = WHAT_SEND_FAILED;
                } else if (result == 4) {
                    msg.what = WHAT_SEND_NOT_ALLOWED;
                } else if (result == 5) {
                    msg.what = WHAT_SEND_SENSITIVE;
                } else if (result == 6) {
                    msg.what = WHAT_SEND_BLOCKED;
                } else if (result == 9) {
                    msg.what = WHAT_SEND_LIMIT;
                } else {
                    msg.what = WHAT_NO_NEW_MESSAGES;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Asks for up to 30 messages before the oldest one held, passing beforeId -1 when the list is
     * empty. The handler treats a full page of 30 as a sign that more may exist.
     */
    private void loadOlderMessages() {
        updateProgressBarMargin();
        new Thread() {
            public void run() {
                GetSurvivorMessageRequest request = new GetSurvivorMessageRequest();
                long beforeId = -1, afterId = -1;
                if (messages != null && messages.size() > 0) {
                    beforeId = ((ArticleDraft) messages.get(0)).getCreatedAt();
                }
                int res = request.getSurvivorMessage(survivorId, -1, -1, afterId, beforeId, 30);
                if (res == 0) {
                    if (request.getResult() > 0 && request.getMessages() != null) {
                        // A zero result or a null list becomes an empty list, so the handler can
                        // always call size().
                        olderMessages = request.getMessages();
                    } else {
                        olderMessages = new ArrayList();
                    }
                    handler.sendEmptyMessage(WHAT_OLDER_LOADED);
                } else {
                    handler.sendEmptyMessage(WHAT_OLDER_FAILED);
                }
            }
        }.start();
    }

    /**
     * Loads the survivor record and then, through WHAT_SURVIVOR_LOADED, the messages.
     * showLoading's dialog is closed by dismissProgress for any of the three survivor results.
     */
    private void loadSurvivorInfo() {
        // prepare survivor info first, then load older messages
        showLoading();
        new Thread() {
            public void run() {
                GetSurvivorRequest request = new GetSurvivorRequest();
                int res;
                if (survivorId > 0) {
                    // With an id, the neighbours serve as bounds, e.g. id 42 passes 41 and 43;
                    // without one, the lookup uses day number and status. Both ask for one row.
                    res = request.getSurvivor(survivorId - 1, survivorId + 1, -1, -1, app.getMeasurement().getSequence(), 1);
                } else {
                    res = request.getSurvivor(-1, -1, survivorDayNumber, survivorStatus, app.getMeasurement().getSequence(), 1);
                }
                if (res == 0) {
                    // Succeeds only when exactly one survivor comes back; zero or several count as
                    // not found.
                    if (request.getTotalResult() == 1 && request.getSurvivors() != null && request.getSurvivors().size() == 1) {
                        if (request.getUserSurvivorId() != app.getMeasurement().getScale()) {
                            // Stores the server's getUserSurvivorId through setScale, which the
                            // title and the own-survivor checks compare against.
                            app.getMeasurement().setScale(request.getUserSurvivorId());
                        }
                        // Assigned on the worker before the message is posted, so handleMessage
                        // sees it set.
                        survivorInfo = (InvoiceLine) request.getSurvivors().get(0);
                        handler.sendEmptyMessage(WHAT_SURVIVOR_LOADED);
                    } else {
                        // no such survivor
                        handler.sendEmptyMessage(WHAT_SURVIVOR_NOT_FOUND);
                    }
                } else {
                    handler.sendEmptyMessage(WHAT_SURVIVOR_LOAD_FAILED);
                }
            }
        }.start();
    }

    /**
     * Fire-and-forget; the request result is ignored.
     */
    private void reportPaused() {
        new Thread() {
            public void run() {
                DeleteSurvivorOnlineUserRequest req = new DeleteSurvivorOnlineUserRequest();
                req.deleteSurvivorOnlineUser(0);
            }
        }.start();
    }

    /**
     * Reads survivorInfo on the worker; both callers run it only after the survivor has loaded.
     */
    private void markSurvivorRead() {
        new Thread() {
            public void run() {
                AddSurvivorOnlineUserRequest req = new AddSurvivorOnlineUserRequest();
                req.addSurvivorOnlineUser(survivorInfo.getLineNumber());
            }
        }.start();
    }

    /**
     * Each pass sleeps one second. When triggered, it fetches up to 200 messages after the newest
     * one held and posts them only if the result count is positive. The loop ends once pollState
     * leaves STATE_RUNNING.
     */
    private void startPolling() {
        new Thread() {
            public void run() {
                pollRetries = 0;
                pollState = STATE_RUNNING;
                while (pollState == STATE_RUNNING) {
                    long beforeId = -1, afterId = -1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Fires either after 16 ticks or when setMessagePending(true) was set
                    // elsewhere; the flag is cleared before the fetch, so a new flag set during it
                    // triggers the next tick.
                    if (++pollRetries > MAX_POLL_RETRIES || app.isMessagePending()) {
                        // polling triggered
                        app.setMessagePending(false);

                        // load new message
                        synchronized (messages) {
                            if (messages.size() > 0) {
                                afterId = ((ArticleDraft) messages.get(messages.size() - 1)).getCreatedAt();
                            }
                        }
                        GetSurvivorMessageRequest request = new GetSurvivorMessageRequest();
                        int res = request.getSurvivorMessage(survivorId, -1, -1, afterId, beforeId, 200);
                        if (res == 0 && request.getResult() > 0) {
                            handler.sendMessage(handler.obtainMessage(WHAT_MORE_POLLED, request.getMessages()));
                        }
                        // Resets after every attempt, whether or not it fetched anything.
                        pollRetries = 0;
                    }
                }
                // If onResume has already set the state back to running, the state is left alone
                // and polling keeps going in a new loop instead of ending.
                synchronized (SurvivorMessageActivity.this) {
                    if (pollState == 2) {
                        pollState = 0;  // not running, but just pause
                    } else if (pollState == STATE_RUNNING) {
                        startPolling();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onScrollPosition(int position) {
    }

    @Override
    public void onLoadMoreBottom() {
    }

    @Override
    public void onLoadMoreTop() {  // pull down to load more chat messages
        loadOlderMessages();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WHAT_SURVIVOR_LOADED) {
            // Opened by day number, so the id becomes known only now.
            if (survivorId == 0) {
                survivorId = survivorInfo.getLineNumber();
            }

            updateTitle();
            toolbar.getMenu().findItem(R.id.survivorinfo).setEnabled(true);

            // prepare messages
            loadOlderMessages();

            // start polling
            if (pollState == 0) {
                startPolling();
            }

            markSurvivorRead();
        } else if (msg.what == WHAT_SURVIVOR_NOT_FOUND) {
            // Back to 0, so a later updateTitle shows the group title.
            survivorId = 0;
            // Toasts are skipped while paused, but the progress still closes below.
            if (!paused) {
                Toast.makeText(getApplicationContext(), R.string.program_no_data, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == WHAT_SURVIVOR_LOAD_FAILED) {
            if (!paused) {
                Toast.makeText(getApplicationContext(), R.string.program_network_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == WHAT_OLDER_LOADED) {
            // got more messages
            messageListView.setHasMoreTopData(olderMessages.size() >= 30);
            if (olderMessages.size() > 0) {
                RemarkUserDao remarkDao = new RemarkUserDao(context);
                // number of messages that are kept, counting down for each skipped one
                int validCount = olderMessages.size();
                // Carry the previous kept message's time and the time of the last refresh point
                // through the page, in display order.
                long publishedAt = 0, refreshedAt = 0;
                for (int i = olderMessages.size(); i > 0; i--) {
                    ArticleDraft am = ((ArticleDraft) (olderMessages.get(i - 1)));
                    // Messages whose getSortIndex is in IdCache are dropped. Others not matching
                    // the current getSequence get a stored remark from RemarkUserDao as thumbnail,
                    // or getHeadline when no remark exists.
                    if (IdCache.containsId(context, am.getSortIndex())) {
                        validCount--;
                        continue;
                    } else if (am.getSortIndex() != app.getMeasurement().getSequence()) {
                        String remark = remarkDao.findUserName(am.getSortIndex());
                        if (TextUtils.isEmpty(remark)) {
                            am.setThumbnail(am.getHeadline());
                        } else {
                            am.setThumbnail(remark);
                        }
                    }
                    // validCount - i is 0 only until the first message is kept, so only that
                    // message takes this branch.
                    if (i == validCount) {
                        // first kept message
                        am.setPublished(false);
                        publishedAt = am.getPublishedAt();
                        refreshedAt = publishedAt;
                    } else {
                        boolean needRefresh = AppUtils.shouldRefresh(am.getPublishedAt(), publishedAt, refreshedAt);
                        am.setPublished(!needRefresh);

                        publishedAt = am.getPublishedAt();
                        if (needRefresh) {
                            refreshedAt = publishedAt;
                        }
                    }
                    messages.add(validCount - i, am);
                }
                ((SurvivorMessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                // The old first message now sits at index validCount, so the list keeps showing
                // what the user was looking at.
                messageListView.setSelection(validCount);
                // Only when messages existed before this page: scrolls 50dp down from that message
                // to move past the loading panel.
                if (messages.size() > validCount) {
                    // still have more after scrolling, make sure to scroll out of loading panel
                    messageListView.smoothScrollToPositionFromTop(validCount,
                            AppUtils.dpToPx(context, 50.0F));
                }
                olderMessages = null;
            }
            messageListView.finishTopLoading();
        } else if (msg.what == WHAT_OLDER_FAILED) {
            messageListView.finishTopLoading();
        } else if (msg.what == WHAT_MORE_POLLED || msg.what == WHAT_NEW_MESSAGES) {
            int i;
            List newMessages = (List) msg.obj;
            long publishedAt = 0, refreshedAt = 0;
            // Scans from the newest message: publishedAt becomes its time, and refreshedAt the
            // time of the newest message marked false. An empty list leaves both at 0.
            for (i = messages.size() - 1; i >= 0; i--) {
                ArticleDraft am = (ArticleDraft) messages.get(i);
                if (publishedAt == 0) publishedAt = am.getPublishedAt();
                if (!am.isPublished()) {
                    refreshedAt = am.getPublishedAt();
                    break;
                }
            }
            RemarkUserDao remarkDao = new RemarkUserDao(context);
            // The last element is appended first, so the received list is reversed as it joins the
            // end; dropped senders and remarks are handled as in the older-page path.
            for (i = newMessages.size() - 1; i >= 0; i--) {
                ArticleDraft am = ((ArticleDraft) (newMessages.get(i)));
                if (IdCache.containsId(context, am.getSortIndex())) {
                    continue;
                } else if (am.getSortIndex() != app.getMeasurement().getSequence()) {
                    String remark = remarkDao.findUserName(am.getSortIndex());
                    if (TextUtils.isEmpty(remark)) {
                        am.setThumbnail(am.getHeadline());
                    } else {
                        am.setThumbnail(remark);
                    }
                }
                // Continues the same refresh chain that the scan above picked up from the existing
                // tail.
                boolean needRefresh = AppUtils.shouldRefresh(am.getPublishedAt(), publishedAt, refreshedAt);
                am.setPublished(!needRefresh);
                publishedAt = am.getPublishedAt();
                if (needRefresh) {
                    refreshedAt = publishedAt;
                }

                messages.add(am);
            }

            ((SurvivorMessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();

            if (!paused) {
                // Scrolls only when the view is near the bottom: e.g. 50 messages after appending,
                // and last visible 43 > 42, scrolls to the end; otherwise a toast tells the user.
                if (messageListView.getLastVisiblePosition() > messages.size() - 8) {
                    messageListView.smoothScrollToPosition(messages.size());
                } else {
                    // the message list is not on bottom, notify the user
                    if (msg.what == WHAT_NEW_MESSAGES) {
                        Toast.makeText(getApplicationContext(), R.string.program_msg_post_successfully, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.program_new_message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (msg.what == WHAT_NO_NEW_MESSAGES) {
            // Shown both when a send succeeded with nothing newer and for unknown result codes.
            Toast.makeText(getApplicationContext(), R.string.program_msg_post_failed, Toast.LENGTH_SHORT).show();
        } else if (msg.what == WHAT_SEND_BLOCKED || msg.what == WHAT_SEND_FAILED) {
            // Both codes show the locked toast, but only WHAT_SEND_FAILED sets the app lock, which
            // makes checkCanPost refuse later sends.
            Toast.makeText(getApplicationContext(), R.string.program_whole_account_locked, Toast.LENGTH_SHORT).show();
            if (msg.what == WHAT_SEND_FAILED) app.setAccountLocked(true);
        } else if (msg.what == WHAT_SEND_NOT_ALLOWED) {
            Toast.makeText(getApplicationContext(), R.string.program_user_add_survivor_failed, Toast.LENGTH_SHORT).show();
        } else if (msg.what == WHAT_SEND_SENSITIVE) {
            // msg.obj holds the request's error text, set before the result mapping in
            // sendMessage.
            String errorTip = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(errorTip)) {
                Toast.makeText(getApplicationContext(), errorTip, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.program_msg_post_sensitive, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == WHAT_SEND_LIMIT) {
            Toast.makeText(getApplicationContext(), R.string.program_msg_post_limited, Toast.LENGTH_SHORT).show();
        }
        if (msg.what == WHAT_SURVIVOR_LOADED || msg.what == WHAT_SURVIVOR_LOAD_FAILED || msg.what == WHAT_SURVIVOR_NOT_FOUND) {
            dismissProgress();
        } else {
            hideProgressBar();
        }
        return false;
    }

    /**
     * Reads messages directly by position. getItem returns null and getItemId returns 0, so
     * callers must use messages, not the adapter, to get items.
     */
    class SurvivorMessageAdapter extends BaseAdapter {

        /**
         * Computed once at construction from getCategory and passed to every right cell.
         */
        String avatarKey;

        public SurvivorMessageAdapter() {
            avatarKey = FileUtils.getFilePath(context, 0,
                    app.getMeasurement().getCategory());
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of TYPE_ values.
            return 3;
        }

        public int getCount() {
            return messages.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Priority 1 wins over the sender check; otherwise a getSortIndex equal to the current
            // getSequence gives the right side, and anything else the left.
            ArticleDraft msg = (ArticleDraft) messages.get(position);
            if (msg.getPriority() == 1) {
                return TYPE_CENTER;
            } else if (msg.getSortIndex() == app.getMeasurement().getSequence()) {
                return TYPE_RIGHT;
            }
            return TYPE_LEFT;
        }

        /**
         * Works out the type the same way as getItemViewType. Because the list recycles a view
         * only into a slot of the same type, the casts on convertView hold.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;

            ArticleDraft msg = (ArticleDraft) messages.get(position);
            int msgType = TYPE_LEFT;
            if (msg.getPriority() == 1) {
                msgType = TYPE_CENTER;
            } else if (msg.getSortIndex() == app.getMeasurement().getSequence()) {
                msgType = TYPE_RIGHT;
            }
            if (convertView == null) {
                // the first time, create the layout
                switch (msgType) {
                    case TYPE_CENTER:
                        row = new MessageCenterCellView(context, screenWidth);
                        break;
                    case TYPE_RIGHT:
                        row = new MessageRightCellView(context, screenWidth);
                        ((MessageRightCellView) row).setOnMessageRightCellClickedListener(rightCellClickListener);
                        break;
                    case TYPE_LEFT:
                    default:
                        row = new MessageLeftCellView(context, screenWidth);
                        ((MessageLeftCellView) row).setOnMessageLeftCellClickedListener(leftCellClickListener);
                        break;
                }
            } else row = convertView;

            switch (msgType) {
                case TYPE_CENTER:
                    ((MessageCenterCellView) row).setData(msg);
                    break;
                case TYPE_RIGHT:
                    ((MessageRightCellView) row).bind(msg, avatarKey,
                            app.getState().getStepCount());
                    break;
                case TYPE_LEFT:
                default:
                    ((MessageLeftCellView) row).setData(msg);
                    break;
            }
            return row;
        }

        @Override
        public void notifyDataSetChanged() {
            // Only calls super; the screen calls it after each change to messages.
            super.notifyDataSetChanged();
        }

    }


    private MessageLeftCellView.OnMessageLeftCellClickedListener leftCellClickListener = new MessageLeftCellView.OnMessageLeftCellClickedListener() {

        @Override
        public void onAvatarLongClicked(int userId, String userName, long messageId) {
            // Long-pressing another user's avatar adds them as a mention in the input.
            toolbarView.addMention(userId, userName);
        }
    };

    private MessageRightCellView.OnMessageRightCellClickedListener rightCellClickListener = new MessageRightCellView.OnMessageRightCellClickedListener() {

        @Override
        public void onCellClicked(long messageId) {
            // delete own message
            for (int i = messages.size() - 1; i >= 0; i--) {
                ArticleDraft msg = (ArticleDraft) messages.get(i);
                if (msg.getCreatedAt() == messageId) {
                    if (msg.getSortIndex() != app.getMeasurement().getSequence()) break;
                    // Removes the message locally and refreshes first; the server request then
                    // runs unchecked, so the row is not restored if it fails.
                    messages.remove(i);
                    ((SurvivorMessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                    new Thread() {
                        public void run() {
                            DeleteSurvivorMessageRequest request = new DeleteSurvivorMessageRequest();
                            request.deleteSurvivorMessage(messageId);
                        }
                    }.start();
                    break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // if it is running, but stopped by onPause, switch to temporarily paused
        if (pollState == STATE_RUNNING) pollState = 2;
        // The server is told only once a survivor has loaded.
        if (survivorInfo != null) {
            reportPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is resumed until the survivor has loaded; WHAT_SURVIVOR_LOADED starts polling
        // for the first time instead.
        if (survivorInfo != null) {
            if (messages != null && messages.size() > 0) {
                ((SurvivorMessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
            }
            // Locks the same monitor as the loop's exit check. If the loop is still running,
            // setting 1 keeps it going; if it has just exited, its check sees 1 and starts a new
            // thread.
            synchronized (this) {
                if (pollState == 0) {
                    // polling - first time
                    startPolling();
                } else if (pollState == 2) {
                    // polling - back from pause
                    pollState = STATE_RUNNING;
                }
            }
            // Reports the user online again on every resume after loading.
            markSurvivorRead();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SETTINGS && survivorInfo != null) {
                // Applies only when getLineTotal is 0 and getTaxAmount is not 2: it stores 1 and
                // the returned reason and lowers getDiscount by one, e.g. 10 to 9, which the title
                // then shows.
                if (survivorInfo.getLineTotal() == 0 && survivorInfo.getTaxAmount() != 2) {
                    survivorInfo.setLineTotal(1);
                    survivorInfo.setUnit(data.getStringExtra("failreason"));
                    survivorInfo.setDiscount(survivorInfo.getDiscount() - 1);  // just fail one more guy
                    updateTitle();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(2);
        // Layout first, because the views found below and in initViews come from it.
        setContentView(R.layout.activity_survivor_chat);
        View messageBaseLayout = findViewById(R.id.message_layout);
        // Turns the bottom system inset into bottom padding and consumes the insets, so the input
        // stays above the system bar.
        messageBaseLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(0,0,0,insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });


        handler = new Handler(this);
        messageListView = (SKMessageListView) findViewById(R.id.listview);
        messageListView.setOnLoadMoreDataListener(this);
        // Keeps the scroll offset when the list resizes, e.g. when the keyboard opens.
        messageListView.setScrollTypeWhenSizeChanged(SKMessageListView.SCROLL_KEEP_OFFSET);

        toolbarView = (SKMessageToolbarView) findViewById(R.id.messageToolbarView);

        // Runs last, after handler, messageListView and toolbarView are set, since it uses all
        // three.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is forwarded to the toolbar; other codes are handled only by super.
        if (requestCode == 1) {
            toolbarView.onPermissionsResult(grantResults);
        }
    }
}

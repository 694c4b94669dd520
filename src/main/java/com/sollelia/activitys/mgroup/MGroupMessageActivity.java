/*
 * Runs a group chat screen. It loads the first page of history, polls the server for new messages
 * once a group id is known, and lets the user write text with mentions, emoji or memes, attach one
 * image, reply to a message and delete their own messages. LoadMessagesTask fetches older pages
 * and adopts chatId from its first reply. A background poll, started from onResume or that first
 * load, and SendMessageTask both move the shared oldestMessageId cursor under requestLock.
 * Returned lists pass through resolveMessages, which fills nicknames and time-header flags before
 * they join the messages list that MessageAdapter renders. Sends copy a separate set of staging
 * fields into the task when it is created, so resetInput can clear the input right away.
 */
package com.sollelia.activitys.mgroup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.IdCache;
import util.ImageUtils;
import util.PermissionUtils;
import util.ReminderScheduler;

import app.db.RemarkUserDao;
import app.groupmsg.AddMgroupMessageRequest;
import app.groupmsg.AddOnlineMessageRequest;
import app.groupmsg.DeleteMgroupMessageRequest;
import app.groupmsg.DeleteOnlineMessageRequest;
import app.groupmsg.GetMgroupMessageRequest;

import engine.ImageLoaderEngine;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.mgroup.view.MessageLeftCellView;
import com.sollelia.activitys.mgroup.view.MessageRightCellView;
import com.sollelia.model.AccountDetails;
import com.sollelia.view.emotion.SKImeEmojiView;
import com.sollelia.view.emotion.SKImeMemeView;
import com.sollelia.view.message.SKMessageBaseLayout;
import com.sollelia.view.message.SKMessageListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊消息页
 */
public class MGroupMessageActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    /**
     * True while the soft keyboard is believed open. It is set from layout height changes in
     * onLayoutSizeChanged and flipped by each toggleSoftInput call in resetInput and switchPanel,
     * because toggling needs to know the current state.
     */
    boolean imeVisible = false;
    /**
     * Full layout height, taken from the old height of the first size change; later heights below
     * it mean the keyboard is showing. It stays 0 until that first change.
     */
    int keyboardHeight = 0;
    final int permissionRequestCode = 1;
    /**
     * Idle means no polling thread. Running means the thread keeps looping. Paused means onPause
     * asked it to stop, but it has not yet checked since.
     */
    final int loopIdleState = 0;
    final int loopRunningState = 1;
    final int loopPausedState = 2;
    int loopState = loopIdleState;
    // Guards loop state changes shared by onResume and the polling thread.
    final Object loopLock = new Object();
    // Serializes the requests that read and move oldestMessageId.
    final Object requestLock = new Object();
    /**
     * Seconds counted by the poll loop since its last request; the loop fetches once this passes
     * maxRetryCount. Example: after a reset, ticks 1 to 15 do nothing and tick 16 fetches, about
     * 16 seconds later, unless a pending refresh comes first.
     */
    int retryCount;
    final int maxRetryCount = 15;

    // 当前群聊和消息上下文
    int chatId;
    /**
     * Group id given in the intent along with a reply target; while chatId is still 0,
     * LoadMessagesTask rejects a returned group with a different id. chatId stays 0 until the
     * first load returns a group, and sending, polling and joining all need it above 0.
     */
    int mgroupId;
    /**
     * Path of the image attached to the next send; empty means none. updateImgLayout empties it
     * when the file is missing or empty.
     */
    String imgPath;
    /**
     * Cursors taken from the createdAt of returned messages. oldestMessageId is passed by polls
     * and sends and moved to the last item each returns; newestMessageId is passed by history
     * loads and moved to the last item of each page. Each side seeds the other only while it is
     * still 0 or below.
     */
    long oldestMessageId;
    long newestMessageId;
    String queryKeyword;
    /**
     * Reply target shown in the input bar through the hint and the visible edit strip;
     * resetInput(true) clears it.
     */
    long replyMessageId;
    int replyUserId;
    /**
     * Staging copies read by SendMessageTask at construction, kept apart from the input fields so
     * resetInput right after starting a send leaves them intact; the task's onPostExecute clears
     * them.
     */
    long sendReplyMessageId;
    int sendReplyUserId;
    List<AccountDetails> messages;
    SparseArray mentionInfos;
    String triggeredUIds;
    /**
     * Staging for the send: text after AppUtils.maskBlockedWords, then, on the next line, the
     * image path; triggeredUIds above holds the comma-joined ids from collectMentionIds.
     */
    String encryptText;
    String localImgPath;

    // 输入区和工具栏交互控件
    SKMessageBaseLayout messageBaseLayout;
    SKMessageListView messageListView;
    LinearLayout flBottom;
    RelativeLayout inputLayout;
    RelativeLayout imgLayout;
    ImageView imgView;
    RelativeLayout editLayout;
    Button emojiButton;
    Button memeButton;
    Button selectButton;
    EditText txtEdit;
    SKImeEmojiView emojiView;
    SKImeMemeView memeView;

    // 群消息卡片交互回调
    private final MessageLeftCellView.MessageClickListener leftCellListener = new MessageLeftCellView.MessageClickListener() {

        @Override
        public void onUserClick(int userId, String userName, long reply) {
            // Tapping another user's message makes it the reply target; setReplyContext ignores a
            // repeat tap on the message already chosen.
            setReplyContext(reply, userId, userName);
        }

        @Override
        public void onMessageLongClick(int userId, String userName, long reply) {
            // 将当前群成员转换为 @群成员 并插入输入框
            if (mentionInfos == null) {
                mentionInfos = new SparseArray();
            }

            // 存储当前输入框所有 @群成员 的账号 ID
            mentionInfos.put(userId, buildMentionText(userName));

            // Inserted at the cursor, and the same string is stored above so collectMentionIds can
            // later check that the sent text still contains it. Example: long-pressing Ann with
            // the cursor at 0 turns "hi" into "@Ann hi" and maps Ann's id to "@Ann ".
            int selectIndex = txtEdit.getSelectionStart();
            Editable edit = txtEdit.getText();
            edit.insert(selectIndex, buildMentionText(userName));

            // 更新发送按钮
            updateSelectButton();
        }

        // Comment taps are accepted and do nothing here.
        @Override
        public void onCommentClick(long reply) {

        }


    };

    // 自己发出卡片上的回调
    private final MessageRightCellView.MessageRightCellListener rightCellListener = new MessageRightCellView.MessageRightCellListener() {

        @Override
        public void onContentClick(int userId, String userName, long reply) {
            // Tapping the content of one's own message also makes it the reply target.
            setReplyContext(reply, userId, userName);
        }

        @Override
        public void onHeadClick(long reply) {
            // 删除群消息
            int i = messages.size() - 1;
            // Scans from the newest end for the message whose createdAt equals the given id. A
            // match is removed locally and deleted on the server only if its getAge equals
            // app.getMeasurement().getSequence(), the same own-message test MessageAdapter uses. A
            // match owned by someone else ends the method, and no match leaves the list unchanged.
            while (i >= 0) {
                AccountDetails tmp = messages.get(i);
                if (tmp.getCreatedAt() == reply) {
                    // 检查这个消息是不是自己发出的
                    if (tmp.getAge() == app.getMeasurement().getSequence()) {
                        messages.remove(i);
                        ((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                        deleteMessageAsync(reply);
                        break;
                    }
                    return;
                }
                i--;
            }
        }
    };

    private String buildMentionText(String userName) {
        return "@" + userName + " ";
    }

    private void setToolbarBaseMargin(boolean expanded) {
        // Passing true sets a negative bottom margin of Space50, which shifts the bar down by that
        // amount; false restores 0. updateSelectButton chooses which, so the bar sits lower only
        // while nothing is typed, attached or replied to and the keyboard is closed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flBottom.getLayoutParams();
        if (expanded) {
            params.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.Space50) * -1;
        } else {
            params.bottomMargin = 0;
        }

        flBottom.setLayoutParams(params);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUIEvents() {
        messageBaseLayout = (SKMessageBaseLayout) findViewById(R.id.message_base_layout);
        // Passes the saved background path from settings (getProxyHost), a surface colour and the
        // screen size to the layout; onBackgroundChanged writes the same setting back.
        messageBaseLayout.init(app.getSettings().getProxyHost(), ContextCompat.getColor(this.context, R.color.color_surface), this.screenWidth, this.screenHeight, false, this);
        messageBaseLayout.setMessageBaseLayoutListener(new SKMessageBaseLayout.MessageBaseLayoutListener() {
            @Override
            public void onLayoutSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                // The first size change records the height from before the change as the full
                // height. Example: a first change from 1800 to 1100 stores 1800 and marks the
                // keyboard visible, and a later change back to 1800 marks it hidden.
                if (keyboardHeight == 0) {
                    keyboardHeight = oldHeight;
                }

                imeVisible = (height < keyboardHeight);
            }

            @Override
            public void onBackgroundChanged(String path) {
                app.getSettings().setProxyHost(path);

                // An empty path means no custom background, so the input bar gets opaque white;
                // otherwise translucent white lets the background show through. The startup check
                // below applies the same rule.
                if (TextUtils.isEmpty(path)) {
                    inputLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.wechat_white));
                } else {
                    inputLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.wechat_translucent_white));
                }
            }
        });

        // ListView事件处理
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false reports the long press as not consumed after the selection popup
                // is requested.
                messageBaseLayout.showSelectPopup(app.getMeasurement().getValid());
                return false;
            }
        });

        if (!TextUtils.isEmpty(app.getSettings().getProxyHost())) {
            inputLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.wechat_translucent_white));
        }

        //******************************************
        // 输入框UI事件处理
        //******************************************
        txtEdit.setOnTouchListener((v, event) -> {
            // Touching the text box closes both panels without toggling the keyboard (popupIme
            // false). Returning false lets the EditText still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switchPanel(View.GONE, View.GONE, false);
            }

            return false;
        });

        // 监听发送按钮状态
        txtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change re-evaluates the send button and the bottom bar margin.
                updateSelectButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 输入框获取焦点时，取消底部输入条的负边距
        txtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus alone lifts the bar back to margin 0, even before anything is typed.
                    setToolbarBaseMargin(false);
                }
            }
        });

        // 表情符号面板事件处理
        memeView.setOnImeMemeClickedSendListener(new SKImeMemeView.OnMemeSendListener() {
            @Override
            public void onSend(String meme) {
                // Meme sends need an open group, no ban and non-empty text. They carry the meme as
                // queryKeyword, with no image and no reply target, and mentions are collected with
                // owner 0, so no mentioned id is excluded.
                if (canSendMessage()) {
                    String txt = txtEdit.getText().toString();
                    if (txt.length() == 0) {
                        Toast.makeText(MGroupMessageActivity.this.getApplicationContext(), R.string.str_message_should_not_be_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    encryptText = AppUtils.maskBlockedWords(context, txt);
                    triggeredUIds = collectMentionIds(txt, 0);
                    localImgPath = "";
                    sendReplyMessageId = 0;
                    sendReplyUserId = 0;
                    queryKeyword = meme;
                    new SendMessageTask().execute();
                    // Resets the poll counter after a meme send, the same way the send button does
                    // below.
                    retryCount = 0;
                    resetInput(true);
                }
            }
        });

        // 触摸键盘空白处，收起所有事件
        View emptyView1 = findViewById(R.id.flScreenLayouts);
        emptyView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap on empty space always closes panels and keyboard. When there is
                    // neither an image nor text, resetInput(true) also drops the reply target and
                    // mentions; otherwise the whole draft is kept.
                    if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(txtEdit.getText().toString())) {
                        // 键盘收起后，输入框发送弹起
                        resetInput(true);
                    } else {
                        resetInput(false);
                    }
                }

                return false;
            }
        });

        //******************************************
        // 消息列表UI事件处理
        //******************************************
        messageListView.setOnLoadMoreDataListener(new SKMessageListView.OnLoadMoreDataListener() {
            @Override
            public void onScrollPosition(int delta) {

            }

            @Override
            public void onLoadMoreTop() {
                // Reaching the top loads the next history page with the current newestMessageId
                // cursor; the task's onPostExecute calls finishTopLoading to end the loading
                // state.
                updateProgressBarMargin();

                // 当滑到最顶端时加载更早的30条历史消息
                new LoadMessagesTask().execute();
            }

            @Override
            public void onLoadMoreBottom() {

            }
        });

        // 默认收起底部内容
        resetInput(true);

        // 回复人信息
        long postId = getIntent().getLongExtra("replyMessageId", 0);
        // An intent with a reply target also supplies its group. mgroupId is set only here, so
        // without one LoadMessagesTask accepts whatever group the server returns.
        if (postId > 0) {
            mgroupId = getIntent().getIntExtra("mgroupid", 0);
            setReplyContext(postId, getIntent().getIntExtra("replyUserId", 0), getIntent().getStringExtra("replyUserName"));
        }

        // The list and adapter must exist before the first load starts, because the task's
        // onPostExecute calls notifyDataSetChanged on the adapter.
        messages = new ArrayList<>();
        messageListView.setAdapter(new MessageAdapter());

        new LoadMessagesTask().execute();
        showLoading();
    }

    // If onResume switches the state back to running during the sleep, the loop keeps going. A
    // state still set to paused becomes idle, so the next onResume starts a fresh thread.
    private boolean keepLooping() {
        // Checked at the top of each pass, so a pause set during a pass still lets that pass's
        // sleep and request finish before the thread stops.
        synchronized (loopLock) {
            if (loopState == loopRunningState) {
                return true;
            }

            if (loopState == loopPausedState) {
                loopState = loopIdleState;
            }
            return false;
        }
    }

    // 轮询消息获取
    private void startMessageLoop() {
        // onResume calls this while holding loopLock, and this check keeps a second thread from
        // starting while one runs.
        if (loopState == loopRunningState) {
            return;
        }

        loopState = loopRunningState;
        retryCount = 0;

        // Runs on THREAD_POOL_EXECUTOR so the endless loop does not hold the serial executor that
        // LoadMessagesTask and SendMessageTask use through execute().
        AsyncTask<Void, Boolean, Void> task = new AsyncTask<Void, Boolean, Void>() {
            // Handoff from the background pass to onProgressUpdate; the UI thread clears it after
            // appending.
            private List<AccountDetails> outMessages;

            @Override
            protected Void doInBackground(Void... params) {
                while (keepLooping()) {
                    // 每秒检查一次，超过重试次数或有刷新请求时向服务端拉取
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    retryCount = retryCount + 1;
                    if (retryCount > maxRetryCount || app.hasPendingRefresh()) {
                        // 获取用户聊天列表
                        if (chatId > 0) {
                            // The flag and the counter are cleared only when a request is actually
                            // made. A group with no messages yet is polled from 0.
                            app.setPendingRefresh(false);
                            retryCount = 0;

                            GetMgroupMessageRequest request = new GetMgroupMessageRequest();
                            int owner = 0;
                            long lastseen = 0;
                            if (chatId <= 0) {
                                owner = app.getSession().getStepCount();
                                lastseen = ReminderScheduler.getLastTimestamp(app.getSession());
                            }

                            // 获取服务端新的消息
                            synchronized (requestLock) {
                                // A zero return from getMessages means success. A failed or empty
                                // poll leaves both cursors unchanged and publishes nothing.
                                // Holding requestLock keeps a send from reading oldestMessageId
                                // between this request and the cursor update.
                                if (request.getMessages(owner, lastseen, chatId, oldestMessageId, 0, 30, false) == 0) {
                                    if (request.getCount() > 0) {
                                        oldestMessageId = request.getMessagesList().get(request.getMessagesList().size() - 1).getCreatedAt();
                                        if (newestMessageId <= 0) {
                                            newestMessageId = request.getMessagesList().get(0).getCreatedAt();
                                        }

                                        // 名称等附加信息在主线程中填充
                                        outMessages = request.getMessagesList();

                                        // 更新消息列表
                                        publishProgress(true);
                                    }
                                }
                            }
                        }
                    }
                }

                return null;
            }


            @Override
            protected void onProgressUpdate(Boolean... values) {
                super.onProgressUpdate(values);

                // 更新列表内容
                if (outMessages != null && outMessages.size() > 0) {
                    appendMessages(resolveMessages(outMessages, true, true), false);
                    outMessages.clear();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moving focus to the input container takes it from txtEdit. The keyboard is toggled only when
     * imeVisible says it is open, since toggleSoftInput would otherwise open it.
     */
    private void resetInput(boolean resetImage) {
        // 默认收起底部内容
        findViewById(R.id.flMessageLayoutEdit).requestFocus();
        switchPanel(View.GONE, View.GONE, false);
        if (imeVisible) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

            imeVisible = false;
        }

        // With resetImage false the draft text, image, reply target and mentions stay; only panels
        // and keyboard close.
        if (resetImage) {
            imgPath = "";
            updateImgLayout(false);
            txtEdit.setText("");
            txtEdit.setHint(R.string.str_message_ask_here);
            replyMessageId = 0;
            replyUserId = 0;

            if (mentionInfos != null) {
                mentionInfos.clear();
            }
        }
        updateSelectButton();
    }

    /**
     * ems and ms are visibility values for the emoji and meme panels. Each panel and its button
     * background change only when the visibility actually differs. With popupIme the keyboard goes
     * the opposite way: it is hidden when either panel is shown and shown when both are gone.
     */
    private void switchPanel(int ems, int ms, boolean popupIme) {
        // 切换表情面板
        if (ems != emojiView.getVisibility()) {
            emojiView.setVisibility(ems);

            // 更新按钮状态
            if (ems == View.VISIBLE) {
                emojiButton.setBackgroundResource(R.drawable.sk_message_emoji_checked_bg);
            } else {
                emojiButton.setBackgroundResource(R.drawable.sk_message_emoji_bg);
            }
        }

        // 切换子表情面板
        if (ms != memeView.getVisibility()) {
            memeView.setVisibility(ms);

            // 更新按钮信息
            if (ms == View.VISIBLE) {
                memeButton.setBackgroundResource(R.drawable.sk_message_emoji_checked_bg);

                // 更新子面板txt
                memeView.setMemeText(txtEdit.getText().toString());
            } else {
                memeButton.setBackgroundResource(R.drawable.sk_message_meme_bg);
            }
        }

        // 同时切换键盘
        if (popupIme) {
            if (ems == View.VISIBLE || ms == View.VISIBLE) {
                // 面板弹出时，同时收起键盘
                if (imeVisible) {
                    final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

                    imeVisible = false;
                }
            } else {
                // 面板收起时，同时弹出键盘
                if (!imeVisible) {
                    final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

                    imeVisible = true;
                }
            }
        }
    }

    // 预览图片状态设定
    private void updateImgLayout(boolean updateSelectButton) {
        // A path to a missing or empty file is discarded here, so a later send sees no image.
        if (TextUtils.isEmpty(imgPath)) {
            imgLayout.setVisibility(View.GONE);
        } else {
            if (FileUtils.isNonEmptyFile(imgPath)) {
                imgLayout.setVisibility(View.VISIBLE);
                imgView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            } else {
                imgLayout.setVisibility(View.GONE);
                imgPath = "";
            }
        }

        if (updateSelectButton) {
            updateSelectButton();
        }
    }

    // 发送按钮与发送条状态设定
    private void updateSelectButton() {
        // The button is enabled by text of any length or by an image. The strip stays open for a
        // pending reply too. Example: with a reply set and no text, the strip shows but sending is
        // disabled; with only spaces typed, the button is enabled but the send branch refuses the
        // trimmed empty text.
        int count = txtEdit.getText().toString().length();

        // 设置是否允许发送
        selectButton.setEnabled((count > 0) || !TextUtils.isEmpty(imgPath));

        if (count > 0 || !TextUtils.isEmpty(imgPath) || replyMessageId > 0) {
            editLayout.setVisibility(View.VISIBLE);
            setToolbarBaseMargin(false);
        } else {
            editLayout.setVisibility(View.GONE);
            if (!imeVisible) {
                // 收回虚拟键盘将button顶上来
                setToolbarBaseMargin(true);
            }
        }
    }

    // 把新的消息插入面板
    private void appendMessages(List<AccountDetails> newMessages, boolean fromSend) {
        // Null or empty input is ignored. While the screen is showing, it scrolls to the end only
        // if the last visible row is past size - 8 after adding. Example: with 40 items, last
        // visible 35 scrolls (35 > 32), while last visible 20 shows a toast whose wording depends
        // on fromSend.
        if (newMessages != null && newMessages.size() > 0) {
            if (messages == null) {
                messages = newMessages;
            } else {
                messages.addAll(newMessages);
            }
            ((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();

            if (!paused) {
                if (messageListView.getLastVisiblePosition() > messages.size() - 8) {
                    messageListView.smoothScrollToPosition(messages.size());
                } else {
                    // 提示有最新消息
                    if (fromSend) {
                        Toast.makeText(getApplicationContext(), R.string.str_message_send_new_text, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.str_message_get_new_text, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void setReplyContext(long messageId, int userId, String userName) {
        // Picking the message already set does nothing. Picking another calls resetInput(true)
        // first, which discards the draft text, image and mentions before the hint "reply string +
        // space + name" is shown.
        if (replyMessageId != messageId) {
            resetInput(true);
            replyMessageId = messageId;
            replyUserId = userId;

            String hint = context.getString(R.string.str_bottom_bar_reply);
            hint += " " + userName;

            txtEdit.setHint(hint);
            updateSelectButton();
            txtEdit.requestFocus();
        }
    }

    /**
     * Returns a new list of the messages in src not listed in IdCache, with nickname, replied-to
     * name and the isEnabled time-header flag filled in. isHistory true walks src forward; false
     * walks it from the end, so the output is reversed. With incremental set, the flag state is
     * seeded from the current list instead of starting fresh.
     */
    private List<AccountDetails> resolveMessages(List<AccountDetails> src, boolean isHistory, boolean incremental) {
        List<AccountDetails> output = new ArrayList<>();

        long maxSec = 0;
        long minSec = 0;
        // Walks the shown list backwards. maxSec takes the newest item's getExpiresAt, and minSec
        // that of the nearest item flagged false. Example: last items A(false,100), B(true,130),
        // C(true,160) give maxSec 160 and minSec 100.
        if (incremental && messages != null) {
            for (int ii = messages.size() - 1; ii >= 0; ii--) {
                AccountDetails tmp = messages.get(ii);
                if (maxSec == 0) {
                    maxSec = tmp.getExpiresAt();
                }

                if (!tmp.isEnabled()) {
                    minSec = tmp.getExpiresAt();
                    break;
                }
            }
        }

        int idx = 0;
        int limit = 0;
        if (isHistory) {
            limit = src.size();
            idx = 0;
        } else {
            idx = src.size() - 1;
            limit = -1;
        }

        // 用于读取用户备注
        RemarkUserDao daoRemark = new RemarkUserDao(context);

        while (idx != limit) {
            // 跳过 ID 缓存中的用户消息
            AccountDetails tmp = src.get(idx);
            // Messages whose getAge is in IdCache are dropped from the output entirely.
            if (!IdCache.containsId(context, tmp.getAge())) {
                // 如果不是自己，则需要更新昵称信息
                if (tmp.getAge() != app.getMeasurement().getSequence()) {
                    // 获取用户备注
                    String alias = daoRemark.findUserName(tmp.getAge());
                    // Another user's message shows the RemarkUserDao remark name if one exists,
                    // otherwise getStreet; one's own message always shows getStreet.
                    if (TextUtils.isEmpty(alias)) {
                        tmp.setNickname(tmp.getStreet());
                    } else {
                        tmp.setNickname(alias);
                    }
                } else {
                    tmp.setNickname(tmp.getStreet());
                }

                // 更改被回复时的昵称信息
                if (tmp.getStatusCode() > 0) {
                    // A replied-to user (getStatusCode above 0) gets the same treatment:
                    // setProvince receives the remark name, or getDepartment for oneself or when
                    // there is no remark.
                    if (tmp.getStatusCode() != app.getMeasurement().getSequence()) {
                        // 获取用户备注
                        String alias = daoRemark.findUserName(tmp.getStatusCode());
                        if (TextUtils.isEmpty(alias)) {
                            tmp.setProvince(tmp.getDepartment());
                        } else {
                            tmp.setProvince(alias);
                        }
                    } else {
                        tmp.setProvince(tmp.getDepartment());
                    }
                }

                // 设置消息发送的时间，显示哪个时间
                if (maxSec == 0) {
                    // isEnabled false marks a message at which minSec restarts. minSec holds the
                    // start of the current group and maxSec the last value seen, and
                    // AppUtils.shouldRefresh decides from both whether to restart.
                    tmp.setEnabled(false);
                    maxSec = tmp.getExpiresAt();
                    minSec = maxSec;
                } else {
                    // Continuing the example with maxSec 160 and minSec 100: if shouldRefresh(170,
                    // 160, 100) is false, an item at 170 is flagged true, maxSec becomes 170 and
                    // minSec stays 100. If it is true, the item starts a new group and both become
                    // 170.
                    if (AppUtils.shouldRefresh(tmp.getExpiresAt(), maxSec, minSec)) {
                        tmp.setEnabled(false);
                        maxSec = tmp.getExpiresAt();
                        minSec = maxSec;
                    } else {
                        tmp.setEnabled(true);
                        maxSec = tmp.getExpiresAt();
                    }
                }

                // 加入返回列表
                output.add(tmp);
            }

            // 处理下一个
            if (isHistory) {
                idx = idx + 1;
            } else {
                idx = idx - 1;
            }
        }

        return output;
    }

    // 打开相册选择图片
    private void openPhotoPicker() {
        // Picks one image from the gallery or camera, with GIFs allowed and compression on; only
        // the first result's compressed path is used.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageLoaderEngine.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isWeChatStyle(true)
                .isGif(true)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.size() > 0) {
                            LocalMedia media = result.get(0);
                            String path = media.getCompressPath();
                            // A GIF must pass AppUtils.isSmallFile; a larger one shows a toast and
                            // leaves any earlier attachment in place.
                            if (FileUtils.isGifFile(path)) {
                                if (!AppUtils.isSmallFile(path)) {
                                    Toast.makeText(MGroupMessageActivity.this.getApplicationContext(), R.string.str_send_image_max_4gk, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            imgPath = path;
                            updateImgLayout(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void deleteMessageAsync(long id) {
        // The caller has already removed the row locally. The server request runs on a plain
        // thread, and its return value is not read.
        Thread thx = new Thread() {
            @Override
            public void run() {
                DeleteMgroupMessageRequest request = new DeleteMgroupMessageRequest();
                request.deleteMessage(id);
            }
        };
        thx.start();
    }

    private void notifyLeftChatroom() {
        // Called from onPause while a group is open; the request runs on its own thread with
        // argument 0, and its result is not read.
        Thread thx = new Thread() {
            @Override
            public void run() {
                DeleteOnlineMessageRequest request = new DeleteOnlineMessageRequest();
                request.deleteOnlineMessage(0);
            }
        };
        thx.start();
    }

    private void notifyJoinedChatroom() {
        // chatId is read when the thread runs. Callers are onResume and the first successful
        // history load.
        Thread thx = new Thread() {
            @Override
            public void run() {
                AddOnlineMessageRequest render = new AddOnlineMessageRequest();
                render.addOnlineMessage(MGroupMessageActivity.this.chatId);
            }
        };
        thx.start();
    }

    private boolean canSendMessage() {
        // A group must be known, meaning chatId was set by the first load. A ban flag, set when a
        // send returns code 2, blocks sending with a toast.
        if (chatId <= 0) {
            return false;
        }

        if (app.isChatBanned()) {
            Toast.makeText(getApplicationContext(), R.string.str_chatroom_banned_text, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // 发送消息时收集输入框中 @ 过的用户 ID
    private String collectMentionIds(String text, int owner) {
        // Returns, comma-joined in ascending key order, the ids whose stored mention text still
        // appears in text, skipping owner. Example: {1001:"@Ann ", 1002:"@Bo "}, text "@Ann hi"
        // and owner 0 give "1001"; with owner 1001 the result is "". An empty map or empty text
        // gives "".
        StringBuilder result = new StringBuilder();

        if (mentionInfos != null && mentionInfos.size() > 0 && !TextUtils.isEmpty(text)) {
            for (int ii = 0; ii < mentionInfos.size(); ii++) {
                int userId = mentionInfos.keyAt(ii);
                if (userId != owner && text.contains((CharSequence) mentionInfos.valueAt(ii))) {
                    if (result.length() > 0) {
                        result.append(",");
                    }

                    // 使用数字 userId，拼成 "1001,1002"
                    result.append(userId);
                }
            }
        }

        return result.toString();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; each button registered in onCreate has one branch here.
        if (v.getId() == R.id.btnCancelReply) {
            // 收起回复条
            resetInput(true);
        } else if (v.getId() == R.id.btnCancelImage) {
            // 删除要发送的图片
            imgPath = "";
            updateImgLayout(true);
        } else if (v.getId() == emojiButton.getId()) {
            // 表情按钮触碰事件
            if (emojiView.getVisibility() == View.VISIBLE) {
                switchPanel(View.GONE, View.GONE, true);
            } else {
                switchPanel(View.VISIBLE, View.GONE, true);
            }
        } else if (v.getId() == memeButton.getId()) {
            // 子表情按钮触碰事件
            if (memeView.getVisibility() == View.VISIBLE) {
                switchPanel(View.GONE, View.GONE, true);
            } else {
                switchPanel(View.GONE, View.VISIBLE, true);
            }
        } else if (v.getId() == R.id.btnSelectPicture) {
            // 判断写权限
            if (PermissionUtils.hasCameraAndStorage(this)) {
                openPhotoPicker();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.str_camera_storage_permission_text);
                builder.setTitle(R.string.str_permission_dialog_text);

                builder.setPositiveButton(getResources().getString(R.string.str_btn_reply), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (PermissionUtils.requestCameraAndStorage(MGroupMessageActivity.this, permissionRequestCode) == true) {
                            openPhotoPicker();
                        }
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (v.getId() == selectButton.getId()) {   // send button
            // 如果用户或者外面不允许发送消息，不能发送文字
            if (!canSendMessage()) {
                return;
            }

            // The text is trimmed before the emptiness check, so whitespace with no image is
            // refused with a toast.
            String contents = txtEdit.getText().toString().trim();
            if (TextUtils.isEmpty(contents) && TextUtils.isEmpty(imgPath)) {
                Toast.makeText(getApplicationContext(), R.string.str_input_message, Toast.LENGTH_SHORT).show();
                return;
            }

            // 保存回复目标用于发送
            if (replyMessageId > 0 && replyUserId > 0) {
                this.sendReplyMessageId = replyMessageId;
                this.sendReplyUserId = replyUserId;
            } else {
                this.sendReplyMessageId = 0;
                this.sendReplyUserId = 0;
            }

            // A text-only send shows the lighter progress bar, and an image send shows the full
            // loading panel; the task's onPostExecute hides both.
            if (TextUtils.isEmpty(imgPath)) {
                updateProgressBarMargin();
            } else {
                // 显示等待面板
                showLoading();
            }

            // 执行发送动作
            this.localImgPath = imgPath;
            this.queryKeyword = "";
            this.triggeredUIds = collectMentionIds(contents, this.sendReplyUserId);
            this.encryptText = AppUtils.maskBlockedWords(context, contents);

            // The task copies these fields when it is created. They are set before that, and
            // resetInput below does not touch them.
            new SendMessageTask().execute();
            // The send response returns new messages too, so resetting the poll counter pushes the
            // next poll back a full cycle.
            retryCount = 0;

            // 重置输入面板
            resetInput(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, and initUIEvents runs last
        // because it uses the views bound here.
        super.onCreate(savedInstanceState);

        super.setNavigationBarColorStyle(2);
        setContentView(R.layout.layout_message_group_activity);

        // 系统界面调整：非全屏条件下，主界面需要增加底部的导航条高度
        setMainViewSafeInsetBottom(findViewById(R.id.message_base_layout));

        View mainView = findViewById(R.id.message_base_layout);
        // Pads the main layout by the system window's bottom inset and consumes the insets, so
        // child views do not apply them again.
        mainView.setOnApplyWindowInsetsListener((v, insets) -> {
            // 按系统窗口底部留出内边距
            mainView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());

            return insets.consumeSystemWindowInsets();
        });

        // 标题
        this.toolbar.setTitle(R.string.str_default_language);

        // 绑定页面元素
        messageListView = (SKMessageListView) findViewById(R.id.messageListView);
        // 在软键盘弹出后保留消息原始的位置，防止键盘推高列表层
        messageListView.setScrollTypeWhenSizeChanged(SKMessageListView.SCROLL_KEEP_OFFSET);

        flBottom = (LinearLayout) findViewById(R.id.message_bottom_bar);
        inputLayout = (RelativeLayout) findViewById(R.id.flMessageLayoutEdit);
        imgLayout = (RelativeLayout) findViewById(R.id.flMessageLayoutPicture);
        imgView = (ImageView) findViewById(R.id.ivMessageSelectImg);
        editLayout = (RelativeLayout) findViewById(R.id.flMessageLayout);
        emojiButton = (Button) findViewById(R.id.btnSelectEmoji);
        memeButton = (Button) findViewById(R.id.btnSelectMeme);
        selectButton = (Button) findViewById(R.id.btnSelectButton);
        txtEdit = (EditText) findViewById(R.id.edMessage);

        // 完成表情面板事件处理
        emojiView = (SKImeEmojiView) findViewById(R.id.emoJiLayout);
        // emojiView writes picked emoji into txtEdit directly, while memeView gets only a width
        // here and receives its text when opened.
        emojiView.setupEmojiList(screenWidth);
        emojiView.setEmojiMatchEditText(txtEdit);

        memeView = (SKImeMemeView) findViewById(R.id.memeLayout);
        memeView.setContentWidth(screenWidth);

        // 事件处理
        emojiButton.setOnClickListener(this);
        memeButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        findViewById(R.id.btnSelectPicture).setOnClickListener(this);
        findViewById(R.id.btnCancelReply).setOnClickListener(this);
        findViewById(R.id.btnCancelImage).setOnClickListener(this);

        initUIEvents();
    }

    @Override
    protected void onPause() {
        // A running loop is only marked paused; the thread stops itself at its next check. The
        // server is told the user left only when a group is open.
        super.onPause();

        // 准备暂停轮询数据
        if (loopState == loopRunningState) {
            loopState = loopPausedState;
        }

        // 通知服务器已离开聊天室
        if (chatId > 0) {
            notifyLeftChatroom();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the picker's request code is handled. PermissionUtils.allGranted decides, and a
        // denial just shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 判断是否为选择图片的请求码
        if (requestCode == permissionRequestCode) {
            // 检查请求结果
            if (PermissionUtils.allGranted(grantResults)) {
                openPhotoPicker();
            } else {
                // 用户拒绝了权限请求
                Toast.makeText(this, R.string.str_camera_storage_permission_desc, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onResume() {
        // Nothing happens until a group is known, because the first load joins and starts polling
        // itself. Otherwise the adapter refreshes, and the loop is started if idle or set back to
        // running if still paused, so no second thread starts.
        super.onResume();

        // 页面状态检测
        if (chatId > 0) {
            // 检查ListView，必要时，更新最新内容
            if (messages != null && messages.size() > 0) {
                ((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
            }

            // 确保启动数据轮询
            synchronized (loopLock) {
                if (loopState == loopIdleState) {
                    startMessageLoop();
                } else {
                    if (loopState == loopPausedState) {
                        loopState = loopRunningState;
                    }
                }
            }

            // 通知服务器已加入聊天室
            notifyJoinedChatroom();
        }
    }

    /**
     * 获取更早的群聊记录，每次最多30条
     */
    class LoadMessagesTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Filled on the background thread and read in onPostExecute: the group id and name from
         * the response, the returned count and the resolved messages.
         */
        String languageName;
        int languageId;

        int requestCount;
        List<AccountDetails> outMessages;

        @Override
        protected Integer doInBackground(Void... params) {
            // 获取用户聊天列表
            int owner = 0;
            long lastseen = 0;
            // Before a group is known, the session's getStepCount and ReminderScheduler's last
            // timestamp are sent. Once chatId is set, both go as 0.
            if (chatId <= 0) {
                owner = app.getSession().getStepCount();
                lastseen = ReminderScheduler.getLastTimestamp(app.getSession());
            }

            GetMgroupMessageRequest request = new GetMgroupMessageRequest();
            // Requests up to 30 messages with newestMessageId as the cursor and the flag set to
            // true. The page's last item becomes the new newestMessageId, and oldestMessageId is
            // seeded from the first item only if still unset. The page is resolved in reverse
            // without incremental seeding, so its flags start fresh.
            int result = request.getMessages(owner, lastseen, chatId, 0, newestMessageId, 30, true);
            if (result == 0) {
                languageId = request.getMgroupId();
                languageName = request.getMgroupName();
                requestCount = request.getCount();

                if (requestCount > 0) {
                    newestMessageId = request.getMessagesList().get(request.getMessagesList().size() - 1).getCreatedAt();
                    if (oldestMessageId <= 0) {
                        oldestMessageId = request.getMessagesList().get(0).getCreatedAt();
                    }

                    // 把消息的用户名称填充
                    outMessages = resolveMessages(request.getMessagesList(), false, false);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Loading indicators are cleared before any result check, so a failure still ends the
            // top spinner.
            dismissProgress();
            hideProgressBar();
            messageListView.finishTopLoading();

            if (result == 0 && languageId > 0) {
                // The result is accepted when a group is already open, when no group was
                // requested, or when the returned id matches mgroupId; otherwise a not-found toast
                // appears. A result of 0 with a group id of 0 or below falls through to the
                // generic toast below.
                if (chatId != 0 || mgroupId <= 0 || mgroupId == languageId) {
                    // 标记好自己的聊天信息
                    if (chatId == 0) {
                        // The first successful load adopts the group and sets the title. While the
                        // screen is showing, it also joins and starts polling, because onResume
                        // skipped those while chatId was 0.
                        chatId = languageId;
                        if (!TextUtils.isEmpty(languageName)) {
                            toolbar.setTitle(languageName);
                        }

                        // 通知服务器已加入聊天室
                        if (!paused) {
                            notifyJoinedChatroom();

                            if (loopState == loopIdleState) {
                                startMessageLoop();
                            }
                        }
                    }

                    // 更新聊天记录
                    if (outMessages != null && outMessages.size() > 0) {
                        // A first page replaces the list and jumps to its end. Later pages are
                        // prepended, and the selection moves to outMessages.size(), the row that
                        // was on top before, so the view does not jump. Example: 30 prepended rows
                        // put the old first row at index 30. A full page of 30 keeps top loading
                        // enabled.
                        if (messages == null || messages.size() == 0) {
                            messages = outMessages;
                            ((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                            messageListView.setSelection(messages.size() - 1);
                        } else {
                            messages.addAll(0, outMessages);
                            ((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                            messageListView.setSelection(outMessages.size());

                            // 顶部留出50dp的偏移
                            messageListView.smoothScrollToPositionFromTop(outMessages.size(), AppUtils.dpToPx(context, 50.0f));
                        }

                        // 重置是否可以有更多消息
                        messageListView.setHasMoreTopData(requestCount>=30);
                    }

                    return;
                }

                // 返回的群与请求的群不一致
                if (!paused) {
                    Toast.makeText(getApplicationContext(), R.string.str_not_found_message, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if (!paused) {
                // Code 1002 gets the not-found wording; any other failure gets the generic one.
                // Toasts are skipped while paused.
                if (result == 1002) {
                    Toast.makeText(getApplicationContext(), R.string.str_not_found_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.launch_message_open_chat_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class SendMessageTask extends AsyncTask<Void, Boolean, Bundle> {
        /**
         * Keys for passing the server code and message from doInBackground to onPostExecute in a
         * Bundle.
         */
        final String resultCodeKey = "result_code";
        final String resultTipsKey = "result_tips";
        // Send fields are copied when the task is created, before a later send can change them.
        final String taskImgPath = localImgPath;
        final String taskText = encryptText;
        final String taskKeyword = queryKeyword;
        final String taskUIds = triggeredUIds;
        final long taskReplyMessageId = sendReplyMessageId;
        final int taskReplyUserId = sendReplyUserId;

        int requestCount;
        List<AccountDetails> outMessages;

        @Override
        protected Bundle doInBackground(Void... voids) {
            // 预先将图片转换为BASE64
            String imgCode = "";
            // GIF files are encoded with toBase64, and other images with fileToBase64 and the size
            // arguments shown; an empty string means no image.
            if (!TextUtils.isEmpty(taskImgPath)) {
                if (FileUtils.isGifFile(taskImgPath)) {
                    imgCode = ImageUtils.toBase64(taskImgPath);
                } else {
                    imgCode = ImageUtils.fileToBase64(taskImgPath, 1080, Integer.MAX_VALUE);
                }
            }

            // 把记录发送到服务器，如果本地有缓存图片，则需要一起发送
            AddMgroupMessageRequest request = new AddMgroupMessageRequest();
            // Unlike the loaders, a send always includes the session values. It runs under
            // requestLock and passes oldestMessageId with a page size of 30, so the response also
            // returns new messages and moves the same cursor the poll uses.
            int owner = app.getSession().getStepCount();
            long lastseen = ReminderScheduler.getLastTimestamp(app.getSession());
            int errorCode;
            synchronized (requestLock) {
                errorCode = request.addMessage(owner, lastseen, chatId, taskText, imgCode, taskKeyword, taskUIds, taskReplyMessageId, taskReplyUserId, oldestMessageId, 30);
                if (errorCode == 0) {
                    requestCount = request.getCount();
                    if (requestCount > 0) {
                        oldestMessageId = request.getMessages().get(request.getMessages().size() - 1).getCreatedAt();
                        if (newestMessageId <= 0) {
                            newestMessageId = request.getMessages().get(0).getCreatedAt();
                        }

                        // 用户昵称在主线程中 resolve
                        outMessages = request.getMessages();
                    }
                }
            }

            Bundle result = new Bundle();
            result.putInt(resultCodeKey, errorCode);
            result.putString(resultTipsKey, request.getErrorMessage());
            return result;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);

            // 关闭Progress界面
            dismissProgress();
            hideProgressBar();
            messageListView.finishBottomLoading();

            // 判断服务器的返回值，清理本地变量
            sendReplyMessageId = 0;
            sendReplyUserId = 0;
            encryptText = "";
            localImgPath = "";
            triggeredUIds = "";

            // Code 0 appends any returned messages as a send. Codes 2 and 3 both show the ban
            // toast, but only 2 sets the app-wide ban that canSendMessage checks. Codes 4, 5 and 9
            // have their own toasts, 5 preferring the server's message, and any other code asks
            // the user to try later.
            int errorCode = result.getInt(resultCodeKey);
            if (errorCode == 0) {
                if (outMessages != null && outMessages.size() > 0) {
                    appendMessages(resolveMessages(outMessages, true, true), true);
                    outMessages.clear();
                }
            } else if (errorCode == 2 || errorCode == 3) {    // 禁言处理
                Toast.makeText(getApplicationContext(), R.string.str_chatroom_banned_text, Toast.LENGTH_SHORT).show();

                if (errorCode == 2) {
                    app.setChatBanned(true);
                }
            } else if (errorCode == 4) {
                Toast.makeText(getApplicationContext(), R.string.str_channel_message_type_type, Toast.LENGTH_SHORT).show();
            } else if (errorCode == 5) {
                String tips = result.getString(resultTipsKey);
                if (!TextUtils.isEmpty(tips)) {
                    Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.str_can_not_send_gif, Toast.LENGTH_SHORT).show();
                }
            } else if (errorCode == 9) {
                Toast.makeText(getApplicationContext(), R.string.str_message_need_credit, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.str_please_try_next_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders messages with two view types: 0 when getAge equals the own getSequence, drawn as
     * MessageRightCellView, and 1 otherwise, drawn as MessageLeftCellView. getView casts a
     * recycled view by the same test, so both methods must keep the same condition.
     */
    class MessageAdapter extends BaseAdapter {

        /**
         * Directory handed to each right-hand cell; it is computed once, when the adapter is
         * created.
         */
        String messageDir = FileUtils.getFilePath(context, 0, app.getMeasurement().getCategory());

        public MessageAdapter() {
            super();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads the activity's messages field on every call, so replacing that list, as the
            // first history page does, needs only notifyDataSetChanged.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            AccountDetails message = messages.get(position);
            if (message.getAge() == app.getMeasurement().getSequence()) {
                return 0;
            }

            return 1;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0; getView reads messages by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 先检查是否为本人
            AccountDetails message = messages.get(position);
            boolean bLeft = (message.getAge() != app.getMeasurement().getSequence());

            if (bLeft) {
                // A listener is attached only when a cell is created; a recycled cell keeps the
                // one it already has.
                if (convertView == null) {
                    convertView = new MessageLeftCellView(context, screenWidth);
                    ((MessageLeftCellView) convertView).setOnMessageLeftCellClickedListener(leftCellListener);
                }

                MessageLeftCellView content = (MessageLeftCellView) convertView;
                content.setData(message);
            } else {
                if (convertView == null) {
                    convertView = new MessageRightCellView(context, screenWidth);
                    ((MessageRightCellView) convertView).setOnMessageRightCellClickedListener(rightCellListener);
                }

                MessageRightCellView content = (MessageRightCellView) convertView;
                content.bind(message, messageDir);
            }

            return convertView;
        }
    }
}

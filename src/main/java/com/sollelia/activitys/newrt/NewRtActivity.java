/*
 * Lets the user write a post or a reply of up to 300 characters and 40 lines, attach up to nine
 * images, mention users, pick a group, then send it or save it as a draft. onCreate wires the
 * views and reads the reply target, group, prefilled text and photo paths from the intent, and
 * refreshInputState pushes them into the UI. On send, onClick validates the input, then submitPost
 * encodes the images and calls AddRtRequest on a worker thread, stores the result locally and
 * posts a Message that handleMessage turns into a toast, a result or finish on the main thread.
 * Drafts come back from DraftActivity, reload the same fields and rerun refreshInputState, and
 * isBackAllowed decides whether leaving needs a save-draft prompt.
 */
package com.sollelia.activitys.newrt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;
import util.ReminderScheduler;
import util.TextTagUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.newrt.views.AtUserGridView;
import com.sollelia.activitys.newrt.views.PopupSelectGroupView;
import com.sollelia.activitys.newrt.views.TitleBarView;
import com.sollelia.model.DraftInfo;
import com.sollelia.view.RelativeLayoutPlusResize;
import com.sollelia.view.emotion.SKImeEmojiView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.popup.PopupSelectSingleView;
import engine.ImageLoaderEngine;
import app.rt.AddRtRequest;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.db.DraftDao;

import java.util.ArrayList;
import java.util.List;

public class NewRtActivity extends baseActivity implements View.OnClickListener, Handler.Callback {

    final int MODE_NEW_RT = 0b1;
    final int MODE_REPLY_RT = 0b10;
    final int MODE_NONE = 0b0;
    final int TYPE_SINGLE = 0b1;
    final int TYPE_DOUBLE = 0b10;
    final int TYPE_TRIPLE = 0b11;
    final int TYPE_QUAD = 0b100;
    final int TYPE_FIVE = 0b101;
    final int TYPE_SIX = 0b110;
    final int TYPE_SEVEN = 0b111;
    final int TYPE_EIGHT = 0b1000;
    final int TYPE_TEN = 0b1010;
    final int TYPE_NINE = 0b1001;
    /**发新瑞推后，服务端返回新发的那条的值*/
    final String EXTRA_NEW_RT_ID = "newRtId";
    /**内容文字最大长度*/
    final int maxTextLength = 300;
    /**内容文字行数*/
    final int maxLineCount = 40;
    final int defaultMode = MODE_NEW_RT;
    TitleBarView titleBar;
    EditText contentEdit;
    TextView charCountView;
    SKImageGridView imageGrid;
    Button addImageButton;
    Button emojiToggleButton;
    Button atUserButton;
    Button draftButton;
    SKImeEmojiView emojiView;
    AtUserGridView atUserGrid;
    Handler handler;
    PopupWindow popupWindow;
    PopupSelectGroupView groupSelectView;
    /**回复主题的ID*/
    int replyTopicId;
    /**回复瑞推的ID*/
    int replyRtId;
    /**回复瑞推的作者ID*/
    int replyUserId;
    /**回复瑞推作者昵称*/
    String replyUserName;
    /**群组ID*/
    int groupId;
    /**活动ID*/
    int activityId;
    /**部落ID*/
    int tribeId;
    /**草稿时间戳*/
    long draftTimeMs = 0;
    /**预填写文字*/
    String content;
    /**
     * Photo paths for slots one to nine, from the intent or a loaded draft. refreshInputState
     * feeds them to the grid, and buildForwardIndexes compares the grid's current images against
     * them.
     */
    String photo1Path;
    String photo2Path;
    String photo3Path;
    String photo4Path;
    String photo5Path;
    String photo6Path;
    String photo7Path;
    String photo8Path;
    String photo9Path;
    /**
     * Comma-separated, 1-based slot numbers naming which of photo1Path..photo9Path are forwarded
     * photos. buildForwardIndexes tests each slot digit with indexOf.
     */
    String forwardPhotoIndex;
    /**是否软键盘可见*/
    boolean keyboardVisible;
    /**
     * Mentioned users, keyed by user id with the nickname as value. SparseArray keeps its keys in
     * ascending order, so every keyAt/valueAt loop here sees users sorted by id.
     */
    SparseArray<String> atUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorStyle(1);
        setNavigationBarColorStyle(2);
        setContentView(R.layout.activity_new_rt);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.actionButton.setVisibility(View.VISIBLE);
        titleBar.actionButton.setText(R.string.send);
        titleBar.actionButton.setOnClickListener(this);
        titleBar.backIcon.setVisibility(View.VISIBLE);
        titleBar.backIcon.setOnClickListener(this);
        setTitleBarSafeInsetTop(titleBar);

        RelativeLayoutPlusResize mainContent = findViewById(R.id.main_content);
        // Pads the bottom of the root by the system window inset, such as the keyboard or
        // navigation bar, so the bottom toolbar stays visible. It then consumes the insets so
        // child views do not apply them a second time.
        mainContent.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            mainContent.setPadding(0, 0, 0, windowInsets.getSystemWindowInsetBottom());
            return windowInsets.consumeSystemWindowInsets();
        });
        contentEdit = (EditText) findViewById(R.id.content_edit);
        charCountView = (TextView) findViewById(R.id.char_count);
        addImageButton = (Button) findViewById(R.id.add_image);
        emojiToggleButton = (Button) findViewById(R.id.emoji_toggle);
        atUserButton = (Button) findViewById(R.id.at_user);
        draftButton = (Button) findViewById(R.id.draft_button);
        addImageButton.setOnClickListener(this);
        emojiToggleButton.setOnClickListener(this);
        atUserButton.setOnClickListener(this);
        draftButton.setOnClickListener(this);

        emojiView = (SKImeEmojiView) findViewById(R.id.emoji_view);
        emojiView.setupEmojiList(screenWidth);
        emojiView.setEmojiMatchEditText(contentEdit);
        atUserGrid = (AtUserGridView) findViewById(R.id.at_user_grid);
        imageGrid = (SKImageGridView) findViewById(R.id.image_grid);
        // The grid is laid out 20dp narrower than the screen.
        imageGrid.setGridWidth(screenWidth - AppUtils.dpToPx(context, 20.0F));
        imageGrid.setShowAddImageButton(true);
        imageGrid.setShowImageDeleteIcon(true);
        // The limit of nine matches the hard-coded 9 used for the add button state and the
        // remaining-slot count in onClick.
        imageGrid.setImageMax(9);
        imageGrid.setPreviewLongImageByWebView(false);
        imageGrid.setImageGridListener(new SKImageGridView.ImageGridListener() {
            @Override
            public void onImagesChanged() {
                // Re-evaluated after every add or delete, so the toolbar add button is disabled
                // exactly while the grid holds nine images.
                addImageButton.setEnabled(imageGrid.getImageCount() < 9);
            }

            @Override
            public void onAddClick() {
                // The grid's own add tile asks the picker for one image, while the toolbar button
                // asks for all remaining slots.
                checkStoragePermission(1);
            }
        });

        handler = new Handler(this);

        replyTopicId = getIntent().getIntExtra("replytopicid", 0);
        replyRtId = getIntent().getIntExtra("replyrtid", 0);
        replyUserId = getIntent().getIntExtra("replyuserid", 0);
        replyUserName = getIntent().getStringExtra("replyusername");
        // -1 marks "no group passed"; refreshInputState treats it as the signal to default the
        // group and enable the group picker.
        groupId = getIntent().getIntExtra("groupid", -1);
        activityId = getIntent().getIntExtra("activityid", 0);
        tribeId = getIntent().getIntExtra("tribeid", 0);
        content = getIntent().getStringExtra("content");
        photo1Path = getIntent().getStringExtra("photo1filepath");
        photo2Path = getIntent().getStringExtra("photo2filepath");
        photo3Path = getIntent().getStringExtra("photo3filepath");
        photo4Path = getIntent().getStringExtra("photo4filepath");
        photo5Path = getIntent().getStringExtra("photo5filepath");
        photo6Path = getIntent().getStringExtra("photo6filepath");
        photo7Path = getIntent().getStringExtra("photo7filepath");
        photo8Path = getIntent().getStringExtra("photo8filepath");
        photo9Path = getIntent().getStringExtra("photo9filepath");
        forwardPhotoIndex = getIntent().getStringExtra("forwardphotoindex");
        // Listeners must be in place before refreshInputState calls setText, so the TextWatcher
        // applies the line cap and counter to prefilled text.
        bindListeners();

        refreshInputState();
        // atUsers must exist before refreshAtUserGrid and before any callback that reads it runs.
        atUsers = new SparseArray();
        refreshAtUserGrid();
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        RelativeLayoutPlusResize rootView = (RelativeLayoutPlusResize) findViewById(R.id.main_content);
        // A shrinking root height is taken to mean the soft keyboard opened, and a growing one
        // that it closed. onClick reads keyboardVisible before calling toggleSoftInput, because
        // that call flips the keyboard state rather than setting it.
        rootView.setOnResizeListener((w, h, oldw, oldh) -> {
                if (h < oldh) {
                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
        });

        atUserGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping a mention removes it. This relies on the grid items being in the same order
            // as atUsers, which setData receives directly.
            atUsers.remove(atUsers.keyAt(position));
            refreshAtUserGrid();
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text wraps past 40 lines, one character is removed. If the cursor is a
                // plain caret inside the text, the character just before it goes, e.g. caret at 5
                // drops index 4. Otherwise the last character goes. setText re-enters this
                // watcher, so a still-too-long text is trimmed again.
                if (contentEdit.getLineCount() > maxLineCount) { //最大行数限制
                    String newss = s.toString();
                    int selIndex = contentEdit.getSelectionStart();
                    //直接在中间位置录入，删除中间位置的字符，不在中间位置录入，删除末尾的字符
                    if (selIndex == contentEdit.getSelectionEnd() && selIndex < newss.length() && selIndex >= 1) {
                        newss = newss.substring(0, selIndex - 1) + newss.substring(selIndex);
                    } else {
                        newss = newss.substring(0, s.length() - 1);
                    }

                    contentEdit.setText(newss);
                    // setText moves the caret, so it is put back at the end.
                    contentEdit.setSelection(contentEdit.getText().length());
                }

                updateCharCount();
            }
        });

        contentEdit.setOnTouchListener((view, motionEvent) -> {
            // Tapping the text field brings up the system keyboard, so an open emoji panel is
            // closed and the toggle icon reset. Returning false lets the EditText still handle the
            // touch itself.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && emojiView.getVisibility() == View.VISIBLE) { //打开软键盘时关闭表情
                emojiView.setVisibility(View.GONE);
                emojiToggleButton.setBackgroundResource(R.drawable.emoji_1);
            }

            return false;
        });

        // With empty text this shows the full 300.
        updateCharCount();

        DraftDao draftDao = new DraftDao(context);
        // The draft button is shown only if a draft of this type exists when the screen opens; it
        // is not rechecked later.
        if (draftDao.existsByType(DraftDao.sequence)) {
            draftButton.setVisibility(View.VISIBLE);
        } else {
            draftButton.setVisibility(View.GONE);
        }

        // A full-screen focusable popup with a dimmed background, reused for the group picker. Its
        // content view is set each time it is shown in onClick.
        popupWindow = new PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.color_dark_third_transparent30)));
    }

    /**刷新输入界面*/
    private void refreshInputState() {
        // Must run before the next check, so a tribe post with no group never gets the
        // selectable-group title.
        if (tribeId > 0 && groupId == -1) {
            groupId = 102;
        }
        // Only a new post with no group from the intent gets group 0 and a tappable title that
        // opens the group picker. Replies and preset groups keep the title fixed and the picker
        // disabled.
        if (replyRtId == 0 && groupId == -1) {
            groupId = 0;
            titleBar.rightContainer.setOnClickListener(this);
            titleBar.setTitle(AppUtils.getErrorMessage(context, groupId), true);
            titleBar.rightContainer.setEnabled(true);
        } else {
            if (replyRtId == 0) {
                titleBar.setTitle(getString(R.string.post_rt), false);
            } else if (replyRtId == replyTopicId) { //回复主题
                titleBar.setTitle(getString(R.string.repost_rt), false);
            } else { //回复瑞推
                titleBar.setTitle(getString(R.string.reply_rt), false);
            }

            titleBar.rightContainer.setEnabled(false);
        }

        if (tribeId > 0) { //部落动态不显示@按钮
            atUserButton.setVisibility(View.GONE);
        } else {
            atUserButton.setVisibility(View.VISIBLE);
        }
        if (replyRtId > 0) {
            if (replyRtId == replyTopicId) {
                contentEdit.setHint(getString(R.string.rephase_rt) + " " + replyUserName);
            } else {
                contentEdit.setHint(getString(R.string.reply_yh) + " " + replyUserName);
            }
        } else {
            // Group 4 gets its own hint text.
            if (groupId == 4) {
                contentEdit.setHint(R.string.say_something_skpark);
            } else {
                contentEdit.setHint(R.string.say_something);
            }
        }
        // Prefilled or draft text may carry tags, which TextTagUtils turns into spans. setText
        // also fires the watcher, which updates the counter.
        if (TextUtils.isEmpty(content)) {
            contentEdit.setText("");
        } else {
            contentEdit.setText(TextTagUtils.toSpannableText(context, content));
        }
        updateCharCount();

        // Replaces rather than appends, so loading a draft discards the images shown before.
        imageGrid.replaceImageUrls(photo1Path, photo2Path, photo3Path, photo4Path, photo5Path, photo6Path, photo7Path, photo8Path, photo9Path);
        addImageButton.setEnabled(imageGrid.getImageCount() >= 9 ? false : true);
    }

    /**刷新@列表*/
    private void refreshAtUserGrid() {
        // An empty mention list hides the grid and skips setData.
        if (atUsers.size() == 0) {
            if (atUserGrid.getVisibility() == View.VISIBLE) {
                atUserGrid.setVisibility(View.GONE);
            }

            return;
        }

        if (atUserGrid.getVisibility() != View.VISIBLE) {
            atUserGrid.setVisibility(View.VISIBLE);
        }

        atUserGrid.setData(atUsers);
    }

    /**
     * 更新已输入字符个数
     */
    private void updateCharCount() {
        int length = contentEdit.getText().toString().length();
        // Shows the characters left, which goes negative past the limit: 310 characters shows -10.
        // This counts untrimmed text, while onClick checks the trimmed length.
        charCountView.setText(String.valueOf(maxTextLength - length));
    }

    /**保存草稿*/
    private void saveDraft() {
        // Unused slots are stored as empty strings, not null.
        String photo1 = "";
        String photo2 = "";
        String photo3 = "";
        String photo4 = "";
        String photo5 = "";
        String photo6 = "";
        String photo7 = "";
        String photo8 = "";
        String photo9 = "";
        String forwardPhotoIndex = "";
        if (imageGrid.getImageCount() > 0) {
            String[] photos = imageGrid.getImageUrls();
            // Array index i goes to slot i+1; anything past index 8 hits default and is dropped,
            // which the nine-image grid cap keeps from happening.
            for (int i = 0; i < photos.length; i++) {
                switch (i) {
                    case 0:
                        photo1 = photos[0];
                        break;
                    case 1:
                        photo2 = photos[1];
                        break;
                    case 2:
                        photo3 = photos[2];
                        break;
                    case 3:
                        photo4 = photos[3];
                        break;
                    case 4:
                        photo5 = photos[4];
                        break;
                    case 5:
                        photo6 = photos[5];
                        break;
                    case 6:
                        photo7 = photos[6];
                        break;
                    case 7:
                        photo8 = photos[7];
                        break;
                    case 8:
                        photo9 = photos[8];
                        break;
                    default:
                        break;
                }
            }

            // Forward indexes are recomputed against the current grid order, because deleting or
            // adding images shifts slot positions.
            forwardPhotoIndex = buildForwardIndexes(photos);
        }

        DraftDao draftDao = new DraftDao(context);
        // Saved under the same DraftDao.sequence type that bindListeners checks to show the draft
        // button; the text is trimmed.
        draftDao.insertDraft(DraftDao.sequence, contentEdit.getText().toString().trim(), photo1, photo2, photo3, photo4, photo5, photo6,
                photo7, photo8, photo9, forwardPhotoIndex);
    }

    /**找出当前照片中属于转发照片的序号（从1开始，逗号分隔）*/
    private String buildForwardIndexes(String[] currentPhotos) {
        StringBuilder result = new StringBuilder();
        if (currentPhotos.length > 0) {
            if (!TextUtils.isEmpty(forwardPhotoIndex)) {
                List<String> oldPhotos = new ArrayList();
                // A slot counts only if its path is non-empty and its digit appears anywhere in
                // forwardPhotoIndex.
                if (!TextUtils.isEmpty(photo1Path) && forwardPhotoIndex.indexOf("1") >= 0) {
                    oldPhotos.add(photo1Path);
                }
                if (!TextUtils.isEmpty(photo2Path) && forwardPhotoIndex.indexOf("2") >= 0) {
                    oldPhotos.add(photo2Path);
                }
                if (!TextUtils.isEmpty(photo3Path) && forwardPhotoIndex.indexOf("3") >= 0) {
                    oldPhotos.add(photo3Path);
                }
                if (!TextUtils.isEmpty(photo4Path) && forwardPhotoIndex.indexOf("4") >= 0) {
                    oldPhotos.add(photo4Path);
                }
                if (!TextUtils.isEmpty(photo5Path) && forwardPhotoIndex.indexOf("5") >= 0) {
                    oldPhotos.add(photo5Path);
                }
                if (!TextUtils.isEmpty(photo6Path) && forwardPhotoIndex.indexOf("6") >= 0) {
                    oldPhotos.add(photo6Path);
                }
                if (!TextUtils.isEmpty(photo7Path) && forwardPhotoIndex.indexOf("7") >= 0) {
                    oldPhotos.add(photo7Path);
                }
                if (!TextUtils.isEmpty(photo8Path) && forwardPhotoIndex.indexOf("8") >= 0) {
                    oldPhotos.add(photo8Path);
                }
                if (!TextUtils.isEmpty(photo9Path) && forwardPhotoIndex.indexOf("9") >= 0) {
                    oldPhotos.add(photo9Path);
                }

                // Positions are numbered from 1 by current grid order. The break adds each
                // position at most once, even if the same path is in oldPhotos twice.
                for (int i = 0; i < currentPhotos.length; i++) {
                    for (String old : oldPhotos) {
                        if (currentPhotos[i].equals(old)) {
                            if (result.length() > 0) {
                                result.append(",");
                            }
                            result.append(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        // Returns an empty string when there is no forward index or nothing matches.
        return result.toString(); //转发照片
    }

    /**提交瑞推*/
    private void submitPost() {
        // Send is disabled and the loading view shown before the thread starts, so repeated taps
        // do not submit twice. handleMessage re-enables the button for every outcome.
        titleBar.actionButton.setEnabled(false);
        showLoading();

        // Image encoding and the network call run off the main thread, and results come back only
        // through handler.
        new Thread() {
            @Override
            public void run() {
                // The trimmed text is passed through maskBlockedWords before the mention names are
                // appended to it.
                StringBuilder text = new StringBuilder(AppUtils.maskBlockedWords(context, contentEdit.getText().toString().trim()));
                String photo1 = "";
                String photo2 = "";
                String photo3 = "";
                String photo4 = "";
                String photo5 = "";
                String photo6 = "";
                String photo7 = "";
                String photo8 = "";
                String photo9 = "";
                String forwardPhotoIndex = "";
                if (imageGrid.getImageCount() > 0) {
                    String[] photos = imageGrid.getImageUrls();
                    for (int i = 0; i < photos.length; i++) {
                        switch (i) {
                            case 0:
                                // Each image is sent as base64 content from compressPhotoPath, not
                                // as a path. buildForwardIndexes below still matches on the
                                // original paths.
                                photo1 = compressPhotoPath(photos[0]);
                                break;
                            case 1:
                                photo2 = compressPhotoPath(photos[1]);
                                break;
                            case 2:
                                photo3 = compressPhotoPath(photos[2]);
                                break;
                            case 3:
                                photo4 = compressPhotoPath(photos[3]);
                                break;
                            case 4:
                                photo5 = compressPhotoPath(photos[4]);
                                break;
                            case 5:
                                photo6 = compressPhotoPath(photos[5]);
                                break;
                            case 6:
                                photo7 = compressPhotoPath(photos[6]);
                                break;
                            case 7:
                                photo8 = compressPhotoPath(photos[7]);
                                break;
                            case 8:
                                photo9 = compressPhotoPath(photos[8]);
                                break;
                            default:
                                break;
                        }
                    }

                    forwardPhotoIndex = buildForwardIndexes(photos);
                }

                // The user id sent with the post is read from preferences through getStepCount.
                int userId = app.getPreferences().getStepCount();
                String lastTime = String.valueOf(ReminderScheduler.getLastTimestamp(app.getPreferences()));
                StringBuilder atUserIds = new StringBuilder();
                // Builds the id list and appends each name to the text in ascending id order.
                // Example: {12:"amy", 40:"bo"} and text "hi" give atUserIds "12,40" and text "hi
                // @amy @bo". These additions are not counted in the 300-character check made in
                // onClick.
                for (int i = 0; i < atUsers.size(); i++) {
                    if (atUserIds.length() > 0) {
                        atUserIds.append(",");
                    }
                    atUserIds.append(atUsers.keyAt(i));

                    text.append(" @");
                    text.append(atUsers.valueAt(i));
                }

                // Mode 0 is a new post and 1 a reply, decided by whether a reply target id was
                // given.
                int addRtMode = replyRtId == 0 ? 0 : 1;
                AddRtRequest addRtRequest = new AddRtRequest(context);
                int result = addRtRequest.addRt(app.getMeasurement().getName(), app.getNickname(), userId, lastTime, addRtMode,
                        replyTopicId, replyRtId, replyUserId, atUserIds.toString(), groupId, activityId, tribeId, text.toString(),
                        photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8, photo9, forwardPhotoIndex);
                // Success needs both result 0 and a returned post. Result 0 with no post falls
                // through to the error mapping and becomes code 1.
                if (result == 0 && addRtRequest.getRtInfo() != null) { //成功
                    ReplyDao replyDao = new ReplyDao(context);
                    replyDao.insertRt(1, addRtRequest.getRtInfo());
                    if (addRtRequest.getRtPhotoTotal() > 0) {
                        new RtPhotoDao(context).saveAll(addRtRequest.getRtPhotos());
                    }

                    // New posts, not replies, to group 4 record the current time through
                    // setOffset.
                    if (groupId == 4 && addRtMode == 0) {
                        app.getConfig().setOffset(System.currentTimeMillis());
                    }

                    // Deletes the loaded draft, keyed by its timestamp, when the config's
                    // getSkipHidden is true.
                    if (draftTimeMs >= 0 && app.getConfig().getSkipHidden()) { //删除已发布的草稿
                        DraftDao draftDao = new DraftDao(context);
                        draftDao.deleteByTime(draftTimeMs);
                    }

                    Message message = new Message();
                    Bundle data = new Bundle();
                    // The new post's id travels in the message Bundle, and handleMessage returns
                    // it to the caller as "newrtid".
                    data.putInt(EXTRA_NEW_RT_ID, addRtRequest.getRtInfo().getId());
                    message.setData(data);
                    message.what = 0;
                    handler.sendMessage(message);

                    return;
                }

                // Maps server result codes to handler codes: 2→2, 4→3, 5→4, 6→5, 7→6, 8→7, 9→8,
                // 10→10, and anything else to 1. Example: result 7 becomes what 6, which shows the
                // speech-ban toast and closes without locking. obj carries the server's error
                // text, which only what 3 uses.
                Message message = Message.obtain();
                message.obj = addRtRequest.getErrorMessage();
                switch (result) {
                    case 2:
                        message.what = 2;
                        break;
                    case 4:
                        message.what = 3;
                        break;
                    case 5:
                        message.what = 4;
                        break;
                    case 6:
                        message.what = 5;
                        break;
                    case 7:
                        message.what = 6;
                        break;
                    case 8:
                        message.what = 7;
                        break;
                    case 9:
                        message.what = 8;
                        break;
                    case 10:
                        message.what = 10;
                        break;
                    default:
                        message.what = 1;
                }

                handler.sendMessage(message);
            }
        }.start();
    }

    /**GIF图直接转换，其他图片按最大宽度1080处理*/
    private String compressPhotoPath(String source) {
        if (FileUtils.isGifContent(source)) {
            return ImageUtils.toBase64(source);
        } else {
            // GIF content is encoded unchanged, while other images are scaled to a width bound of
            // 1080. Integer.MAX_VALUE leaves their height unbounded.
            return ImageUtils.fileToBase64(source, 1080, Integer.MAX_VALUE);
        }
    }

    /**
     * With camera and storage already granted, the picker opens at once. Otherwise a dialog
     * explains the need, and its OK button requests the permissions with code 1, opening the
     * picker only if that call returns true. A grant that arrives later in
     * onRequestPermissionsResult does not open the picker, so the user taps add again.
     */
    private void checkStoragePermission(int maxSelectNum) {
        if (PermissionUtils.hasCameraAndStorage(this)) {
            openImagePicker(maxSelectNum);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.manually_modify_permissions);
            builder.setTitle(R.string.alert_title_info);
            builder.setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (PermissionUtils.requestCameraAndStorage(NewRtActivity.this, 1)) {
                        openImagePicker(maxSelectNum);
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void openImagePicker(int maxSelectNum) {
        // Opens the image gallery with a camera entry and GIFs allowed, compresses the picks, and
        // caps the selection at maxSelectNum.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageLoaderEngine.getInstance())
                .maxSelectNum(maxSelectNum)
                .isCamera(true)
                .isGif(true)
                .isWeChatStyle(true)
                .isCompress(true)
                .minimumCompressSize(100)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        if (result.size() > 0) {
                            String[] filePaths = new String[result.size()];
                            boolean addButtonEnabled = true;
                            for (int i = 0; i < result.size(); i++) {
                                String filePath = ((LocalMedia) result.get(i)).getCompressPath();
                                // One oversized GIF aborts the whole batch: the toast is shown and
                                // none of the picked images are added.
                                if (FileUtils.isGifFile(filePath)) {
                                    if (!AppUtils.isSmallFile(filePath)) {
                                        Toast.makeText(getApplicationContext(), R.string.big_gif_file_comment, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                filePaths[i] = filePath;
                            }

                            // Appends to the images already in the grid, then recomputes the add
                            // button state from the new count.
                            imageGrid.addImageUrls(filePaths);
                            addButtonEnabled = imageGrid.getImageCount() >= 9 ? false : true;
                            addImageButton.setEnabled(addButtonEnabled);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == titleBar.backIcon.getId()) { //返回
            // isBackAllowed may show a dialog and return false; the dialog's buttons then finish
            // the activity themselves.
            if (isBackAllowed()) {
                finish();
            }
        } else if (view.getId() == titleBar.rightContainer.getId()) { //选择群组
            // The group picker is built once and reused; later openings only reselect the current
            // groupId.
            if (groupSelectView == null) {
                groupSelectView = new PopupSelectGroupView(context, screenHeight);
                groupSelectView.setGroupId(groupId);
                groupSelectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onItemSelected(int groupIdSelected) {
                        // The chosen group replaces groupId, which submitPost sends, and the title
                        // is redrawn for it.
                        groupId = groupIdSelected;
                        titleBar.setTitle(AppUtils.getErrorMessage(context, groupId), true);
                        popupWindow.dismiss();
                    }
                });
            } else { //选择当前群组
                groupSelectView.selectById(groupId);
            }

            popupWindow.setContentView(groupSelectView);
            popupWindow.showAtLocation(titleBar, Gravity.CENTER, 0, 0);
        } else if (view.getId() == titleBar.actionButton.getId()) { //提交瑞推
            // toggleSoftInput flips the keyboard state, so it is called only while the keyboard is
            // thought visible, to hide it.
            if (keyboardVisible) { //关闭软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            String text = contentEdit.getText().toString().trim();
            // A post needs text or at least one image; images alone are enough.
            if ((text.length()) == 0 && imageGrid.getImageCount() == 0) {
                Toast.makeText(getApplicationContext(), R.string.rt_content_empty, Toast.LENGTH_SHORT).show();
                return;
            }

            if (text.length() > maxTextLength) {
                Toast.makeText(getApplicationContext(), R.string.string_overcount, Toast.LENGTH_SHORT).show();
                return;
            }

            if (AppUtils.containsBlockedWord(context, text)) {
                Toast.makeText(getApplicationContext(), R.string.blocked_word_prompt, Toast.LENGTH_SHORT).show();
                return;
            }

            // Without any contact info the login page opens with request code 0, which
            // onActivityResult ignores, so the user must tap send again.
            if (!AppUtils.hasAnyContact(app.getMeasurement())) {
                Intent intent = new Intent();
                intent.setClass(this, LoginPage.class);
                startActivityForResult(intent, 0);
                return;
            }

            // A lock set by an earlier result code 2 in handleMessage stops the send here, before
            // any network call.
            if (app.isPostLocked()) {
                Toast.makeText(getApplicationContext(), R.string.prohibited_speech, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            submitPost();
        } else if (view.getId() == R.id.emoji_toggle) {
            // With the panel open, it closes and the keyboard is brought back if hidden. With it
            // closed, a shown keyboard is hidden and the panel opens. The icon switches between
            // emoji and keyboard to show what the next tap brings up.
            if (emojiView.getVisibility() == View.VISIBLE) {
                if (keyboardVisible == false) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                emojiView.setVisibility(View.GONE);
                emojiToggleButton.setBackgroundResource(R.drawable.emoji_1);
            } else {
                if (keyboardVisible) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                emojiView.setVisibility(View.VISIBLE);
                emojiToggleButton.setBackgroundResource(R.drawable.keyboard);
            }
        } else if (view.getId() == R.id.at_user) {
            // The current mentions go to AtUserActivity as parallel id and name lists, and come
            // back in onActivityResult under request 1.
            ArrayList<Integer> atUserIds = new ArrayList();
            ArrayList<String> atUserNames = new ArrayList();
            for (int i = 0; i < atUsers.size(); i++) {
                atUserIds.add(atUsers.keyAt(i));
                atUserNames.add(atUsers.valueAt(i));
            }
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("atuserid", atUserIds);
            intent.putStringArrayListExtra("atusername", atUserNames);
            intent.setClass(this, AtUserActivity.class);
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.draft_button) { //草稿夹
            Intent intent = new Intent();
            intent.setClass(this, DraftActivity.class);
            startActivityForResult(intent, 2);
        } else if (view.getId() == addImageButton.getId()) {
            // Asks only for the free slots, e.g. six images leave 3.
            int selectCount = 9 - imageGrid.getImageCount();
            checkStoragePermission(selectCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and data is read without a null check.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { //@
                ArrayList<Integer> atUserIds = data.getIntegerArrayListExtra("atuserid");
                ArrayList<String> atUserNames = data.getStringArrayListExtra("atusername");
                // The returned lists replace all mentions; names are matched to ids by list index.
                atUsers = new SparseArray();
                if (atUserIds != null && atUserNames != null) {
                    for (int i = 0; i < atUserIds.size(); i++) {
                        atUsers.append(atUserIds.get(i), atUserNames.get(i));
                    }
                }

                refreshAtUserGrid();
            } else if (requestCode == 2) { //草稿
                // The timestamp identifies the loaded draft; submitPost deletes by it and
                // isBackAllowed compares against it.
                draftTimeMs = data.getLongExtra("draftTimeMs", 0);
                DraftDao draftDao = new DraftDao(context);
                DraftInfo draftInfo = draftDao.findByTime(draftTimeMs);
                if (draftInfo != null) {
                    // A draft restores the text, all nine photo paths and the forward indexes,
                    // then refreshInputState redraws the title, hint, text and grid. Mentions and
                    // group are not restored from the draft.
                    this.content = draftInfo.getContent();
                    this.photo1Path = draftInfo.getPhoto1Path();
                    this.photo2Path = draftInfo.getPhoto2Path();
                    this.photo3Path = draftInfo.getPhoto3Path();
                    this.photo4Path = draftInfo.getPhoto4Path();
                    this.photo5Path = draftInfo.getPhoto5Path();
                    this.photo6Path = draftInfo.getPhoto6Path();
                    this.photo7Path = draftInfo.getPhoto7Path();
                    this.photo8Path = draftInfo.getPhoto8Path();
                    this.photo9Path = draftInfo.getPhoto9Path();
                    this.forwardPhotoIndex = draftInfo.getForwardPhotoIndex();

                    refreshInputState();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The handler was created on the main thread in onCreate, so this runs there and may touch
        // views. The progress view is dismissed for every code.
        dismissProgress();

        if (msg.what == 0) {
            Toast.makeText(getApplicationContext(), R.string.post_rt_ok, Toast.LENGTH_SHORT).show();
            int newRtId = msg.getData().getInt(EXTRA_NEW_RT_ID);
            Intent intent = new Intent();
            intent.putExtra("newrtid", newRtId);
            setResult(RESULT_OK, intent);
            finish();
        } else if (msg.what == 1) {
            Toast.makeText(getApplicationContext(), R.string.please_check_network, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 2 || msg.what == 6) {
            Toast.makeText(getApplicationContext(), R.string.prohibited_speech, Toast.LENGTH_LONG).show();
            if (msg.what == 2) {
                app.setPostLocked(true);
            }
            finish();
        } else if (msg.what == 3) {
            // Shows the server's message if there is one, otherwise a re-login hint, and leaves
            // the screen open.
            String errorMessage = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(errorMessage)) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.relogin, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == 4) {
            Toast.makeText(getApplicationContext(), R.string.no_permission_of_function, Toast.LENGTH_LONG).show();
            finish();
        } else if (msg.what == 5) {
            Toast.makeText(getApplicationContext(), R.string.no_permission_of_action, Toast.LENGTH_LONG).show();
            finish();
        } else if (msg.what == 8) {
            Toast.makeText(getApplicationContext(), R.string.signature_not_match, Toast.LENGTH_SHORT).show();
            finish();
        } else if (msg.what == 7) {
            Toast.makeText(getApplicationContext(), R.string.not_active_user, Toast.LENGTH_SHORT).show();
            finish();
        } else if (msg.what == 10) {
            // The size-limit error keeps the screen open, so images can be removed and the post
            // sent again.
            Toast.makeText(getApplicationContext(), R.string.exceed_size_limit, Toast.LENGTH_SHORT).show();
        }

        // Re-enables send after any message; returning false reports the message as not fully
        // handled.
        titleBar.actionButton.setEnabled(true);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in checkStoragePermission. Every grant result must be
        // granted.
        if (requestCode == 1) { // If request is cancelled, the result arrays are empty.
            if (!PermissionUtils.allGranted(grantResults)) {
                // Only a toast on denial; a grant does not reopen the picker here.
                Toast.makeText(this, R.string.no_permissions_grant, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**判断是否可以进入上个页面*/
    @Override
    protected boolean isBackAllowed() {
        // Trimmed text under 10 characters leaves without a prompt, even if images are attached.
        String content = contentEdit.getText().toString().trim();
        if (content.length() < 10) {
            return true;
        }
        // Leaves without a prompt when the text barely differs from the loaded draft: a length gap
        // under 5 and one text containing the other. Example: draft "hello world today" (17) and
        // current "hello world toda" (16) differ by 1 and are contained, so true.
        if (draftTimeMs > 0) {
            DraftDao draftDao = new DraftDao(context);
            DraftInfo draftInfo = draftDao.findByTime(draftTimeMs);
            if (draftInfo != null) {
                int minusLength = Math.abs(draftInfo.getContent().length() - content.length());
                if (minusLength < 5 && (draftInfo.getContent().contains(content) || content.contains(draftInfo.getContent()))) {
                    return true;
                }
            }
        }

        // Offers exit, cancel and save-draft. The method returns false so the caller does not
        // finish; exit and save finish from the dialog, and save stores a new draft through
        // saveDraft first.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.compose_rt_exit_prompt);
        builder.setTitle(R.string.no_sent_cancel_alert_title);
        builder.setPositiveButton(getResources().getString(R.string.exit_alert_label), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_label), (dialog, i) -> {
            dialog.dismiss();
        });
        builder.setNeutralButton(getResources().getString(R.string.save_draft_label), (dialog, i) -> {
            saveDraft();
            dialog.dismiss();
            finish();
        });
        builder.create().show();
        return false;
    }
}

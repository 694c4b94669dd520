/*
 * Shows one message as a list cell: author photo and name, text, a photo grid, an optional quoted
 * message with its own grid, time, source, reply and like counts, and an optional bottom bar. The
 * constructor inflates the layout and attaches the listeners once. bind() then fills the views for
 * one message and can run again on the same cell, so it sets each visibility both ways. Every
 * listener reads the message and photos fields that bind() sets, so bind() must run before any
 * tap. Tapping the body opens a detail screen and a long press opens a four-item popup (reply,
 * copy, share, report). The like button changes the count locally, syncs the new state in the
 * background and reports it to the registered CellButtonClickListener.
 */
package com.sollelia.activitys.rt.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.BackgroundTasks;
import util.TextTagUtils;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.rt.ViewRtActivity;
import com.sollelia.activitys.tribe.rt.TribeRtDetailActivity;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The only constructor takes an Activity and a width instead of the standard (Context,
 * AttributeSet) pair, so this view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class RtCellView extends RelativeLayout {

    /**
     * Used for resources, for starting screens (some with startActivityForResult), and as the
     * route to the application object, which is cast to Declare.
     */
    Activity activity;
    /**
     * Cell width in pixels. Only the constructor reads it, to size the two image grids.
     */
    int containerWidth;

    PlayerProfile message;
    /**
     * Raw lists set by bind(). Elements are cast to RtPhotoInfo, and openDetail() casts photos to
     * an ArrayList of Parcelable, so callers must pass lists that satisfy both casts.
     */
    List photos, quotePhotos;
    SKHeadPhotoLabelView headPhoto;
    SKUserNameTextView nameView;
    TextView contentView;
    SKImageGridView photoGrid;
    RelativeLayout photoGridContainer;
    TextView quoteText;
    SKImageGridView quoteGrid;
    LinearLayout quoteLayout;

    TextView timeView, sourceView;

    Button replyButton;
    TextView replyCountView;
    Button likeButton;
    TextView likeCountView;

    RelativeLayout detailLayout;

    ImageView badgeImage;
    RelativeLayout bottomLayout;
    TextView bottomText;

    /**
     * May be null. Each listener checks it before forwarding.
     */
    CellButtonClickListener cellButtonListener;

    /**
     * Callbacks from the cell to its host. Each one receives the id of the bound message.
     */
    public interface CellButtonClickListener {
        void onActionClick(int messageId);

        void onBottomClick(int messageId);

        /**
         * Receives the like state after the toggle, not before it.
         */
        void onAttitudeChanged(int messageId, boolean isAttituded);
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (cellButtonListener != null) {
                cellButtonListener.onActionClick(message.getId());
            }
        }
    };

    View.OnClickListener bottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (cellButtonListener != null) {
                cellButtonListener.onBottomClick(message.getId());
            }
        }
    };

    /**
     * Flips isVerified() and moves the getMana() count by one in the same direction. If a liked
     * message has a count of 1 and is unliked, the count becomes 0 and the label is cleared, which
     * matches how bind() shows zero. The new state is then sent through
     * BackgroundTasks.syncInBackground with the message id and the author id (getAge()), the host
     * is notified, and the button gets a scale animation from 1.5x to 1x lasting 300 ms, starting
     * after 200 ms.
     */
    View.OnClickListener attitudeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            message.setVerified(!message.isVerified());
            updateLikeButton();
            if (message.isVerified()) {
                message.setMana(message.getMana() + 1);
                likeCountView.setText(String.valueOf(message.getMana()));
            } else {
                message.setMana(message.getMana() - 1);
                if (message.getMana() == 0) {
                    likeCountView.setText("");
                } else {
                    likeCountView.setText(String.valueOf(message.getMana()));
                }
            }

            BackgroundTasks.syncInBackground(activity, 10, message.getId(),
                    message.getAge(), message.isVerified());

            if (cellButtonListener != null) {
                cellButtonListener.onAttitudeChanged(message.getId(), message.isVerified());
            }

            Animation an = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                    Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.7);
            an.setDuration(300);
            an.setStartOffset(200);
            likeButton.setAnimation(an);
        }
    };

    View.OnClickListener replyClickListener = v -> openReply(false);

    View.OnClickListener detailClickListener = v -> openDetail();

    /**
     * The popup view and its window are created on the first long press and reused afterwards. The
     * switch indices follow the order of the selects array (0 reply, 1 copy, 2 share, 3 report),
     * so the two must change together.
     */
    View.OnLongClickListener longPressListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            if (selectPopup == null) {
                selectPopup = new PopupSelectSingleView(activity, 0);
                selectPopup.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {

                    @Override
                    public void onOutsideTouch() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        switch (index) {
                            case 3:
                                reportUser();
                                break;
                            case 1: {
                                // Passes an empty string when there is no photo, and
                                // copyToClipboard() appends the photo line only when that string
                                // is non-empty.
                                String photoPath = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0)).getPhotoUrl();
                                copyToClipboard(message.getPhone(), photoPath);
                            }
                            break;
                            case 0:
                                openReply(false);
                                break;
                            case 2:
                                share();
                        }
                    }
                });
            }
            // The labels are rebuilt and set again on every long press, including when the popup
            // already exists.
            String[] selects = {activity.getResources().getString(R.string.log_reply),
                    activity.getResources().getString(R.string.log_copy), activity.getResources().getString(R.string.log_share),
                    activity.getResources().getString(R.string.log_report)};

            selectPopup.setItems(selects, -1);

            if (popupWindow == null) {
                // A full-screen, focusable window with a half-transparent background, centred over
                // the window that holds nameView. Both popup callbacks dismiss it before acting.
                popupWindow = new PopupWindow(selectPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.half_transparent_bg)));
            }

            popupWindow.showAtLocation(nameView, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press, so the click listener on detailLayout does
            // not also open the detail screen.
            return true;
        }
    };

    PopupSelectSingleView selectPopup;
    PopupWindow popupWindow;

    public RtCellView(Activity activity, int containWidth) {
        super(activity);
        this.activity = activity;
        this.containerWidth = containWidth;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rt_cell, this);

        headPhoto = findViewById(R.id.head_photo_image);
        nameView = findViewById(R.id.rt_cell_name);
        contentView = findViewById(R.id.rt_content_view);

        photoGrid = findViewById(R.id.rt_photo_image);
        photoGridContainer = findViewById(R.id.rt_forward_header);
        quoteText = findViewById(R.id.rt_forward_contet);
        quoteGrid = findViewById(R.id.rt_forward_image);
        quoteLayout = findViewById(R.id.rt_quote_layout);

        timeView = findViewById(R.id.rt_bottom_time_view);
        sourceView = findViewById(R.id.rt_bottom_source_view);

        replyButton = findViewById(R.id.reply_button);
        replyCountView = findViewById(R.id.reply_count_view);
        likeButton = findViewById(R.id.like_button);
        likeCountView = findViewById(R.id.like_count_view);

        detailLayout = findViewById(R.id.detail_layout);
        // detailLayout responds to both a tap and a long press, while photoGrid responds only to a
        // long press.
        detailLayout.setOnClickListener(detailClickListener);

        detailLayout.setOnLongClickListener(longPressListener);

        photoGrid.setOnLongClickListener(longPressListener);

        // Each grid is the cell width minus a fixed dp margin: 63 dp for the main grid and 68 dp
        // for the quoted grid.
        photoGrid.setGridWidth(containerWidth - AppUtils.dpToPx(activity, 63));
        photoGrid.setShowThumbnail(true);
        photoGrid.setShowThumbnailSizeWhenSingle(true);
        quoteGrid.setGridWidth(containerWidth - AppUtils.dpToPx(activity, 68));
        quoteGrid.setShowThumbnail(true);
        quoteGrid.setShowThumbnailSizeWhenSingle(true);

        replyButton.setOnClickListener(replyClickListener);

        likeButton.setOnClickListener(attitudeClickListener);

        badgeImage = findViewById(R.id.badge_image_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomText = findViewById(R.id.bottom_text_view);
        bottomLayout.setOnClickListener(bottomClickListener);

        // The action button only forwards to the host. What it does is up to the
        // CellButtonClickListener.
        findViewById(R.id.msg_action_btn).setOnClickListener(actionClickListener);
    }

    /**
     * Opens the report screen with report type 0, the author id, the name, the message id, the
     * text and the first photo URL, or an empty string when there is no photo.
     */
    private void reportUser() {
        String photoPath = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0)).getPhotoUrl();
        // Widened to long, so the report screen receives report_messageid as a long extra and must
        // read it as a long.
        long id = message.getId();
        Intent intent = new Intent();
        intent.setClass(activity, UserReportActivity.class);
        intent.putExtra("report_type", 0);
        intent.putExtra("report_userid", message.getAge());
        intent.putExtra("report_username", message.getName());
        intent.putExtra("report_messageid", id);
        intent.putExtra("report_content", message.getPhone());
        intent.putExtra("report_photourl", photoPath);
        activity.startActivity(intent);
    }

    /**
     * Picks the background from the current like state. Called after each toggle and at the end of
     * bind().
     */
    private void updateLikeButton() {
        if (message.isVerified()) {
            likeButton.setBackgroundResource(R.drawable.msg_attitude_bg_hovered);
        } else {
            likeButton.setBackgroundResource(R.drawable.msg_attitude_bg);
        }
    }

    /**
     * If photoId is non-empty, the rt_copy_with_photo format string, filled with the photo URL, is
     * appended to the text. The result is copied as plain text and a short toast confirms the
     * copy.
     */
    private void copyToClipboard(String content, String photoId) {

        if (!TextUtils.isEmpty(photoId)) {
            content += String.format(activity.getString(R.string.rt_copy_with_photo), photoId);
        }

        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("juntuan", content));
        Toast.makeText(activity.getApplicationContext(), R.string.log_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * With isRtQuote the reply targets the quoted message, taken from getAttack(), getDefense()
     * and getAddress(). Otherwise it targets this message. Request code 3 lets the calling
     * activity recognise the result.
     */
    private void openReply(boolean isRtQuote) {
        Intent intent = new Intent();
        // Topic id (getExp()) and group id (getLevel()) are sent in both branches. Only the reply
        // target changes.
        intent.putExtra("replytopicid", message.getExp());
        intent.putExtra("groupid", message.getLevel());
        if (isRtQuote) {
            intent.putExtra("replyrtid", message.getAttack());
            intent.putExtra("replyuserid", message.getDefense());
            intent.putExtra("replyusername", message.getAddress());
        } else {
            intent.putExtra("replyrtid", message.getId());
            intent.putExtra("replyuserid", message.getAge());
            intent.putExtra("replyusername", message.getName());
        }
        intent.setClass(activity, NewRtActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    private void share() {
        Intent intent = new Intent();
        // Same first-photo-or-empty rule as copy and report.
        String photoPath = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0)).getPhotoUrl();
        intent.putExtra("content", message.getPhone());
        intent.putExtra("photourl", photoPath);
        intent.setClass(activity, ShareActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Level 102 goes to the tribe detail screen with only the topic id. Otherwise ViewRtActivity
     * always gets the topic id, plus every display field and the photo list when the message id
     * equals the topic id. Request code 1 identifies the result.
     */
    private void openDetail() {
        if (message.getLevel() == 102) {
            Intent intent = new Intent();
            intent.putExtra("topicid", message.getExp());
            intent.setClass(activity, TribeRtDetailActivity.class);
            activity.startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("topicid", message.getExp());
        if (message.getExp() == message.getId()) {
            intent.putExtra("rtid", message.getId());
            intent.putExtra("userid", message.getAge());
            intent.putExtra("username", message.getName());
            intent.putExtra("usersex", message.getScore());
            intent.putExtra("usertype", message.getGold());
            intent.putExtra("userlevel", message.getRank());
            intent.putExtra("headphotourl", message.getBio());
            intent.putExtra("headthumbnailphotourl", message.getWebsite());
            intent.putExtra("rtcontent", message.getPhone());
            intent.putExtra("rtphotonum", message.getWins());
            intent.putExtra("rttime", message.getEmail());
            intent.putExtra("groupid", message.getLevel());
            intent.putExtra("attitudenum", message.getMana());
            intent.putExtra("replynum", message.getHp());
            intent.putExtra("replytime", message.getNickname());
            intent.putExtra("isattituded", message.isVerified());
            intent.putExtra("ismemberuser", message.isPremium());
            intent.putExtra("curtraininglevel", message.getPoints());
            // Throws ClassCastException unless photos is an ArrayList. A put of this kind also
            // requires Parcelable elements.
            intent.putParcelableArrayListExtra("rtphotolist", (ArrayList<? extends Parcelable>) photos);
        }
        intent.setClass(activity, ViewRtActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * historyIntent shows reply time instead of post time, showSource adds the "from" line,
     * showTip is passed on to the source-label builder, withButton shows the action button, and
     * isNewLetter shows the bottom bar and can show the badge.
     */
    public void bind(PlayerProfile msg, List photoList, List qPhotoList, boolean historyIntent, boolean showSource, boolean showTip,
                     boolean withButton, boolean isNewLetter) {
        message = msg;
        photos = photoList;
        quotePhotos = qPhotoList;
        // Current user id from the app's Declare object. isSelf compares it with the author id
        // from getAge().
        int id = ((Declare) activity.getApplicationContext()).getMeasurement().getSequence();
        boolean isSelf = id == msg.getAge();

        headPhoto.setHeadPhotoUrl(msg.getWebsite());
        headPhoto.setPlaceHolderByUserId(msg.getAge());
        headPhoto.bindUserClick(msg.getAge(), msg.getName(), msg.getScore());
        // Level 102 selects tribe styling for the head photo, the same level check openDetail()
        // uses to choose the tribe screen.
        if (msg.getLevel() == 102) {
            headPhoto.setTribeUserParams(msg.getGold());
        } else {
            headPhoto.updateBadges(msg.getGold(), msg.isPremium(), msg.getPoints());
        }

        nameView.setUser(msg.getAge(), msg.getName(), msg.getScore(), true);
        // anchorId tracks the lowest visible block, moving from name to text, then photos, then
        // the quoted message, and quoteLayout is placed below it. With no text, some photos and no
        // quote, quoteLayout ends up below photoGrid.
        int anchorId = nameView.getId();

        // 一级内容
        if (TextUtils.isEmpty(msg.getPhone())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            String text = AppUtils.appendSourceLabel(activity, msg.getPhone(), msg.getRank(), msg.getGold(), showTip);
            contentView.setText(TextTagUtils.toSpannableText(activity, text));
            anchorId = contentView.getId();
        }
        // 一级图片
        if (photos.size() == 0 || (((Declare) activity.getApplicationContext()).getSettings().getNotify() && !isSelf)) {
            photoGrid.setVisibility(GONE);
        } else {
            photoGrid.setVisibility(VISIBLE);
            photoGrid.setMediaList(photos);
            anchorId = photoGrid.getId();
        }

        // 引用RT
        if (msg.getAttack() != 0 && msg.getDefense() != 0) {
            photoGridContainer.setVisibility(VISIBLE);
            LayoutParams lp = (LayoutParams) photoGridContainer.getLayoutParams();
            // addRule replaces any earlier BELOW rule, so rebinding moves the block instead of
            // stacking rules.
            lp.addRule(RelativeLayout.BELOW, anchorId);
            photoGridContainer.setLayoutParams(lp);

            anchorId = photoGridContainer.getId();

            String sourceString = msg.getCountry();
            sourceString = AppUtils.appendSourceLabel(activity, sourceString, msg.getQuota(), msg.getPower(), showTip);
            quoteText.setText(TextTagUtils.buildNamedSpan(activity, sourceString, msg.getDefense(), msg.getAddress(),
                    msg.getSpeed(), true));

            // The same photo suppression as above, written as the opposite condition.
            if (qPhotoList.size() > 0 && (!((Declare) activity.getApplicationContext()).getSettings().getNotify() || isSelf)) {
                quoteGrid.setVisibility(VISIBLE);
                quoteGrid.setMediaList(qPhotoList);
            } else {
                quoteGrid.setVisibility(GONE);
            }

        } else {
            photoGridContainer.setVisibility(GONE);
        }

        LayoutParams lp = (LayoutParams) quoteLayout.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, anchorId);
        quoteLayout.setLayoutParams(lp);

        // time
        if (historyIntent && msg.getHp() > 0) {
            String s = activity.getString(R.string.rt_reply_time) + AppUtils.formatTimeAgo(activity, msg.getNickname());
            timeView.setText(s);
        } else {
            timeView.setText(AppUtils.formatTimeAgo(activity, msg.getEmail()));
        }


        // from xxx
        if (showSource) {
            // If the level has no label, error_incognito is shown instead.
            String sourceStringRes = AppUtils.getErrorMessage(activity, msg.getLevel());
            if (TextUtils.isEmpty(sourceStringRes)) {
                sourceStringRes = getResources().getString(R.string.error_incognito);
            }
            String source = activity.getString(R.string.rt_source) + " " + sourceStringRes;
            sourceView.setText(source);
            sourceView.setVisibility(VISIBLE);
        } else {
            sourceView.setVisibility(GONE);
        }

        // Zero or negative counts show an empty label rather than "0".
        if (msg.getHp() > 0) {
            replyCountView.setText(String.valueOf(msg.getHp()));
        } else {
            replyCountView.setText("");
        }

        if (msg.getMana() > 0) {
            likeCountView.setText(String.valueOf(msg.getMana()));
        } else {
            likeCountView.setText("");
        }
        updateLikeButton();

        // bottom
        if (msg.getVip() > 0 && msg.getCoins() == 0 && (!withButton || isNewLetter)) {
            badgeImage.setVisibility(VISIBLE);
        } else {
            badgeImage.setVisibility(GONE);
        }

        // When neither bottom element is wanted, only the separator is hidden here. The action
        // button and bottom bar keep whatever visibility they already had.
        if (!withButton && !isNewLetter) {
            findViewById(R.id.bottom_separator).setVisibility(GONE);
            return;
        }
        findViewById(R.id.bottom_separator).setVisibility(VISIBLE);
        if (withButton) {
            findViewById(R.id.msg_action_btn).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.msg_action_btn).setVisibility(GONE);
        }

        if (isNewLetter) {
            bottomLayout.setVisibility(VISIBLE);
            // getVip() above zero selects the chat label. Any other value selects the request
            // label.
            if (msg.getVip() > 0) {
                bottomText.setText(R.string.contact_chat);
            } else {
                bottomText.setText(R.string.contact_request);
            }
        } else {
            bottomLayout.setVisibility(GONE);
        }
    }

    /**
     * Passing null stops all forwarding, because every listener checks for null.
     */
    public void setOnCellButtonClickListener(CellButtonClickListener listener) {
        cellButtonListener = listener;
    }
}

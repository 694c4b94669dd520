/*
 * Shows a left-hand incoming message for an ArticleDraft: an avatar with badges, the sender name
 * followed by a tier and count label, an optional time, and one content view chosen from image,
 * meme or colored text. A long press on the avatar forwards the sender's id, name and createdAt
 * value to OnMessageLeftCellClickedListener. A long press on any content view opens a full-screen
 * menu that is built once, while its items are rebuilt on each press from the current message.
 * setData stores that message, which the menu actions and the avatar handler later read.
 */
package com.sollelia.activitys.survivor.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FormatUtil;
import util.TextTagUtils;
import util.TierUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.model.ArticleDraft;
import com.sollelia.model.IntPair;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MessageLeftCellView extends RelativeLayout {
    /**
     * Receives the message's sortIndex, headline and createdAt as friendID, friendName and
     * friendRating.
     */
    public interface OnMessageLeftCellClickedListener {
        void onAvatarLongClicked(int friendID, String friendName, long friendRating);
    }

    Context context;
    SKHeadPhotoLabelView avatarView;
    TextView timeText;
    TextView contentText;
    SKMessageImageView imageView;
    SKMemeView memeView;
    SKUserNameTextView nameText;
    ArticleDraft message;
    PopupWindow menuPopup;
    PopupSelectSingleView menuView;
    /**
     * Used only to cap the meme view's width, after subtracting the meme_max_offset dimension.
     */
    int maxWidth;

    OnMessageLeftCellClickedListener clickListener;

    /**
     * Returns true even when no listener is set, so the long press is always consumed.
     */
    private OnLongClickListener avatarLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                clickListener.onAvatarLongClicked(message.getSortIndex(), message.getHeadline(), message.getCreatedAt());
            }
            return true;
        }
    };

    private OnLongClickListener textLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only the view and its callback are created once. The item list below is set again on
            // every press because it depends on the message shown.
            if (menuView == null) {
                menuView = new PopupSelectSingleView(context, 0);
                menuView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        // Index 0 is always report. Meme messages get a one-entry menu with report
                        // only, while other messages also offer copy (1) and share (2).
                        switch (index) {
                            case 0:
                                reportMessage();
                                break;
                            case 1:
                                copyMessage();
                                break;
                            case 2:
                                shareMessage();
                                break;
                        }
                    }
                });
            }
            String[] items;
            // Uses the same isSpecialTag test on coverImage that setData uses to choose the meme
            // view.
            if (TextTagUtils.isSpecialTag(message.getCoverImage())) {
                items = new String[]{context.getResources().getString(R.string.report_text)};
            } else {
                items = new String[]{
                        context.getResources().getString(R.string.report_text),
                        context.getResources().getString(R.string.copy_content),
                        context.getResources().getString(R.string.share_text)};
            }

            menuView.setItemsWithoutChecked(items, -1);

            if (menuPopup == null) {
                // The window covers the whole parent and is reused across presses. Taps outside
                // the items reach onOutsideTouch, which dismisses it.
                menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                menuPopup.setFocusable(true);
                menuPopup.setOutsideTouchable(true);
                menuPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.lightbox_background)));
            }
            // contentText only supplies the window. The menu is centered whichever content view
            // was pressed, including a hidden contentText.
            menuPopup.showAtLocation(contentText, Gravity.CENTER, 0, 0);

            return true;
        }
    };

    public MessageLeftCellView(Context context, int maxWidth) {
        super(context);

        this.context = context;
        this.maxWidth = maxWidth;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_message_left_cell, this);

        avatarView = (SKHeadPhotoLabelView) findViewById(R.id.avatar_view);
        timeText = (TextView) findViewById(R.id.time_text);
        contentText = (TextView) findViewById(R.id.content_text);
        nameText = (SKUserNameTextView) findViewById(R.id.nick_name_text);
        imageView = (SKMessageImageView) findViewById(R.id.image_view);
        memeView = (SKMemeView) findViewById(R.id.meme_view);
        // The meme view's width is capped at the cell's width minus the meme_max_offset dimension.
        memeView.setMaxWidth(maxWidth - context.getResources().getDimensionPixelOffset(R.dimen.meme_max_offset));

        nameText.setClickable(false);
        avatarView.setOnLongClickListener(avatarLongClickListener);

        contentText.setOnLongClickListener(textLongClickListener);
        // Image, meme and text share one menu handler, and only one of them is visible at a time.
        imageView.setOnLongClickListener(textLongClickListener);
        memeView.setOnLongClickListener(textLongClickListener);
    }

    /**
     * Unlike the right-hand cell, the user name sent with the report comes from getThumbnail, the
     * same value shown before the rating in nameText.
     */
    private void reportMessage() {
        Intent intent = new Intent();
        intent.setClass(context, UserReportActivity.class);
        intent.putExtra("report_type", 5);
        intent.putExtra("report_userid", message.getSortIndex());
        intent.putExtra("report_username", message.getThumbnail());
        intent.putExtra("report_messageid", message.getCreatedAt());
        intent.putExtra("report_content", message.getAuthor());
        intent.putExtra("report_photourl", message.getCategory());
        context.startActivity(intent);
    }

    /**
     * A non-empty category overwrites the author text, so image messages copy the category and
     * text messages copy the author. If both are empty, an empty string is copied.
     */
    private void copyMessage() {
        String copyString = "";
        if (!TextUtils.isEmpty(message.getAuthor())) {
            copyString = message.getAuthor();
        }
        if (!TextUtils.isEmpty(message.getCategory())) {
            copyString = message.getCategory();
        }

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is the clip's label. The copied text is copyString.
        ClipData clipData = ClipData.newPlainText("juntuan", copyString);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(context.getApplicationContext(), R.string.copy_successful, Toast.LENGTH_SHORT).show();
    }

    private void shareMessage() {
        Intent intent = new Intent();
        intent.putExtra("content", message.getAuthor());
        intent.putExtra("photourl", message.getCategory());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * The avatar, name line and time are refreshed on every call, and all three content views are
     * reset, so a reused cell keeps no leftover state.
     */
    public void setData(ArticleDraft message) {
        this.message = message;
        if (message.isPublished()) {
            timeText.setVisibility(GONE);
        }
        else {
            timeText.setVisibility(VISIBLE);
            timeText.setText(AppUtils.formatRecentDate(context, message.getBody()));
        }
        avatarView.setHeadPhotoUrl(message.getSlug());
        avatarView.bindUserClick(message.getSortIndex(), message.getHeadline(), message.getViews());
        // The first badge argument is always 0 here. The featured flag and rating come from the
        // message.
        avatarView.updateBadges(0, message.isFeatured(), message.getRating());

        nameText.setUser(message.getSortIndex(), message.getHeadline(), message.getViews(), false);
        // Fills the rating_text format with the tier name for the rating and the formatted like
        // count. The result is shown after the thumbnail text, separated by one space.
        String textRating = String.format(context.getString(R.string.rating_text), TierUtils.getTierName(context, message.getRating()),
                FormatUtil.formatCount(context, message.getLikes()));
        nameText.setText(message.getThumbnail() + " " + textRating);

        // All content views are hidden first, and exactly one of them is made visible below.
        contentText.setVisibility(GONE);
        imageView.setVisibility(GONE);
        memeView.setVisibility(GONE);
        // A non-empty category takes priority over meme and text. The size comes from
        // computeThumbnailSize alone, with wordCount and readingTime as the image dimensions.
        if (!TextUtils.isEmpty(message.getCategory())) {
            imageView.setVisibility(VISIBLE);
            imageView.bindImage(message.getTag(), message.getCategory(), message.getWordCount(), message.getReadingTime());
            IntPair pair = AppUtils.computeThumbnailSize(context, message.getWordCount(), message.getReadingTime());
            LayoutParams p = (LayoutParams) imageView.getLayoutParams();
            p.width = pair.getFirst();
            p.height = pair.getSecond();
            imageView.setLayoutParams(p);
        } else {
            // A special tag in coverImage selects the meme view, which gets the cover image,
            // author text and title.
            if (TextTagUtils.isSpecialTag(message.getCoverImage())) {
                memeView.setVisibility(VISIBLE);
                memeView.updateMeme(message.getCoverImage(), message.getAuthor(), message.getTitle(), false);
            } else {
                contentText.setVisibility(VISIBLE);
                contentText.setText(TextTagUtils.toSpannableText(context, message.getAuthor()));
                // The title holds the text color. When empty, the normal text color is used;
                // otherwise it is parsed by AppUtils.parseColor.
                if (TextUtils.isEmpty(message.getTitle())) {
                    contentText.setTextColor(ContextCompat.getColor(context, R.color.normal_text_color));
                } else {
                    contentText.setTextColor(AppUtils.parseColor(message.getTitle()));
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops avatar long presses from being forwarded.
     */
    public void setOnMessageLeftCellClickedListener(OnMessageLeftCellClickedListener l) {
        this.clickListener = l;
    }
}

/*
 * Shows a right-hand message bubble for an ArticleDraft: an optional recent-time label, a
 * month/day label, an image sized to fit, and tag-formatted text. setData stores the message, and
 * the copy, share and report actions read it later, so it must be called before the bubble can be
 * long-pressed. A long press opens a full-screen popup menu that is built on first use and then
 * reused. Its three entries copy the message to the clipboard, open ShareActivity, or open
 * UserReportActivity.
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
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.model.ArticleDraft;
import com.sollelia.model.IntPair;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

/**
 * Message Center Cell View
 */

public class MessageCenterCellView extends RelativeLayout {
    Context context;
    ArticleDraft message;
    SKMessageImageView imageView;
    TextView timeText;
    TextView dateText;
    TextView contentText;
    int thumbnailSize;
    int maxImageWidth;
    PopupWindow menuPopup;
    PopupSelectSingleView menuView;

    /**
     * The menu view and its window are created only on the first long press and kept for later
     * ones. The item order set here must match the switch below: 0 copy, 1 share, 2 report.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (menuView == null) {
                menuView = new PopupSelectSingleView(context, 0);
                String[] items = {
                        context.getResources().getString(R.string.copy_content),
                        context.getResources().getString(R.string.share_text),
                        context.getResources().getString(R.string.report_message_text)};
                menuView.setItemsWithoutChecked(items, -1);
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
                        // Each branch runs after the popup is dismissed, so a started activity
                        // does not open under the menu.
                        switch (index) {
                            case 0:
                                copyMessage();
                                break;
                            case 1:
                                shareMessage();
                                break;
                            case 2:
                                reportMessage();
                                break;
                        }
                    }
                });
            }

            if (menuPopup == null) {
                // The window fills the parent in both directions. Taps that miss the items land on
                // the menu view itself, which reports them as onOutsideTouch and dismisses it.
                menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                menuPopup.setFocusable(true);
                menuPopup.setOutsideTouchable(true);
                menuPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.lightbox_background)));
            }
            // dateText only supplies the window to attach to. Gravity.CENTER with zero offsets
            // centers the menu in that window.
            menuPopup.showAtLocation(dateText, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press so no click is delivered after it.
            return true;
        }
    };

    public MessageCenterCellView(Context context, int maxWidth) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_message_right_cell, this);

        timeText = (TextView) findViewById(R.id.time_text);
        dateText = (TextView) findViewById(R.id.date_text);
        contentText = (TextView) findViewById(R.id.right_content_text);
        imageView = (SKMessageImageView) findViewById(R.id.image_view);

        findViewById(R.id.content_bubble).setOnLongClickListener(longClickListener);

        thumbnailSize = AppUtils.dpToPx(context, 100f);
        // Images may be at most the given width minus 84 dp. On a 3x-density screen with maxWidth
        // 1080 px that is 1080 − 252 = 828 px, and thumbnailSize is 300 px.
        maxImageWidth = maxWidth
                - AppUtils.dpToPx(context, 84f);
    }

    /**
     * Sends report type 5 with the message's sortIndex, headline, createdAt, author text and
     * category, passed as user id, user name, message id, content and photo URL.
     */
    private void reportMessage() {
        Intent intent = new Intent();
        intent.setClass(context, UserReportActivity.class);
        intent.putExtra("report_type", 5);
        intent.putExtra("report_userid", message.getSortIndex());
        intent.putExtra("report_username", message.getHeadline());
        intent.putExtra("report_messageid", message.getCreatedAt());
        intent.putExtra("report_content", message.getAuthor());
        intent.putExtra("report_photourl", message.getCategory());
        context.startActivity(intent);
    }

    /**
     * Joins category and author in that order with no separator, skipping whichever is empty. If
     * both are empty, an empty string is still copied.
     */
    private void copyMessage() {
        String copyString = "";
        if (!TextUtils.isEmpty(message.getCategory())) {
            copyString += message.getCategory();
        }
        if (!TextUtils.isEmpty(message.getAuthor())) {
            copyString += message.getAuthor();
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
     * Every branch sets visibility both ways, so a reused cell shows nothing left over from the
     * previous message.
     */
    public void setData(ArticleDraft message) {
        this.message = message;
        // Published messages hide the time label. Others show the body string formatted as a
        // recent date.
        if (message.isPublished()) {
            timeText.setVisibility(GONE);
        }
        else {
            timeText.setVisibility(VISIBLE);
            timeText.setText(AppUtils.formatRecentDate(context, message.getBody()));
        }
        // Expects the body to start like YYYY-MM-DD: characters 5–6 give the month and 8–9 give
        // the day. A body shorter than 10 characters throws StringIndexOutOfBoundsException.
        dateText.setText(message.getBody().substring(5,7) + context.getString(R.string.month)
                +message.getBody().substring(8,10) + context.getString(R.string.day));

        // wordCount and readingTime are used here as the image's width and height, so the image is
        // hidden when there is no category or either size is not positive.
        if (TextUtils.isEmpty(message.getCategory()) || message.getWordCount() <= 0
                || message.getReadingTime() <= 0) {
            imageView.setVisibility(GONE);
        }
        else {
            imageView.setVisibility(VISIBLE);
            IntPair pair = new IntPair();
            // An image taller than twice maxImageWidth and more than twice as tall as it is wide
            // uses thumbnail sizing. Otherwise it is fitted between thumbnailSize and
            // maxImageWidth. For example, with maxImageWidth 828, width 400 and height 2000: 2000
            // > 1656 and 2000 > 800, so the thumbnail path is taken.
            if (message.getReadingTime() > maxImageWidth * 2 && message.getReadingTime() > message.getWordCount() * 2) {
                pair = AppUtils.computeThumbnailSize(context, message.getWordCount(), message.getReadingTime());
            } else {
                pair = AppUtils.computeImageSize(message.getWordCount(), message.getReadingTime(), thumbnailSize, maxImageWidth);
            }
            // The computed pair is written straight into the view's layout params: first as width,
            // second as height.
            LayoutParams p = (LayoutParams) imageView.getLayoutParams();
            p.width = pair.getFirst();
            p.height = pair.getSecond();
            imageView.setLayoutParams(p);
            imageView.bindImage(message.getTag(), message.getCategory(), message.getWordCount(), message.getReadingTime());
        }

        // The author field holds the message text. It is converted to styled text by TextTagUtils
        // and hidden when empty.
        if (TextUtils.isEmpty(message.getAuthor())) {
            contentText.setVisibility(GONE);
        }
        else {
            contentText.setVisibility(VISIBLE);
            contentText.setText(TextTagUtils.toSpannableText(context, message.getAuthor()));
        }
    }
}

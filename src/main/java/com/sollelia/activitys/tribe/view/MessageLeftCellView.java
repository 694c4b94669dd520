/*
 * Shows one message as a row. setData stores a MediaTrack and shows its time, head photo and name,
 * plus exactly one of an image, a meme or rich text. Taps and long taps on the head photo go to a
 * MessageCellListener along with message.getTrackNumber(). Long taps on the content open a lazily
 * built full-screen popup offering report, copy and share. The click handlers and popup actions
 * all read the stored message, so setData must run before any click reaches them.
 */
package com.sollelia.activitys.tribe.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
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
import com.sollelia.model.IntPair;
import com.sollelia.model.MediaTrack;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

import app.listener.MessageCellListener;

public class MessageLeftCellView extends RelativeLayout {

    Context context;
    SKHeadPhotoLabelView headPhoto;
    SKUserNameTextView userName;
    TextView timeText;
    TextView contentText;
    SKMessageImageView imageView;
    SKMemeView memeView;
    /**
     * The message last bound by setData. Every click handler and popup action dereferences it, so
     * it must be non-null before the user interacts with the cell.
     */
    MediaTrack message;
    MessageCellListener cellClickListener;
    /**
     * The popup window and its content view are created on the first long click and reused for
     * later long clicks on this cell.
     */
    PopupWindow popupWindow;
    PopupSelectSingleView popupSelectView;
    int cellWidth;

    public MessageLeftCellView(Context context, int cellWidth) {
        super(context);
        this.context = context;
        this.cellWidth = cellWidth;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_left_cell, this);
        headPhoto = (SKHeadPhotoLabelView)findViewById(R.id.head_photo);
        timeText = (TextView)findViewById(R.id.time_text);
        contentText = (TextView)findViewById(R.id.content_text);
        userName = (SKUserNameTextView)findViewById(R.id.nickname_text);
        imageView = (SKMessageImageView) findViewById(R.id.image_view);
        memeView=findViewById(R.id.meme_view);

        // Meme width is capped at the cell width minus the meme_thumb_size dimension. For example,
        // a 1080 px cell with a 150 px dimension allows 930 px.
        memeView.setMaxWidth(this.cellWidth - this.context.getResources().getDimensionPixelOffset(R.dimen.meme_thumb_size));
        userName.setClickable(false);

        headPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MessageCellListener listener = cellClickListener;
                if (listener != null) {
                    listener.onHeadPhotoClick(message.getTrackNumber());
                }
            }
        });
        // Returns true only when a listener handled the long tap. Without a listener the event is
        // not consumed, and the view's normal handling continues.
        headPhoto.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                MessageCellListener listener = cellClickListener;
                if (listener != null) {
                    listener.onHeadPhotoLongClick(message.getTrackNumber());
                    return true;
                }
                return false;
            }
        });

        // Text, image and meme share one long-click handler, so the popup opens for whichever
        // content view is visible.
        contentText.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);
    }

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (popupSelectView == null) {
                popupSelectView = new PopupSelectSingleView(context, 0);
                String[] items = {context.getResources().getString(R.string.copy),
                                context.getResources().getString(R.string.share),
                                context.getResources().getString(R.string.report)};
                // These first items are replaced by the list set below on every long click, so the
                // index mapping in onItemSelected follows that later list.
                popupSelectView.setItemsWithoutChecked(items, -1);
                popupSelectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (popupWindow != null) popupWindow.dismiss();
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if (popupWindow != null) popupWindow.dismiss();
                        // Index 0 is report, 1 is copy and 2 is share, matching the order set
                        // below. The meme case shows only report, so only index 0 can occur there.
                        switch (index) {
                            case 0:
                                openReport();
                                break;
                            case 1:
                                copyText();
                                break;
                            case 2:
                                shareMessage();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            // meme messages can only be reported
            if (TextTagUtils.isSpecialTag(message.getCover())) {
                popupSelectView.setItemsWithoutChecked(new String[]{context.getResources().getString(R.string.report)}, -1);
            } else {
                popupSelectView.setItemsWithoutChecked(new String[]{context.getResources().getString(R.string.report),
                        context.getResources().getString(R.string.copy),
                        context.getResources().getString(R.string.share)}, -1);
            }

            if (popupWindow == null) {
                // The window fills the screen in both directions with the black__50 color behind
                // the list. Being focusable and outside-touchable lets the user dismiss it without
                // choosing an item.
                popupWindow = new PopupWindow(popupSelectView, ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.black__50)));
            }

            // contentText only supplies the window token for showAtLocation, so the popup can
            // still open while contentText itself is GONE.
            popupWindow.showAtLocation(contentText, Gravity.CENTER, 0, 0);
            return true;
        }
    };

    private void openReport() {
        Intent intent = new Intent();
        // Report type 11 is sent with the message's disc number as the tribe id, and its track
        // number and subtitle as the user id and name.
        intent.putExtra("report_type", 11);
        intent.putExtra("report_tribeid", this.message.getDiscNumber());
        intent.putExtra("report_userid", this.message.getTrackNumber());
        intent.putExtra("report_username", this.message.getSubtitle());
        intent.setClass(context, UserReportActivity.class);
        context.startActivity(intent);
    }

    private void copyText() {
        // the photo URL, if any, takes precedence over the text
        String origText = "";
        // Example: album "hi" with an empty comment copies "hi"; when both are set the comment is
        // copied; when both are empty an empty string is copied.
        if (!TextUtils.isEmpty(this.message.getAlbum())) {
            origText = this.message.getAlbum();
        }
        if (!TextUtils.isEmpty(this.message.getComment())) {
            origText = this.message.getComment();
        }
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("juntuan", origText));
        Toast.makeText(context.getApplicationContext(),
                R.string.content_copied, Toast.LENGTH_SHORT).show();
    }

    private void shareMessage() {
        Intent intent = new Intent();
        // The album text goes out as content and the comment as photourl. Either may be empty,
        // depending on which kind of message was long-pressed.
        intent.putExtra("content", this.message.getAlbum());
        intent.putExtra("photourl", this.message.getComment());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    public void setData(MediaTrack message) {
        this.message = message;
        // When getFavorite() is true the time view is hidden; otherwise getGenre() is formatted as
        // a recent date.
        if (message.getFavorite()) {
            timeText.setVisibility(GONE);
        } else {
            timeText.setVisibility(VISIBLE);
            timeText.setText(AppUtils.formatRecentDate(context, message.getGenre()));
        }
        headPhoto.setHeadPhotoUrl(message.getTitle());
        headPhoto.setTribeUserParams(message.getLength());
        userName.setUser(message.getTrackNumber(), message.getSubtitle(), message.getYear(), false);
        // All three content views are hidden first, so a rebound cell never keeps a view from its
        // previous message. The branches below then show exactly one.
        contentText.setVisibility(GONE);
        imageView.setVisibility(GONE);
        memeView.setVisibility(GONE);
        // A non-empty comment takes precedence over a special-tag cover, which takes precedence
        // over plain text. So a message with both a comment and a meme tag shows the image.
        if (!TextUtils.isEmpty(message.getComment())) {
            imageView.setVisibility(VISIBLE);
            imageView.bindImage(message.getLyrics(), message.getComment(), message.getBitrate(), message.getRating());
            // The thumbnail size is computed from getBitrate() and getRating(). The first and
            // second values of the IntPair become the image's layout width and height.
            IntPair result = AppUtils.computeThumbnailSize(context, message.getBitrate(), message.getRating());
            LayoutParams layoutParams = (LayoutParams)imageView.getLayoutParams();
            layoutParams.width = result.getFirst();
            layoutParams.height = result.getSecond();
            imageView.setLayoutParams(layoutParams);
        }else if (TextTagUtils.isSpecialTag(message.getCover())) {
            memeView.setVisibility(VISIBLE);
            memeView.updateMeme(message.getCover(), message.getAlbum(),"",false);
        }else {
            contentText.setVisibility(VISIBLE);
            Spannable spannableText = TextTagUtils.toSpannableText(context, message.getAlbum());
            contentText.setText(spannableText);
        }
    }

    /**
     * The listener is read at click time, so it can be set or replaced after the cell is bound.
     */
    public void setOnMessageCellClickListener(final MessageCellListener listener) {
        cellClickListener = listener;
    }

}

/*
 * Renders one outgoing chat message as a row holding a head photo, an optional time label and
 * exactly one of three bodies: an image, a meme or spannable text. setData stores the MediaTrack
 * and picks the body. The constructor attaches one shared long-click listener to all three body
 * views. That listener lazily builds a PopupSelectSingleView and a full-screen PopupWindow, then
 * reuses both for later presses. Menu choices call the registered
 * OnMessageRightCellClickedListener with getStartTime(), or copy or share the bound message, so
 * setData must run before any long press because the listener reads the message field.
 */
package com.sollelia.activitys.tribe.view;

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

import com.sollelia.R;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.activitys.ShareActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.MediaTrack;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MessageRightCellView extends RelativeLayout {

    Context context;
    int width;
    SKHeadPhotoLabelView headPhotoView;
    TextView timeView;
    TextView contentTextView;
    SKMessageImageView imageView;
    SKMemeView memeView;
    MediaTrack message;

    PopupSelectSingleView selectView;
    PopupWindow popupWindow;
    OnMessageRightCellClickedListener rightCellClickedListener;
    /**
     * Returning true consumes the long press, so no ordinary click is delivered after it.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The select view and its listener are built once per cell. Because cells are rebound,
            // the listener reads the message field when an item is chosen rather than capturing
            // it, so it acts on whichever message is bound at that moment.
            if (selectView == null) {
                selectView = new PopupSelectSingleView(context, 0);
                String[] items = new String[]{context.getResources().getString(R.string.retransmission),
                        context.getResources().getString(R.string.text_record),
                        context.getResources().getString(R.string.delete)};
                selectView.setItemsWithoutChecked(items, -1);
                selectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int position) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        if (position == 0) {
                            if (rightCellClickedListener != null) {
                                rightCellClickedListener.onMessageActionSelected(message.getStartTime());
                            }
                        } else if (position == 1) {
                            copyMessage();
                        } else if (position == 2) {
                            shareMessage();
                        }
                    }
                });
            }
            // The item list is rebuilt on every press because it depends on the current message. A
            // special-tag cover, the same test setData uses to show the meme body, gets a single
            // entry, and anything else gets three.
            String[] items = null;
            if (TextTagUtils.isSpecialTag(message.getCover())) {
                items = new String[]{context.getResources().getString(R.string.delete)};
            } else {
                items = new String[]{context.getResources().getString(R.string.delete),
                        context.getResources().getString(R.string.retransmission),
                        context.getResources().getString(R.string.text_record)};
            }
            selectView.setItemsWithoutChecked(items, -1);
            // The window is created once, sized MATCH_PARENT both ways and focusable, so it spans
            // the screen behind the select view with the popup_background_color backdrop.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.popup_background_color)));
            }
            // contentTextView serves only as the anchor that supplies the window. Gravity.CENTER
            // with zero offsets centres the popup whichever body view was pressed.
            popupWindow.showAtLocation(contentTextView, Gravity.CENTER, 0, 0);
            return true;
        }
    };

    /**
     * content starts as an empty string, so when both fields are empty the clipboard receives an
     * empty text.
     */
    private void copyMessage() {
        // The image URL, if any, takes precedence over the text content
        String content = "";
        if (!TextUtils.isEmpty(message.getAlbum())) {
            content = message.getAlbum();
        }
        if (!TextUtils.isEmpty(message.getComment())) {
            content = message.getComment();
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("juntuan", content);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(context.getApplicationContext(), R.string.copy_sucess, Toast.LENGTH_SHORT).show();
    }

    /**
     * getAlbum() travels as "content" and getComment() as "photourl". Either may be empty
     * depending on which body the message uses.
     */
    private void shareMessage() {
        Intent intent = new Intent();
        intent.putExtra("content", message.getAlbum());
        intent.putExtra("photourl", message.getComment());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }


    /**
     * width is the row width available to the cell. The meme's maximum width is that minus
     * message_meme_max_width_offset, so a width of 1080 with an offset of 200 caps the meme at 880
     * pixels. inflate attaches the layout's children directly to this view.
     */
    public MessageRightCellView(Context context, int width) {
        super(context);
        this.context = context;
        this.width = width;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.cell_message_right, this);
        headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.head_photo_view);
        timeView = (TextView) findViewById(R.id.time_text_view);
        contentTextView = (TextView) findViewById(R.id.content_text_view);
        imageView = (SKMessageImageView) findViewById(R.id.image_view);
        memeView = (SKMemeView) findViewById(R.id.meme_view);
        memeView.setMaxWidth(width - context.getResources().getDimensionPixelOffset(R.dimen.message_meme_max_width_offset));

        contentTextView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);
    }

    public void setData(MediaTrack message, String headPhotoPath) {
        this.message = message;
        // A true getFavorite() hides the time label. Otherwise getGenre() is formatted by
        // AppUtils.formatRecentDate. Both branches set visibility, so a recycled cell never keeps
        // a stale state.
        if (message.getFavorite()){
            timeView.setVisibility(GONE);
        }
        else {
            timeView.setVisibility(VISIBLE);
            timeView.setText(AppUtils.formatRecentDate(context,message.getGenre()));
        }
        // A non-empty local headPhotoPath wins over the getTitle() URL.
        if (TextUtils.isEmpty(headPhotoPath)) {
            headPhotoView.setHeadPhotoUrl(message.getTitle());
        } else {
            headPhotoView.setHeadPhotoFilePath(headPhotoPath);
        }
        headPhotoView.setTribeUserParams(message.getLength());
        // All three bodies are hidden first, then exactly one is shown, so a recycled cell drops
        // the previous message's body. Priority runs from a non-empty getComment() (image), to a
        // special-tag cover (meme), to getAlbum() as text.
        contentTextView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        memeView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message.getComment())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.bindImage(message.getLyrics(), message.getComment(), message.getBitrate(),message.getRating());
            // The thumbnail size derived from getBitrate() and getRating() is written into the
            // image view's layout params, so the box has its final size before the image arrives.
            IntPair size = AppUtils.computeThumbnailSize(context, message.getBitrate(),message.getRating());
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = size.getFirst();
            params.height = size.getSecond();
            imageView.setLayoutParams(params);
        } else {
            if (TextTagUtils.isSpecialTag(message.getCover())) {
                memeView.setVisibility(View.VISIBLE);
                memeView.updateMeme(message.getCover(), message.getAlbum(), "", true);
            } else {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(TextTagUtils.toSpannableText(context, message.getAlbum()));
            }
        }
    }

    public void setOnMessageRightCellClickedListener(OnMessageRightCellClickedListener listener) {
        this.rightCellClickedListener = listener;
    }

    /**
     * commentId receives the bound message's getStartTime() value.
     */
    public interface OnMessageRightCellClickedListener {
        void onMessageActionSelected(long commentId);
    }
}

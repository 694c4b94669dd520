/*
 * Shows one outgoing chat message row, using the same content priority as the incoming cell but
 * with no sender click binding or user type. bindData stores the message, uses a local head photo
 * file when one is given and the remote url otherwise, and reveals one of the image, meme or text
 * views. A shared long-click listener builds the popup menu and window once and refreshes their
 * items on each press. The first item is routed to an OnMessageClickListener that the owning
 * screen registers through setOnFriendMessageRightCellClickedListener; copying and sharing are
 * handled inside this class.
 */
package com.sollelia.activitys.friendmessage.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class FriendMessageRightCellView extends RelativeLayout {
    Context context;
    TrainingLog message;
    int parentWidth;
    TextView timeText;
    SKHeadPhotoLabelView headView;
    TextView textView;
    SKMessageImageView imageView;
    SKMemeView memeView;
    PopupSelectSingleView popupSelect;
    PopupWindow popupWindow;
    /**
     * Optional; while it is null, choosing the first menu item only closes the popup.
     */
    OnMessageClickListener messageClickListener;

    public FriendMessageRightCellView(Context context, int parentWidth) {
        super(context);
        this.context = context;
        this.parentWidth = parentWidth;

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.cellview_friendmessage_right, this);

        timeText = (TextView)findViewById(R.id.popupmenu_text);
        headView = (SKHeadPhotoLabelView)findViewById(R.id.friendmessage_left_head);
        textView = (TextView)findViewById(R.id.friendmessage_left_messagetext);
        imageView = (SKMessageImageView)findViewById(R.id.friendmessage_left_messageimg);
        memeView = (SKMemeView)findViewById(R.id.friendmessage_left_messageemotion);
        // The cap is the parent width minus the icon width dimension, the same rule as the
        // incoming cell; for example, 1080px minus 150px gives 930px.
        memeView.setMaxWidth(parentWidth - context.getResources().getDimensionPixelOffset(R.dimen.friendmessage_left_icon_width));

        textView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);
    }

    /**
     * Must run before any long press, since every menu action reads the stored message.
     */
    public void bindData(TrainingLog message, String fileName) {
        this.message = message;

        // Completed messages hide the time header; others show getTitle() formatted as a recent
        // date.
        if(message.isCompleted()) {
            timeText.setVisibility(View.GONE);;
        } else {
            timeText.setVisibility(View.VISIBLE);;
            timeText.setText(AppUtils.formatRecentDate(context, message.getTitle()));
        }

        // A local head photo file, when given, is shown instead of the remote url
        if(TextUtils.isEmpty(fileName)) {
            // The remote photo url comes from getComment() here, while the incoming cell uses
            // getNotes().
            headView.setHeadPhotoUrl(message.getComment());
        } else {
            headView.setHeadPhotoFilePath(fileName);
        }

        // Resetting all three before choosing keeps recycled rows from showing stale content; a
        // photo url wins, then a meme tag, then plain text.
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        memeView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(message.getLocation())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.bindImage(message.getImageUrl(), message.getLocation(), message.getHeartRateAvg(), message.getDurationMinutes());
            // Size is derived from the heart rate and duration values passed to bindImage and is
            // written to the width and height of the existing layout params.
            IntPair size = AppUtils.computeThumbnailSize(context, message.getHeartRateAvg(), message.getDurationMinutes());
            RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = size.getFirst();
            params.height = size.getSecond();
            imageView.setLayoutParams(params);
        } else if(TextTagUtils.isSpecialTag(message.getSummary())) {
            memeView.setVisibility(View.VISIBLE);
            // The last argument is true here, while the incoming and stranger cells pass false.
            memeView.updateMeme(message.getSummary(), message.getCategory(), "", true);
        } else {
            textView.setVisibility(View.VISIBLE);;
            textView.setText(TextTagUtils.toSpannableText(context, message.getCategory()));
        }
    }

    /**
     * An empty string is copied when neither the text nor the photo url is set.
     */
    private void copyText() {
        // The photo url, when present, takes precedence over the text
        String copyText = "";
        if(!TextUtils.isEmpty(message.getCategory())) {
            copyText = message.getCategory();
        }
        if(!TextUtils.isEmpty(message.getLocation())) {
            copyText = message.getLocation();
        }

        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("juntuan", copyText);
        cmb.setPrimaryClip(clip);
        Toast.makeText(context.getApplicationContext(), R.string.userextra_copytext_completed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the text and photo url as the content and photourl extras, whichever kind of message
     * this is.
     */
    private void shareMessage() {
        Intent intent = new Intent();
        intent.putExtra("content", message.getCategory());
        intent.putExtra("photourl", message.getLocation());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Built once and reused; the handler reads message and messageClickListener when an
            // item is chosen, so later rebinds and listener changes take effect.
            if(popupSelect == null) {
                popupSelect = new PopupSelectSingleView(context, 0);
                popupSelect.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if(popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if(popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        // Index 0 forwards the getRating() value as the message id; 1 copies and 2
                        // shares, matching the item order set below.
                        switch (index) {
                            case 0: {
                                if(messageClickListener != null) {
                                    messageClickListener.onMessageClick(message.getRating());
                                }
                            } break;
                            case 1: {
                                copyText();
                            } break;
                            case 2: {
                                shareMessage();
                            } break;
                        }
                    }
                });
            }

            // Meme messages offer only the first item, so copy and share cannot be chosen for
            // them; the items are reset on each press to match the currently bound message.
            if(TextTagUtils.isSpecialTag(message.getSummary())) {
                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.deleteitem_title)
                };
                popupSelect.setItemsWithoutChecked(itemNames, -1);
            } else {
                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.deleteitem_title),
                        context.getResources().getString(R.string.message_item_copy),
                        context.getResources().getString(R.string.message_item_share)
                };
                popupSelect.setItemsWithoutChecked(itemNames, -1);
            }

            // Created once as a focusable full-screen window; the transparent background lets
            // outside touches close it.
            if(popupWindow == null) {
                popupWindow = new PopupWindow(popupSelect, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            }

            // The head view only provides the window token; CENTER gravity with zero offsets
            // centers the popup on the screen.
            popupWindow.showAtLocation(headView, Gravity.CENTER, 0, 0);
            return true;
        }
    };

    /**
     * Replaces any earlier listener; passing null turns the first menu action into a plain
     * dismiss.
     */
    public void setOnFriendMessageRightCellClickedListener(OnMessageClickListener listener) {
        messageClickListener = listener;
    }

    /**
     * Receives the getRating() value of the message whose first menu item was chosen.
     */
    public interface OnMessageClickListener {
        void onMessageClick(int messageId);
    }
}

/*
 * Shows one incoming chat message row and offers a long-press menu for it. setData must run before
 * any long press, because every menu action reads the message field it stores. It shows or hides
 * the time header, sets up the sender's head photo and user type, then reveals exactly one of the
 * image, meme or text views. One long-click listener, shared by the three content views, builds a
 * popup menu and a full-screen PopupWindow on first use and reuses them. It refreshes the items
 * for the current message on each press and maps the chosen index to helpers that report, copy to
 * the clipboard or start the share screen.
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
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class FriendMessageLeftCellView extends RelativeLayout {
    Context context;
    int parentWidth;
    /**
     * Set by setData and read by each menu action when the action runs, so an action works on the
     * most recently bound message rather than the one bound when the popup was first built.
     */
    TrainingLog message;
    TextView timeText;
    SKHeadPhotoLabelView headView;
    TextView textView;
    SKMessageImageView imageView;
    SKMemeView memeView;
    /**
     * Both popup fields stay null until the first long press on this cell, and are then reused for
     * every later press.
     */
    PopupSelectSingleView popupSelect;
    PopupWindow popupWindow;

    public FriendMessageLeftCellView(Context context, int parentWidth) {
        super(context);
        this.context = context;
        this.parentWidth = parentWidth;

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.cellview_friendmessage_left, this);

        timeText = (TextView)findViewById(R.id.popupmenu_text);
        headView = (SKHeadPhotoLabelView)findViewById(R.id.friendmessage_left_head);
        textView = (TextView)findViewById(R.id.friendmessage_left_messagetext);
        imageView = (SKMessageImageView)findViewById(R.id.friendmessage_left_messageimg);
        memeView = (SKMemeView) findViewById(R.id.friendmessage_left_messageemotion);

        // All three content views share one listener, so the menu behaves the same whichever of
        // them is visible for the bound message.
        textView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);
        // Meme width is capped at the parent width minus the icon width dimension; for example, a
        // 1080px parent and a 150px offset leave 930px.
        memeView.setMaxWidth(parentWidth - context.getResources().getDimensionPixelOffset(R.dimen.friendmessage_left_icon_width));
    }

    public void setData(TrainingLog message) {
        this.message = message;

        // Messages for which isCompleted() returns true show no time header; all others show the
        // getTitle() value formatted by AppUtils.formatRecentDate.
        if(message.isCompleted()) {
            timeText.setVisibility(View.GONE);;
        } else {
            timeText.setVisibility(View.VISIBLE);;
            timeText.setText(AppUtils.formatRecentDate(context, message.getTitle()));
        }

        // The getReps() value serves as the user id for the placeholder, the click binding and the
        // special-type check below.
        headView.setPlaceHolderByUserId(message.getReps());
        headView.setHeadPhotoUrl(message.getNotes());
        headView.bindUserClick(message.getReps(), message.getExerciseName(), message.getWeightKg());

        // userType stays 0 unless AppUtils.isSpecialType accepts the user id, in which case it
        // becomes 2; no other value is produced here.
        int userType = 0;
        if(AppUtils.isSpecialType(message.getReps())) {
            userType = 2;
        }
        headView.setUserParams(userType);

        // All three content views are hidden first, so a reused cell never keeps the view from its
        // previous message; the branches below then make exactly one of them visible.
        memeView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        // The order sets priority: a non-empty getLocation() value means an image message, else a
        // special tag in getSummary() means a meme, else the getCategory() text is shown as
        // spannable text.
        if(!TextUtils.isEmpty(message.getLocation())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.bindImage(message.getImageUrl(), message.getLocation(), message.getHeartRateAvg(), message.getDurationMinutes());
            // The thumbnail size comes from the same two values passed to bindImage, with first as
            // width and second as height; the cast requires the image view's parent in the layout
            // to be a RelativeLayout.
            IntPair size = AppUtils.computeThumbnailSize(context, message.getHeartRateAvg(), message.getDurationMinutes());
            RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = size.getFirst();
            params.height = size.getSecond();
            imageView.setLayoutParams(params);
        } else if(TextTagUtils.isSpecialTag(message.getSummary())) {
            memeView.setVisibility(View.VISIBLE);
            memeView.updateMeme(message.getSummary(), message.getCategory(), "", false);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(TextTagUtils.toSpannableText(context, message.getCategory()));
        }
    }

    /**
     * When both values are empty, an empty string is still placed on the clipboard and the toast
     * is still shown.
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
     * Both extras are always sent, so ShareActivity receives the photourl extra even for a text
     * message and the content extra even for a photo.
     */
    private void shareMessage() {
        Intent intent = new Intent();
        intent.putExtra("content", message.getCategory());
        intent.putExtra("photourl", message.getLocation());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens UserReportActivity with report_type 1 and the sender and message fields; the int from
     * getRating() is widened to long for report_messageid.
     */
    private void reportMessage() {
        Intent intent = new Intent();
        intent.setClass(context, UserReportActivity.class);
        intent.putExtra("report_type", 1);
        intent.putExtra("report_userid", message.getReps());
        intent.putExtra("report_username", message.getExerciseName());
        intent.putExtra("report_messageid", (long)message.getRating());
        intent.putExtra("report_content", message.getCategory());
        intent.putExtra("report_photourl", message.getLocation());
        context.startActivity(intent);
    }

    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The menu view and its listener are created only once; because the listener reads the
            // message field when an item is chosen, it stays correct after the cell is rebound.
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
                        // Indexes map by position: 0 calls reportMessage, 1 calls copyText and 2
                        // calls shareMessage; any other index only closes the popup.
                        switch (index) {
                            case 0: {
                                reportMessage();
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

            // Items are rebuilt on every press because the bound message may have changed. Meme
            // messages get a single item, a getSets() value of 0 gives report, copy and share, and
            // any other value puts the delete title in the first position.
            if(TextTagUtils.isSpecialTag(message.getSummary())) {
                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.message_item_report)
                };
                popupSelect.setItemsWithoutChecked(itemNames, -1);
            } else if(message.getSets() == 0) {
                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.message_item_report),
                        context.getResources().getString(R.string.message_item_copy),
                        context.getResources().getString(R.string.message_item_share)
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

            // The window is full screen and focusable; the transparent background drawable lets
            // touches outside it dismiss it, and onOutsideTouch above closes it on taps that the
            // menu view reports itself.
            if(popupWindow == null) {
                popupWindow = new PopupWindow(popupSelect, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            }

            // The head view only supplies the window token; with CENTER gravity and zero offsets
            // the popup is centered on the screen.
            popupWindow.showAtLocation(headView, Gravity.CENTER, 0, 0);
            return true;
        }
    };
}

/*
 * Shows one message row from a user who is not yet a friend, adding a name label and a button that
 * opens a chat with that user. bindData stores the message, shows the time header only when the
 * caller asks, and binds the head photo, name and user type. It then reveals one of the image,
 * meme or text views. The button and the first menu item both call openFriendChat, which starts
 * FriendMessageActivity with the sender's details and the isstranger flag set. The long-click menu
 * is built once and reused, its item list is refreshed on each press, and the chosen index picks
 * chat, report, copy or share.
 */
package com.sollelia.activitys.friendmessage.views;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

@SuppressLint("InlinedApi")
public class StrangerMessageCellView extends RelativeLayout {
    Context context;
    SKHeadPhotoLabelView headView;
    int parentWidth;
    SKMessageImageView imageView;
    SKMemeView emotionView;
    TextView timeText;
    TextView textView;
    SKUserNameTextView nameView;
    TrainingLog message;
    Button addFriendButton;
    PopupSelectSingleView popupSelect;
    /**
     * Both stay null until the first long press, then serve every later press on this cell.
     */
    PopupWindow popupWindow;

    public StrangerMessageCellView(Context context, int parentWidth) {
        super(context);
        this.context = context;
        this.parentWidth = parentWidth;

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.cellview_strangermessage, this);

        headView = (SKHeadPhotoLabelView)findViewById(R.id.friendmessage_left_head);
        timeText = (TextView)findViewById(R.id.popupmenu_text);
        textView = (TextView)findViewById(R.id.friendmessage_left_messagetext);
        nameView = (SKUserNameTextView)findViewById(R.id.strangermessage_namelable);
        imageView = (SKMessageImageView)findViewById(R.id.friendmessage_left_messageimg);
        addFriendButton = (Button)findViewById(R.id.strangermessage_addfriend);
        emotionView = (SKMemeView)findViewById(R.id.friendmessage_left_messageemotion);
        // Unlike the friend cells, the meme cap subtracts a fixed 120dp converted to pixels; if
        // that converts to 360px, a 1080px parent leaves 720px.
        emotionView.setMaxWidth(parentWidth - AppUtils.dpToPx(context, 120.0F));

        // openFriendChat reads the bound message, so bindData must run before the button can be
        // tapped.
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFriendChat();
            }
        });

        textView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        emotionView.setOnLongClickListener(longClickListener);
    }

    /**
     * Must run before any tap or long press, since the button and every menu action read the
     * stored message.
     */
    public void bindData(TrainingLog message, boolean showTime) {
        this.message = message;

        // The caller decides whether the time header shows, in place of the isCompleted() check
        // used by the friend cells.
        if(showTime) {
            timeText.setVisibility(View.VISIBLE);;
            timeText.setText(AppUtils.formatRecentDate(context, message.getTitle()));
        } else {
            timeText.setVisibility(View.GONE);;
        }

        // The head photo url comes from getComment(), and the getReps() value is the user id
        // passed to the click binding and to the type check.
        headView.setHeadPhotoUrl(message.getComment());
        headView.bindUserClick(message.getReps(), message.getExerciseName(), message.getWeightKg());

        // userType is 2 when AppUtils.isSpecialType accepts the user id and 0 otherwise.
        int userType = 0;
        if(AppUtils.isSpecialType(message.getReps())) {
            userType = 2;
        }
        headView.setUserParams(userType);

        // The name label gets the same id, name and getWeightKg() value as the head view's click
        // binding.
        nameView.setUser(message.getReps(), message.getExerciseName(), message.getWeightKg(), true);

        // Hiding all three first keeps a reused row from keeping old content; then a photo url
        // wins, then a meme tag in getSummary(), then the getCategory() text.
        textView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        emotionView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(message.getLocation())) {
            imageView.setVisibility(View.VISIBLE);
            imageView.bindImage(message.getImageUrl(), message.getLocation(), message.getHeartRateAvg(), message.getDurationMinutes());
            // Width and height come from the first and second values that
            // AppUtils.computeThumbnailSize derives from the same values passed to bindImage.
            IntPair size = AppUtils.computeThumbnailSize(context, message.getHeartRateAvg(), message.getDurationMinutes());
            RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = size.getFirst();
            params.height = size.getSecond();
            imageView.setLayoutParams(params);
        } else if(TextTagUtils.isSpecialTag(message.getSummary())) {
            emotionView.setVisibility(View.VISIBLE);
            emotionView.updateMeme(message.getSummary(), message.getCategory(), "", false);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(TextTagUtils.toSpannableText(context, message.getCategory()));
        }
    }

    /**
     * Sends the sender's id, name, getWeightKg() value and head photo url, plus isstranger set to
     * true, to FriendMessageActivity.
     */
    private void openFriendChat() {
        Intent intent = new Intent();
        intent.putExtra("userid", message.getReps());
        intent.putExtra("username", message.getExerciseName());
        intent.putExtra("usersex", message.getWeightKg());
        intent.putExtra("headphotourl", message.getComment());
        intent.putExtra("isstranger", true);
        intent.setClass(context, FriendMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * An empty string is still copied, and the toast still shown, when neither value is set.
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
     * Both extras are always sent, whether the message is text or a photo.
     */
    private void shareMessage() {
        Intent intent = new Intent();
        intent.putExtra("content", message.getCategory());
        intent.putExtra("photourl", message.getLocation());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses report_type 1 and widens the int from getRating() to long for report_messageid.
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

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Built once and reused; the handler reads the message field when an item is chosen,
            // so it follows later rebinds of this cell.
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

                        // Stranger menus have up to four positions: 0 opens the chat, 1 reports, 2
                        // copies and 3 shares. Meme messages get only the first two items, so
                        // indexes 2 and 3 cannot be chosen for them.
                        switch (index) {
                            case 0: {
                                openFriendChat();
                            } break;
                            case 1: {
                                reportMessage();
                            } break;
                            case 2: {
                                copyText();
                            } break;

                            case 3: {
                                shareMessage();
                            } break;
                        }
                    }
                });
            }

            // Items are rebuilt on each press to match the currently bound message: meme messages
            // get chat and report, all others also get copy and share.
            if(TextTagUtils.isSpecialTag(message.getSummary())) {
                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.message_item_gotochat),
                        context.getResources().getString(R.string.message_item_report)
                };
                popupSelect.setItemsWithoutChecked(itemNames, -1);
            } else {

                String[] itemNames = new String[] {
                        context.getResources().getString(R.string.message_item_gotochat),
                        context.getResources().getString(R.string.message_item_report),
                        context.getResources().getString(R.string.message_item_copy),
                        context.getResources().getString(R.string.message_item_share)
                };
                popupSelect.setItemsWithoutChecked(itemNames, -1);
            }

            // Created once as a focusable full-screen window; the transparent background drawable
            // lets outside touches dismiss it.
            if(popupWindow == null) {
                popupWindow = new PopupWindow(popupSelect, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
            }

            // The text view only supplies the window token; CENTER gravity with zero offsets
            // centers the popup on the screen.
            popupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);
            return false;
        }
    };

}

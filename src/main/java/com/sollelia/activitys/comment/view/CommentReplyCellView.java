/*
 * Renders one reply row. bind copies a Device's fields into the name, avatar, time, text and like
 * count, and shows a quote panel for the post being answered when that data is present. A tap on
 * the text reports the reply's author, and a tap on the quote reports the quoted author, both
 * through ReplyCellListener.onUserClick. The like button toggles the like state, adjusts the count
 * and queues a background sync without calling the listener. A long press opens a cached
 * copy/share/report/delete menu, which bind throws away when ownership changes.
 */
package com.sollelia.activitys.comment.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.BackgroundTasks;
import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.model.Device;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class CommentReplyCellView extends RelativeLayout {
    PopupWindow menuPopup;
    PopupSelectSingleView selectMenu;
    Context context;
    /**
     * bind sets this field and every handler reads it when it fires, so the cell must be bound
     * before any interaction.
     */
    Device reply;
    SKUserNameTextView nameView;
    TextView contentView;
    TextView timeView;
    TextView likeCount;
    Button likeButton;
    /**
     * Holds the quoted post and stays hidden unless bind finds quote data.
     */
    RelativeLayout replyPanel;
    /**
     * Shows the quoted author and text as spans, and reports the quoted author when tapped.
     */
    TextView replyPreview;

    boolean isOwner;

    ReplyCellListener cellListener;

    public CommentReplyCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_comment_reply_cell, this);
        }
        nameView = (SKUserNameTextView) findViewById(R.id.commentCell_nameView);
        contentView = (TextView) findViewById(R.id.commentCell_contentView);
        timeView = (TextView) findViewById(R.id.commentCell_timeView);
        likeButton = (Button) findViewById(R.id.commentCell_likeBtn);
        likeCount = (TextView) findViewById(R.id.commentCell_likeCount);
        replyPanel = (RelativeLayout) findViewById(R.id.replyCell_replyPanel);
        replyPreview = (TextView) findViewById(R.id.replyCell_replyPreview);

        // The listener fields are assigned by field initializers, which run after super() and
        // before this body.
        this.setOnLongClickListener(longClickListener);
        contentView.setOnLongClickListener(longClickListener);

        // This cell has no avatar button, so only a tap on the text reports the reply's author.
        contentView.setOnClickListener(userClickListener);
        replyPreview.setOnClickListener(contentClickListener);
        likeButton.setOnClickListener(likeClickListener);
    }

    private void updateLikeButton() {
        // getEnabled holds the liked flag: the filled icon shows when it is true and the blank
        // icon when it is false.
        if (reply.getEnabled()) {
            likeButton.setBackgroundResource(R.mipmap.bt_viewuser_triangular);
        } else {
            likeButton.setBackgroundResource(R.mipmap.bt_viewuser_triangular_blank);
        }
    }

    OnClickListener userClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cellListener != null) {
                // Forwards priority, batteryLevel and manufacturer. The same priority value is
                // what onDelete and the report screen receive as the message id.
                cellListener.onUserClick(reply.getPriority(), reply.getBatteryLevel(), reply.getManufacturer());
            }
        }
    };

    OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cellListener != null) {
                // Uses retries, temperature and serial, the quoted author's fields that bind
                // shows in the preview panel.
                cellListener.onUserClick(reply.getRetries(), reply.getTemperature(), reply.getSerial());
            }
        }
    };

    OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with getErrorCount at 5, liking sets 6. Unliking from 1 leaves 0 and blanks
            // the label.
            reply.setEnabled(!reply.getEnabled());
            updateLikeButton();

            if (reply.getEnabled()) {
                reply.setErrorCount(reply.getErrorCount() + 1);
                likeCount.setText(String.valueOf(reply.getErrorCount()));
            } else {
                reply.setErrorCount(reply.getErrorCount() - 1);
                if (reply.getErrorCount() == 0) {
                    likeCount.setText("");
                } else {
                    likeCount.setText(String.valueOf(reply.getErrorCount()));
                }
            }
            // Request kind 21 carries priority, batteryLevel and the new liked flag. In this cell,
            // no listener is told about like changes.
            BackgroundTasks.syncInBackground(context, 21, reply.getPriority(),
                    reply.getBatteryLevel(), reply.getEnabled());
            // Uses the same pop-in as the comment cell: 1.5x down to 1.0x, pivot at half width and
            // 70% height, 300 ms after a 200 ms delay.
            Animation mAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
            mAnimation.setDuration(300);
            mAnimation.setStartOffset(200);
            likeButton.setAnimation(mAnimation);
        }
    };

    /**
     * Built on the first long press and reused until bind changes isOwner.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (selectMenu == null) {
                selectMenu = new PopupSelectSingleView(context, 0);
                String menuItems[];
                // Index order matters, because onItemSelected maps 0 to copy, 1 to share, 2 to
                // report and 3 to delete. Only owners get index 3.
                if (isOwner) {
                    menuItems = new String[]{
                            context.getResources().getString(R.string.copytext),
                            context.getResources().getString(R.string.share),
                            context.getResources().getString(R.string.report),
                            context.getResources().getString(R.string.delete)};
                } else {
                    menuItems = new String[]{
                            context.getResources().getString(R.string.copytext),
                            context.getResources().getString(R.string.share),
                            context.getResources().getString(R.string.report)};
                }
                selectMenu.setItemsWithoutChecked(menuItems, -1);

                selectMenu.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) {
                            ClipboardManager clipboardManager =
                                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the plain getToken text, not the spannable shown in
                            // contentView.
                            ClipData clipData = ClipData.newPlainText("juntuan", reply.getToken());
                            if (clipboardManager != null) {
                                clipboardManager.setPrimaryClip(clipData);
                            }
                            Toast.makeText(context.getApplicationContext(),
                                    R.string.share_copy_success, Toast.LENGTH_SHORT).show();
                        } else if (position == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("content", reply.getToken());
                            intent.setClass(context, ShareActivity.class);
                            context.startActivity(intent);
                        } else if (position == 2) {
                            Intent intent2 = new Intent();
                            intent2.setClass(context, UserReportActivity.class);
                            // This cell sends kind 9, while the comment cell uses 8 for the same
                            // report screen.
                            intent2.putExtra("report_type", 9);
                            intent2.putExtra("report_userid", reply.getBatteryLevel());
                            intent2.putExtra("report_username", reply.getManufacturer());
                            // Stored as a long extra, so it must be read back with a long getter.
                            intent2.putExtra("report_messageid", (long) reply.getPriority());
                            intent2.putExtra("report_content", reply.getToken());
                            intent2.putExtra("report_photourl", "");
                            context.startActivity(intent2);
                        } else if (position == 3) {
                            cellListener.onDelete(reply.getPriority());
                        }

                        // Any selection closes the popup after its action.
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                    }
                });
            }

            if (menuPopup == null) {
                // The popup covers the whole window with the tip_bg background and takes focus.
                menuPopup = new PopupWindow(selectMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                menuPopup.setFocusable(true);
                menuPopup.setOutsideTouchable(true);
                menuPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.tip_bg)));
            }

            // nameView only provides the window; the menu is centered in it.
            menuPopup.showAtLocation(nameView, Gravity.CENTER, 0, 0);

            // Consuming the long press keeps a click from following it.
            return true;
        }
    };

    public void bind(Device reply, boolean isOwner) {
        this.reply = reply;
        if (this.isOwner != isOwner) {
            // A menu still on screen is closed before its reference is dropped, so no popup is
            // left open that the cell can no longer reach.
            if (menuPopup != null) {
                menuPopup.dismiss();
            }
            selectMenu = null;
            menuPopup = null;
        }
        this.isOwner = isOwner;

        SKHeadPhotoLabelView headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.commentCell_head);
        headPhotoView.bindUserClick(reply.getBatteryLevel(), reply.getManufacturer(), reply.getSignalStrength());
        headPhotoView.updateBadges(0, reply.getOnline(), reply.getUptime());
        // A non-empty getHostname is used as a local file path and takes precedence over the
        // getIpAddress URL.
        if(TextUtils.isEmpty(this.reply.getHostname())) {
            headPhotoView.setHeadPhotoUrl(reply.getIpAddress());
        } else {
            headPhotoView.setHeadPhotoFilePath(reply.getHostname());
        }

        nameView.setUser(reply.getBatteryLevel(), reply.getManufacturer(), reply.getSignalStrength(), true);

        timeView.setText(AppUtils.formatTimeAgo(context, reply.getModelName()));

        contentView.setText(TextTagUtils.toSpannableText(context, reply.getToken()));

        // Zero or negative counts show as a blank label.
        if (reply.getErrorCount() > 0) {
            likeCount.setText(String.valueOf(reply.getErrorCount()));
        } else {
            likeCount.setText("");
        }

        // The quote panel shows only when both retries and temperature are positive. If either is
        // 0, the panel is hidden.
        if (reply.getRetries() > 0 && reply.getTemperature()>0) {
            replyPanel.setVisibility(VISIBLE);
            // Builds the quote from firmware, temperature, serial and port. Temperature and serial
            // are also the values contentClickListener reports for the quoted author.
            replyPreview.setText(TextTagUtils.buildNamedSpan(context, reply.getFirmware(),
                    reply.getTemperature(), reply.getSerial(), reply.getPort(), true));
            // LinkMovementMethod lets clickable spans inside the preview receive taps.
            replyPreview.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            replyPanel.setVisibility(GONE);
        }

        // This is applied after binding so a recycled view drops the previous reply's icon.
        updateLikeButton();
    }

    public void setOnCellClickListener(ReplyCellListener listener) {
        this.cellListener = listener;
    }

    /**
     * onDelete is called without a null check, so any host that binds owners must register a
     * listener.
     */
    public interface ReplyCellListener {
        void onUserClick(int modelYear, int seats, String model);
        void onDelete(int modelYear);
    }
}

/*
 * Renders one comment row and handles what the user does with it. bind copies a Vehicle's fields
 * into the name, avatar, time, text, like and reply counts and optional rating stars, and records
 * whether the viewer owns the comment. Tapping the like button flips the like state locally,
 * adjusts the count, queues a background sync and tells the CommentCellListener. A long press
 * opens a full-screen single-choice menu for copy, share, report and, for owners, delete; the menu
 * and its PopupWindow are cached across presses and rebinds. bind must run before any click or
 * long press, because every handler reads the comment field.
 */
package com.sollelia.activitys.comment.view;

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
import com.sollelia.model.Vehicle;
import com.sollelia.view.LinearLayoutRatingStar;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class CommentCellView extends RelativeLayout {
    PopupWindow menuPopup;
    PopupSelectSingleView selectMenu;
    Context context;
    /**
     * This is the item last passed to bind. Handlers read the field when an event fires instead of
     * capturing it, so a reused cell and its cached menu act on the current comment.
     */
    Vehicle comment;
    SKUserNameTextView nameView;
    TextView contentView;
    TextView timeView;
    TextView likeCount;
    Button likeButton;
    Button avatarButton;
    TextView replyCount;
    LinearLayoutRatingStar ratingStar;

    /**
     * The owner flag from the last bind decides whether the menu gets the fourth, delete, entry.
     */
    boolean isOwner;

    CommentCellListener cellListener;

    public CommentCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_comment_cell, this);
        }
        nameView = (SKUserNameTextView) findViewById(R.id.commentCell_nameView);
        contentView = (TextView) findViewById(R.id.commentCell_contentView);
        timeView = (TextView) findViewById(R.id.commentCell_timeView);
        avatarButton = (Button) findViewById(R.id.commentCell_avatarBtn);
        likeButton = (Button) findViewById(R.id.commentCell_likeBtn);
        likeCount = (TextView) findViewById(R.id.commentCell_likeCount);
        replyCount = (TextView) findViewById(R.id.commentCell_replyCount);
        ratingStar = (LinearLayoutRatingStar) findViewById(R.id.commentCell_ratingStar);

        // The listener fields used here are already set: Java runs field initializers after
        // super() and before the rest of the constructor body, even though they are declared
        // further down.
        this.setOnLongClickListener(longClickListener);
        contentView.setOnLongClickListener(longClickListener);

        avatarButton.setOnClickListener(userClickListener);
        // A tap on the comment text is handled like a tap on the avatar and reports the author.
        contentView.setOnClickListener(userClickListener);
        likeButton.setOnClickListener(likeClickListener);
    }

    OnClickListener userClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cellListener != null) {
                // The getModelYear value passed here is the same one that onDelete and the report
                // screen receive as the message id.
                cellListener.onUserClick(comment.getModelYear(), comment.getSeats(), comment.getMake());
            }
        }
    };

    /**
     * The filled icon means getInsured is true (liked), and the blank icon means it is false.
     */
    private void updateLikeButton() {
        if (comment.getInsured()) {
            likeButton.setBackgroundResource(R.mipmap.bt_viewuser_triangular);
        } else {
            likeButton.setBackgroundResource(R.mipmap.bt_viewuser_triangular_blank);
        }
    }

    OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state is flipped first so that the icon, the count, the sync call and the
            // listener all see the new value.
            comment.setInsured(!comment.getInsured());
            updateLikeButton();

            // Example: a count of 3 becomes 4 on liking and goes back to 3 on unliking. Unliking
            // from 1 reaches 0 and clears the label, which matches how bind shows a zero count.
            if (comment.getInsured()) {
                comment.setWheelCount(comment.getWheelCount() + 1);
                likeCount.setText(String.valueOf(comment.getWheelCount()));
            } else {
                comment.setWheelCount(comment.getWheelCount() - 1);
                if (comment.getWheelCount() == 0) {
                    likeCount.setText("");
                } else {
                    likeCount.setText(String.valueOf(comment.getWheelCount()));
                }
            }
            // This queues request kind 20 with the comment's modelYear, seats and the new liked
            // flag. The click handler does not wait for the result.
            BackgroundTasks.syncInBackground(context, 20, comment.getModelYear(),
                    comment.getSeats(), comment.getInsured());
            if (cellListener != null) {
                cellListener.onLikeChanged(comment.getModelYear(), comment.getInsured());
            }

            // The button pops from 1.5x back to normal size around a pivot at half its width and
            // 70% of its height, over 300 ms after a 200 ms delay.
            Animation mAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
            mAnimation.setDuration(300);
            mAnimation.setStartOffset(200);
            likeButton.setAnimation(mAnimation);
        }
    };

    /**
     * The menu and its listener are built on the first long press and then reused. The item list
     * reflects isOwner as it was at that moment; bind drops the menu when isOwner changes.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (selectMenu == null) {
                selectMenu = new PopupSelectSingleView(context, 0);
                String menuItems[];
                // Positions are fixed: 0 is copy, 1 is share, 2 is report and 3 is delete. The
                // switch below relies on this order, so reordering the array means changing the
                // switch as well.
                if (isOwner) {
                    menuItems =
                            new String[]{
                                    context.getResources().getString(R.string.copytext),
                                    context.getResources().getString(R.string.share),
                                    context.getResources().getString(R.string.report),
                                    context.getResources().getString(R.string.delete)};
                } else {
                    menuItems =
                            new String[]{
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
                        switch (position) {
                            case 0: {
                                ClipboardManager clipboardManager =
                                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the raw getVin text, not the spannable form shown in
                                // contentView.
                                ClipData clipData = ClipData.newPlainText("juntuan", comment.getVin());
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                Toast.makeText(context.getApplicationContext(),
                                        R.string.share_copy_success, Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 1:
                                Intent intent = new Intent();
                                intent.putExtra("content", comment.getVin());
                                intent.setClass(context, ShareActivity.class);
                                context.startActivity(intent);
                                break;
                            case 2:
                                Intent intent2 = new Intent();
                                intent2.setClass(context, UserReportActivity.class);
                                // This cell sends report kind 8, while CommentReplyCellView sends
                                // 9 to the same screen.
                                intent2.putExtra("report_type", 8);
                                intent2.putExtra("report_userid", comment.getSeats());
                                intent2.putExtra("report_username", comment.getMake());
                                // Stored as a long extra, so the receiving screen must read it
                                // back with a long getter.
                                intent2.putExtra("report_messageid", (long) comment.getModelYear());
                                intent2.putExtra("report_content", comment.getVin());
                                intent2.putExtra("report_photourl", "");
                                context.startActivity(intent2);
                                break;
                            case 3:
                                // This case is reachable only for owners, since only their menu
                                // has a fourth item.
                                cellListener.onDelete(comment.getModelYear());
                                break;
                            default:
                                break;
                        }

                        // Every choice, including an unmatched position, closes the popup after
                        // its action.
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

            // nameView only supplies the window to attach to; Gravity.CENTER with zero offsets
            // centers the menu in that window.
            menuPopup.showAtLocation(nameView, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    };

    public void bind(Vehicle comment, boolean showAttachRating, boolean isOwner) {
        this.comment = comment;
        // A change of ownership drops the cached menu and popup, so the next long press rebuilds
        // them with the right number of items.
        if (this.isOwner != isOwner) {
            selectMenu = null;
            menuPopup = null;
        }
        this.isOwner = isOwner;

        SKHeadPhotoLabelView headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.commentCell_head);
        headPhotoView.bindUserClick(comment.getSeats(), comment.getMake(), comment.getDoors());
        headPhotoView.updateBadges(0, comment.getSold(),comment.getPrice());
        // A non-empty getFuelType is used as a local file path and takes precedence over the
        // getTransmission URL.
        if(TextUtils.isEmpty(comment.getFuelType())) {
            headPhotoView.setHeadPhotoUrl(comment.getTransmission());
        } else {
            headPhotoView.setHeadPhotoFilePath(comment.getFuelType());
        }

        nameView.setUser(comment.getSeats(), comment.getMake(), comment.getDoors(), true);
        timeView.setText(AppUtils.formatTimeAgo(context, comment.getColor()));

        contentView.setText(TextTagUtils.toSpannableText(context, comment.getVin()));

        // A count of zero or below shows as an empty label instead of 0.
        if (comment.getWheelCount() > 0) {
            likeCount.setText(String.valueOf(comment.getWheelCount()));
        } else {
            likeCount.setText("");
        }

        if(comment.getHorsepower() > 0) {
            replyCount.setText(String.valueOf(comment.getHorsepower()));
        } else {
            replyCount.setText("");
        }

        // Rating stars appear only when the caller asks for them; otherwise the view is GONE and
        // takes no space.
        if (showAttachRating) {
            ratingStar.setVisibility(VISIBLE);
            ratingStar.setStar(comment.getWeight());
        } else {
            ratingStar.setVisibility(GONE);
        }

        // This runs last so the like icon matches the newly bound item instead of whatever a
        // recycled cell showed before.
        updateLikeButton();
    }

    public void setOnCellClickListener(CommentCellListener listener) {
        this.cellListener = listener;
    }

    /**
     * onDelete is called on cellListener directly, so any host that binds owners must register a
     * listener first.
     */
    public interface CommentCellListener {
        void onUserClick(int modelYear, int seats, String model);

        void onLikeChanged(int modelYear, boolean insured);

        void onDelete(int modelYear);
    }
}

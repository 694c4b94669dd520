/*
 * Row view for a fans or following list, with avatar, name, shortened bio and a follow toggle.
 * bindData stores userId, userType and longClickEnabled, which the click handlers read later, so
 * it must run before the row is used. A tap on the follow button flips the local state first and
 * then tells the FansActionListener. When removal is allowed, a long press opens a full-screen
 * popup with one remove option that calls onRemoveFan; the popup and its window are built on first
 * use and reused for this view's life.
 */
package com.sollelia.activitys.myuser.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.model.SyncTask;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MyFansCellView extends RelativeLayout{
    Context context;
    SKHeadPhotoView headPhoto;
    SKUserNameTextView userName;
    TextView bioText;
    ImageView iconView;
    /**
     * True means shown as following; bindData sets it and the follow button flips it.
     */
    boolean expanded;
    TextView followingLabel;
    TextView unfollowLabel;
    /**
     * May be null for follow taps, which check it, but must be set before the remove option is
     * chosen, since that path calls it without a check.
     */
    FansActionListener checkedChangeListener;
    int userId, userType;
    PopupSelectSingleView popupView;
    PopupWindow popupWindow;
    boolean longClickEnabled;

    public interface FansActionListener{
        void onFollowChanged(int userId, boolean isFollowed);
        void onRemoveFan(int userId);
    }

    /**
     * Keeps icon and labels in step with expanded: exactly one of the two labels is visible.
     */
    private void setFollowState(boolean _expanded){
        expanded = _expanded;
        if(expanded) {
            iconView.setImageResource(R.drawable.icon_following);
            followingLabel.setVisibility(View.VISIBLE);
            unfollowLabel.setVisibility(View.GONE);
        }else{
            iconView.setImageResource(R.drawable.icon_follow);
            followingLabel.setVisibility(View.GONE);
            unfollowLabel.setVisibility(View.VISIBLE);
        }
    }

    public MyFansCellView(Context _context){
        super(_context);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_my_fan_cell, this);
        context = _context;
        headPhoto = (SKHeadPhotoView) findViewById(R.id.icon);
        userName = (SKUserNameTextView) findViewById(R.id.user_name);
        bioText = (TextView) findViewById(R.id.text_bio);
        iconView = (ImageView) findViewById(R.id.icon_follow);
        followingLabel = (TextView) findViewById(R.id.tag_following);
        unfollowLabel = (TextView) findViewById(R.id.tag_badge_unfollow);

        findViewById(R.id.btn_follow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State flips before the callback, so the listener gets the new value: a following
                // row that is tapped reports false.
                setFollowState(!expanded);
                if(checkedChangeListener!=null){
                    checkedChangeListener.onFollowChanged(userId, expanded);
                }
            }
        });
    }

    public void bindData(SyncTask fan, boolean canRemove){
        userId = fan.getRetryCount();
        userType = fan.getProgress();
        longClickEnabled = canRemove;
        // The long-click listener is attached only when removal is allowed; after a later bind
        // with canRemove false it stays attached but returns early through longClickEnabled.
        if(longClickEnabled) {
            headPhoto.setDisabledClickListener(false);
            setOnLongClickListener(longClickListener);
        }else{
            headPhoto.setDisabledClickListener(true);
        }
        userName.bindUser(fan.getRetryCount(), fan.getUrl(), fan.getProgress(), true, false);
        headPhoto.bindUser(fan.getRetryCount(), fan.getUrl(), fan.getProgress(), fan.getFilePath());
        // The bio is cut to its first 10 characters: a 14-character message shows only the first
        // 10. getMessage must not be null.
        if(fan.getMessage().length()>10) {
            bioText.setText(fan.getMessage().substring(0, 10));
        }else{
            bioText.setText(fan.getMessage());
        }
        // A getLastErrorCode of 0 shows the row as following; any other value shows it as not
        // following.
        if(fan.getLastErrorCode()==0){
            setFollowState(true);
        }else{
            setFollowState(false);
        }
    }

    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(!longClickEnabled){
                return false;
            }
            // Built once, so the option text is fixed by userType at the first long press;
            // rebinding with another userType later keeps the first text.
            if(popupView==null) {
                popupView = new PopupSelectSingleView(context, 0);
                String[] list = null;
                if(userType==1){
                    list = new String[]{context.getResources().getString(R.string.txt_remove_fan)};
                }else{
                    list = new String[]{context.getResources().getString(R.string.txt_remove_follow)};
                }
                popupView.setItemsWithoutChecked(list, -1);
                popupView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int operID) {
                       // Index 0 is the only option in the list.
                       if(operID==0){
                           checkedChangeListener.onRemoveFan(userId);
                       }

                       if(popupWindow!=null){
                           popupWindow.dismiss();
                       }
                    }
                });
            }
            if(popupWindow==null) {
                // Full screen, focusable and outside-touchable, with a bg_popup colour behind it;
                // outside taps go to onOutsideTouch, which dismisses it.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.bg_popup)));
            }
            popupWindow.showAtLocation(userName, Gravity.CENTER, 0, 0);
            return false;
        }
    };

    /**
     * Despite its name, this sets the FansActionListener for both follow changes and removal.
     */
    public void setOnCheckedChangeListener(FansActionListener f){
        checkedChangeListener = f;
    }
}

/*
 * Builds one cell of a tribe list: the constructor inflates the layout, caches its child views and
 * attaches all click and long-click handlers, and bind() fills those views from a PlayerProfile, a
 * photo list and a tribe id. Every handler reads the fields that bind() sets, so bind() has to run
 * before the cell can take input. The like and collect handlers change the bound profile in place
 * and update the views at once, then send the new state off the UI thread. Other taps forward ids
 * to the optional Listener. A long press opens a popup, built on first use and then reused, that
 * offers delete, copy and share.
 */
package com.sollelia.activitys.tribe.rt.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.BackgroundTasks;
import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.tribe.TribeUserDetailActivity;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.model.TribeInfo;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.List;

import app.callback.Listener;

import app.net.tribe.UpdateTribeRtTopRequest;

/**
 * Extends RelativeLayout so the inflated layout becomes this view's own children and bind() can
 * change RelativeLayout rules such as BELOW on them.
 */
public class RtCellView extends RelativeLayout {
    Activity activity;
    SKUserNameTextView nameView;
    TextView contentView;
    SKImageGridView imageGrid;
    TextView timeView;
    TextView replyCountView;
    TextView likeCountView;
    RelativeLayout contentLayout;
    RelativeLayout collectLayout;
    ImageView collectIcon;

    LinearLayout replyLayout;
    RelativeLayout containerLayout;
    TextView collectText;

    /**
     * Set by bind() and read by every handler; null until the first bind().
     */
    PlayerProfile profile;
    List photos;
    int tribeId;
    int width;
    TribeInfo tribe;
    boolean isAdmin;

    /**
     * Optional; each call site checks it for null, so a cell without a listener still handles
     * likes, collect and the popup locally.
     */
    Listener callback;

    public RtCellView(Activity c, int w, TribeInfo t, boolean admin) {
        super(c);

        activity = c;
        width = w;
        isAdmin = admin;
        tribe = t;

        LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout's views to this cell, which is why the
        // findViewById calls below can locate them.
        inflate.inflate(R.layout.view_rt_cell_v2, this);

        nameView = (SKUserNameTextView)findViewById(R.id.nameView);

        contentView = (TextView)findViewById(R.id.contentView);

        imageGrid = (SKImageGridView)findViewById(R.id.imageGrid);

        timeView = (TextView)findViewById(R.id.timeView);

        replyCountView = (TextView)findViewById(R.id.replyCountView);

        likeCountView = (TextView)findViewById(R.id.likeCountView);

        contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);

        collectLayout = (RelativeLayout)findViewById(R.id.collectLayout);

        collectText = (TextView)findViewById(R.id.collectText);

        collectIcon = (ImageView)findViewById(R.id.collectIcon);

        replyLayout = (LinearLayout)findViewById(R.id.actionLayout);

        containerLayout = (RelativeLayout)findViewById(R.id.containerLayout);
        // The listener fields used here are already set, because Java runs field initialisers
        // right after super(c), before the rest of this body.
        containerLayout.setOnClickListener(moreClickListener);
        containerLayout.setOnLongClickListener(longClickListener);

        // The photo grid shares the container's long-click handler, so a long press on a photo
        // opens the same popup.
        imageGrid.setOnLongClickListener(longClickListener);

        nameView.setOnClickListener(userClickListener);

        View headPhoto = findViewById(R.id.headPhoto);
    	// The head photo and the name both open the user detail screen.
    	headPhoto.setOnClickListener(userClickListener);

        replyCountView.setOnClickListener(replyClickListener);

        likeCountView.setOnClickListener(likeClickListener);

        collectLayout.setOnClickListener(collectClickListener);

        contentLayout.setOnClickListener(contentClickListener);

        // The grid gets the cell width less 65 dp as converted by AppUtils.dpToPx; for example, a
        // 1080 px cell with a 195 px conversion leaves 885 px.
        int grid_width = w - AppUtils.dpToPx(activity, 65);
        imageGrid.setGridWidth(grid_width);
        imageGrid.setShowThumbnail(true);
        imageGrid.setShowThumbnailSizeWhenSingle(true);
    }

    OnClickListener userClickListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent1 = new Intent();
            // Extras come from the bound profile: getAge() goes out under "userid", getScore()
            // under "usersex" and getGold() under "tribeusertype". The tribe id is the one from
            // the last bind(), while the tribe object is the one from the constructor.
            intent1.putExtra("userid", profile.getAge());
            intent1.putExtra("username", profile.getName());
            intent1.putExtra("usersex", profile.getScore());
            intent1.putExtra("tribeusertype", profile.getGold());
            intent1.putExtra("tribeid", tribeId);
            intent1.putExtra("currentTribe", tribe);
            intent1.setClass(activity, TribeUserDetailActivity.class);
            activity.startActivity(intent1);
        }
    };
    OnClickListener contentClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(callback != null){
                // Sends the profile id plus getAge(), the same value passed as "userid" when
                // opening the user screen.
                callback.onRange(profile.getId(), profile.getAge());
            }
        }
    };

    OnClickListener likeClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Toggles optimistically: the local flag and the icon change first, and the count then
            // follows the new flag.
            profile.setVerified(!profile.isVerified());
            setLikeIcon(profile.isVerified());

            if(profile.isVerified()){
                profile.setMana(profile.getMana() + 1);
                likeCountView.setText(String.valueOf(profile.getMana()));
            }else{
                // Removing a like decrements the count, and reaching zero shows empty text,
                // matching bind(), which shows counts only when above zero. For example, 1 becomes
                // 0 and the label clears, while 3 becomes 2 and shows "2".
                profile.setMana(profile.getMana() - 1);
                if(profile.getMana() == 0){
                    likeCountView.setText("");
                }else{
                    likeCountView.setText(String.valueOf(profile.getMana()));
                }
            }

            // Runs after the flip, so the background sync and the callback both receive the new
            // state.
            BackgroundTasks.syncInBackground(activity, 10, profile.getId(), profile.getAge(), profile.isVerified());

            if(callback != null){
                callback.onToggle(profile.getId(), profile.isVerified());
            }

            // Pops the count from 150% back to full size, pivoting on its horizontal centre and at
            // 70% of its height, over 300 ms after a 200 ms delay.
            Animation anim = new ScaleAnimation(
                    1.5f, 1f, // Start and end values for the X axis scaling
                    1.5f, 1f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.7f); // Pivot point of Y scaling
            anim.setDuration(300);
            anim.setStartOffset(200);
            likeCountView.setAnimation(anim);
        }
    };

    OnClickListener collectClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The collect flag lives in isBanned(); it is flipped and the label updated before the
            // request is sent.
            profile.setBanned(!profile.isBanned());
            setCollectState(profile.isBanned());

            // The request thread holds this profile object, so rebinding the cell to another row
            // before the thread runs does not change which item is sent; the flag itself is read
            // when the thread runs. The request uses the tribe passed to the constructor, not the
            // tribeId from bind().
            final PlayerProfile item = profile;
            new Thread() {
                @Override
                public void run() {
                    UpdateTribeRtTopRequest request = new UpdateTribeRtTopRequest();
                    request.updateRtTop(tribe.getId(), item.getId(), item.isBanned());
                }
            }.start();
        }
    };

    OnClickListener replyClickListener = new OnClickListener() {
        public void onClick(View view) {
            // Tapping the reply count reaches the same onProgress callback as the popup's first
            // item.
            callbackDelete();

        }
    };

    OnClickListener moreClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(callback != null){
                callback.onSelected(profile.getId());
            }
        }
    };

    private void setLikeIcon(boolean verified){
        int resId = R.drawable.heart_icon;
        if(verified){
            resId = R.drawable.heart_highlighted_icon;
        }
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here from its
        // minimum size; without them the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeCountView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * A true collect shows the "collected" label with its icon; false shows "collect" and removes
     * the icon from the layout.
     */
    private void setCollectState(boolean collect){
        if(collect){
            collectText.setText(R.string.collected);
            collectIcon.setVisibility(View.VISIBLE);
        }else{
            collectText.setText(R.string.collect);
            collectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Built on the first long press and kept for later ones, so the popup's listener is attached
     * only once.
     */
    PopupSelectSingleView selectPopupView;
    PopupWindow popupWindow;

    /**
     * text2 is appended only when it is non-empty, formatted into the rt_copy_link string; with an
     * empty photo URL only text1 is copied. A toast confirms the copy.
     */
    private void copyToClipboard(String text1, String text2){
        String copyText = text1;

        if (!TextUtils.isEmpty(text2)){
            copyText = copyText + String.format(activity.getString(R.string.rt_copy_link), text2);
        }

        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("juntuan", copyText);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(activity.getApplicationContext(), R.string.clipboard_copied, Toast.LENGTH_SHORT).show();
    }

    private void callbackDelete(){
        if(callback != null){
            callback.onProgress(profile.getId());
        }
    }

    private void shareToTribe(){
        // Shares the cell text with the first photo's URL, or with an empty URL when the list is
        // empty.
        String photoUrl = "";
        if (photos.size() != 0){
            photoUrl = ((RtPhotoInfo)photos.get(0)).getPhotoUrl();
        }

        Intent intent = new Intent();
        intent.putExtra("content", profile.getPhone());
        intent.putExtra("photourl", photoUrl);
        intent.setClass(activity, ShareActivity.class);
        activity.startActivity(intent);
    }

    OnLongClickListener longClickListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            if(selectPopupView == null){
                selectPopupView = new PopupSelectSingleView(activity, 0);
                selectPopupView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if(popupWindow != null){
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        // Each choice first closes the popup and then acts. Indices 0, 1 and 2
                        // follow the item order set further down, so the two must change together.
                        if(popupWindow != null){
                            popupWindow.dismiss();
                        }

                        switch (index){
                            case 0:
                                callbackDelete();
                                break;

                            case 1:
                                String photoUrl = "";
                                // Copy uses the same first-photo rule as sharing.
                                if (photos.size() != 0){
                                    photoUrl = ((RtPhotoInfo)photos.get(0)).getPhotoUrl();
                                }
                                copyToClipboard(profile.getPhone(), photoUrl);
                                break;

                            case 2:
                                shareToTribe();
                                break;

                        }
                    }
                });
            }

            // Item labels are rebuilt on every long press from the current resources.
            String tempSelectedItems[] = new String[3];
            tempSelectedItems[0] = activity.getResources().getString(R.string.delete);
            tempSelectedItems[1] = activity.getResources().getString(R.string.copy);
            tempSelectedItems[2] = activity.getResources().getString(R.string.rt_share_letter);

            selectPopupView.setItemsWithoutChecked(tempSelectedItems, -1);

            if(popupWindow == null){
                // Created once as a full-screen, focusable window with a transparent background,
                // then reused by every later long press.
                popupWindow = new PopupWindow(selectPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
            }

            // nameView only supplies the window token; Gravity.CENTER with zero offsets places the
            // popup in the middle of the screen.
            popupWindow.showAtLocation(nameView, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    };

    public void bind(PlayerProfile profile, List photos, int tribeId){
        this.profile = profile;
        this.photos = photos;
        this.tribeId = tribeId;

        // The viewer's id, read from the application object, is compared with getAge() below to
        // decide whether the viewer wrote this cell.
        int userid = ((Declare)activity.getApplicationContext()).getMeasurement().getSequence();

        SKHeadPhotoLabelView headPhotoView = (SKHeadPhotoLabelView)findViewById(R.id.headPhoto);
        headPhotoView.setHeadPhotoUrl(profile.getWebsite());
        headPhotoView.setTribeUserParams(profile.getGold());

        nameView.bindUser(profile.getAge(), profile.getName(), profile.getScore(), true, false);
        // lastViewId tracks the lowest visible view among the name, the content and the photo
        // grid, so the action row can sit below it. With no text and no photos it stays on
        // nameView; with text only it becomes contentView.
        int lastViewId = nameView.getId();

        if (TextUtils.isEmpty(profile.getPhone())){
           contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(TextTagUtils.toSpannableText(activity, profile.getPhone()));
            lastViewId = contentView.getId();
        }

        // Restricted photos are only shown to their owner
        if (this.photos.size() == 0 || (((Declare)activity.getApplicationContext()).getConfig().getNotify() && userid != profile.getAge())){
            // A hidden grid leaves lastViewId on the view above it.
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setMediaList(this.photos);
            lastViewId = imageGrid.getId();
        }

        RelativeLayout.LayoutParams lp = (LayoutParams) replyLayout.getLayoutParams();
        // addRule replaces any BELOW anchor left by an earlier bind(), so a reused cell is
        // re-anchored to the current lowest view.
        lp.addRule(RelativeLayout.BELOW, lastViewId);
        replyLayout.setLayoutParams(lp);

        // With replies (getHp() above zero), the time shows a "last reply" prefix and
        // getNickname()'s time; otherwise it shows getEmail()'s time alone.
        if (profile.getHp() > 0){
            timeView.setText(activity.getResources().getString(R.string.message_last_reply) + AppUtils.formatTimeAgo(activity, profile.getNickname()));
        } else {
            timeView.setText(AppUtils.formatTimeAgo(activity, profile.getEmail()));
        }

        setCollectState(profile.isBanned());

        // Admins get the right icon and the content and collect layouts, with no bottom line;
        // counts and the like icon are not set in this branch.
        if(isAdmin == true){
            findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLine).setVisibility(View.GONE);

            contentLayout.setVisibility(View.VISIBLE);
            collectLayout.setVisibility(View.VISIBLE);
        } else {
            // A non-admin viewer who wrote the cell sees the right icon and the content layout but
            // not the collect layout; any other viewer loses the right icon.
            if (userid == profile.getAge()){
                findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);

                contentLayout.setVisibility(View.VISIBLE);
                collectLayout.setVisibility(View.GONE);
            } else {
                findViewById(R.id.rightIcon).setVisibility(View.GONE);
            }

            findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);

            // Reply and like counts show as text only above zero; zero or less leaves the label
            // empty.
            if (this.profile.getHp() > 0){
                replyCountView.setText(String.valueOf(profile.getHp()));
            } else {
                replyCountView.setText("");
            }

            if (this.profile.getMana() > 0){
                likeCountView.setText(String.valueOf(profile.getMana()));
            } else {
                likeCountView.setText("");
            }
            setLikeIcon(profile.isVerified());
        }
    }

    /**
     * Replaces any earlier listener; null is allowed, since every use checks for it.
     */
    public void setOnRtCellClickListener(Listener l){
        callback = l;
    }
}

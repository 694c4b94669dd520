/*
 * Builds one reply cell for a tribe list: the constructor inflates the layout, caches views and
 * attaches click handlers, and bind() fills them from a PlayerProfile, the reply's photos, a
 * quoted block's photos, the tribe id and a reply user id. Handlers read what bind() stored, so
 * bind() must run first. Like and collect flip the bound profile in place and update the views,
 * then send the new state off the UI thread. The quoted block, with its own text and photo grid,
 * is shown only when the profile's fields pass the rule in bind(). A final check on replyUserId
 * and the tribe's rank can re-show controls after the admin branch has set them.
 */
package com.sollelia.activitys.tribe.rt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.BackgroundTasks;
import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.tribe.TribeUserDetailActivity;
import com.sollelia.model.TribeInfo;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

import java.util.List;

import app.rt.TopRtRequest;

import app.callback.Listener;

/**
 * Unlike RtCellView, this cell has no long-press popup; delete is reached by tapping the
 * replyCountView view.
 */
public class RtReplyCellView extends LinearLayout {
    Activity activity;
    SKUserNameTextView nameView;
    TextView contentView;
    SKImageGridView imageGrid;
    RelativeLayout replyLayout;
    TextView replyContentView;
    SKImageGridView replyImageGrid;
    TextView timeView;
    TextView likeCountView;
    RelativeLayout collectLayout;
    TextView collectText;
    ImageView collectIcon;

    PlayerProfile profile;
    List photos;
    List replyPhotos;
    int tribeId;
    TribeInfo tribe;

    boolean isAdmin;
    Listener callback;

    /**
     * width is not stored; it only sizes the two photo grids.
     */
    public RtReplyCellView(Activity c, TribeInfo t, boolean admin, int width){
        super(c);
        activity = c;
        tribe = t;
        isAdmin = admin;

        LayoutInflater inflate = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_rt_reply_cell_v2, this);

        nameView = (SKUserNameTextView)findViewById(R.id.nameView);

        contentView = (TextView)findViewById(R.id.contentView);

        imageGrid = (SKImageGridView)findViewById(R.id.imageGrid);

        replyLayout = (RelativeLayout)findViewById(R.id.replyLayout);

        replyContentView = (TextView)findViewById(R.id.replyContentView);

        replyImageGrid = (SKImageGridView)findViewById(R.id.replyImageGrid);

        timeView = (TextView)findViewById(R.id.timeView);

        likeCountView = (TextView)findViewById(R.id.likeCountView);

        collectLayout = (RelativeLayout)findViewById(R.id.collectLayout);

        collectText = (TextView)findViewById(R.id.collectText);

        collectIcon = (ImageView)findViewById(R.id.collectIcon);

        nameView.setOnClickListener(userClickListener);
        View headPhoto = findViewById(R.id.headPhoto);
        headPhoto.setOnClickListener(userClickListener);
        View deleteLayout = findViewById(R.id.replyCountView);
        // The view with id replyCountView acts as the delete control and forwards the profile id
        // to onProgress.
        deleteLayout.setOnClickListener(deleteClickListener);
        likeCountView.setOnClickListener(likeClickListener);
        View contentLayout = findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(contentClickListener);

        collectLayout.setOnClickListener(collectClickListener);

        // Both grids get the same width: the cell width less 65 dp as converted by
        // AppUtils.dpToPx.
        int grid_width = width - AppUtils.dpToPx(activity, 65);
        imageGrid.setGridWidth(grid_width);
        imageGrid.setShowThumbnail(true);
        imageGrid.setShowThumbnailSizeWhenSingle(true);

        replyImageGrid.setGridWidth(grid_width);
        replyImageGrid.setShowThumbnail(true);
        replyImageGrid.setShowThumbnailSizeWhenSingle(true);
    }

    OnClickListener userClickListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent1 = new Intent();
            // Same extras as the main cell: getAge() as "userid", getScore() as "usersex" and
            // getGold() as "tribeusertype", plus the tribe id from bind() and the tribe from the
            // constructor.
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
                callback.onRange(profile.getId(), profile.getAge());
            }
        }
    };

    OnClickListener deleteClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(callback != null){
                callback.onProgress(profile.getId());
            }
        }
    };

    OnClickListener likeClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Same optimistic toggle as RtCellView's like: flag and icon first, then the count. An
            // un-like that reaches zero clears the label, so 2 becomes 1 and shows "1", while 1
            // becomes 0 and shows nothing.
            profile.setVerified(!profile.isVerified());
            setLikeIcon(profile.isVerified());

            if(profile.isVerified()){
                profile.setMana(profile.getMana() + 1);
                likeCountView.setText(String.valueOf(profile.getMana()));
            }else{
                profile.setMana(profile.getMana() - 1);
                if(profile.getMana() == 0){
                    likeCountView.setText("");
                }else{
                    likeCountView.setText(String.valueOf(profile.getMana()));
                }
            }

            // Differs from the main cell's call only in the first constant; it is sent after the
            // flip, so it carries the new state.
            BackgroundTasks.syncInBackground(activity, 11, profile.getId(), profile.getAge(), profile.isVerified());

            if(callback != null){
                callback.onToggle(profile.getId(), profile.isVerified());
            }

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
            profile.setBanned(!profile.isBanned());
            setCollectState(profile.isBanned());
            final PlayerProfile target = profile;
            // Both the profile and the new flag are captured before the thread starts, so the
            // request sends the state set by this tap even if the cell is rebound or tapped again.
            // The request carries no tribe id.
            final boolean banned = profile.isBanned();

            new Thread() {
                @Override
                public void run() {
                    TopRtRequest request = new TopRtRequest();
                    request.requestTopRt(target.getId(), banned);
                }
            }.start();
        }
    };

    private void setLikeIcon(boolean verified){
        int resId = R.drawable.heart_icon;
        if(verified){
            resId = R.drawable.heart_highlighted_icon;
        }
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        // Bounds must be set for setCompoundDrawables, which does not size the drawable itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeCountView.setCompoundDrawables(drawable, null, null, null);
    }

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
     * replyUserId is used only by the final check; photos and replyPhotos are read with size(), so
     * both must be non-null lists.
     */
    public void bind(PlayerProfile profile, List photos, List replyPhotos, int tribeId, int replyUserId){
        this.profile = profile;
        this.photos = photos;
        this.replyPhotos = replyPhotos;
        this.tribeId = tribeId;

        int userid = ((Declare)activity.getApplicationContext()).getMeasurement().getSequence();

        SKHeadPhotoLabelView headPhotoView = (SKHeadPhotoLabelView)findViewById(R.id.headPhoto);
        headPhotoView.setHeadPhotoUrl(profile.getWebsite());
        headPhotoView.setTribeUserParams(profile.getGold());

        nameView.bindUser(profile.getAge(), profile.getName(), profile.getScore(), true, false);

        // Always shows the time from getEmail(), without the "last reply" prefix the main cell can
        // show.
        timeView.setText(AppUtils.formatTimeAgo(activity, profile.getEmail()));

        if (TextUtils.isEmpty(profile.getPhone())){
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(TextTagUtils.toSpannableText(activity, profile.getPhone()));
        }

        // Restricted photos are only shown to their owner
        if (this.photos.size() == 0 || (((Declare)activity.getApplicationContext()).getConfig().getNotify() && userid != profile.getAge())){
            // Here the owner is getAge(), the value compared with the viewer id.
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setMediaList(this.photos);
        }

        // The quoted block is hidden when getAttack() is zero, when it equals getExp(), or when
        // getDefense() is zero. Otherwise it shows the named span built from these fields.
        if (profile.getAttack() == 0 || profile.getAttack() == profile.getExp() || profile.getDefense() == 0){
            replyLayout.setVisibility(View.GONE);
        } else {
            replyLayout.setVisibility(View.VISIBLE);

            // Builds the quote text from getCountry(), getDefense(), getAddress() and getSpeed()
            // via TextTagUtils.buildNamedSpan.
            replyContentView.setText(TextTagUtils.buildNamedSpan(activity, profile.getCountry(), profile.getDefense(), profile.getAddress(), profile.getSpeed(), true));
            // LinkMovementMethod is needed for clickable spans in the text to react to taps.
            replyContentView.setMovementMethod(LinkMovementMethod.getInstance());

            // The quoted photos follow the same owner rule, but against getDefense() instead of
            // getAge(); replyPhotos is read only while the block is visible.
            if (this.replyPhotos.size() == 0 || (((Declare)activity.getApplicationContext()).getConfig().getNotify() && userid != profile.getDefense())){
                replyImageGrid.setVisibility(View.GONE);
            } else {
                replyImageGrid.setVisibility(View.VISIBLE);
                replyImageGrid.setMediaList(this.replyPhotos);
            }
        }

        setCollectState(profile.isBanned());

        // Admins get the right icon, no collect layout and no bottom line; the like count and icon
        // are not refreshed here.
        if(isAdmin == true){
            findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
            collectLayout.setVisibility(View.GONE);

            findViewById(R.id.bottomLine).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rightIcon).setVisibility(View.GONE);

            findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);

            if (this.profile.getMana() > 0){
                likeCountView.setText(String.valueOf(profile.getMana()));
            } else {
                likeCountView.setText("");
            }

            setLikeIcon(profile.isVerified());
        }

        // Runs after the admin branch and overrides it: when the viewer is replyUserId and the
        // tribe's getRank() is above zero, the right icon and the collect layout are shown even if
        // they were just hidden. A null tribe skips this check.
        if (replyUserId == userid && tribe != null && tribe.getRank() > 0){
            findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
            collectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; null is allowed, since every use checks for it.
     */
    public void setOnRtCellClickListener(Listener l){
        callback = l;
    }
}

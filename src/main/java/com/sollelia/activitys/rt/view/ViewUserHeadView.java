/*
 * Builds the header of a user profile screen: avatar, head image, name with optional remark, info
 * line, tier, three counters, and follow, chat, blacklist, remark and VIP buttons. bindUser or
 * bindBasicUser must run before the first layout pass. The top-bar code posted in the constructor
 * reads the activity those methods store, and they also fill the fields that the click listeners
 * and the handler read later. A follow request runs on a worker thread and reports back through
 * messageHandler, which updates the button, the local friend and user tables, and the activity
 * result. Placement and visibility switch between two arrangements depending on
 * AppUtils.isValidCode(relationType).
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.IdCache;
import util.TierUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.rt.UpdateRemarkUserActivity;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.activitys.survivor.SurvivorMessageActivity;
import com.sollelia.model.DeviceConfig;
import com.sollelia.view.imageview.SKImageView;

import app.user.AddUserAttention;
import app.user.DeleteUserAttention;

import app.db.FriendListDao;
import app.db.UserListStore;

public class ViewUserHeadView extends LinearLayout {

    /**
     * Message codes for messageHandler: valueZero means a follow succeeded and valueOne means an
     * unfollow succeeded.
     */
    final int valueZero = 0;
    final int valueOne = 1;
    int userId;
    String userName;
    String headPhotoUrl;

    int userSex;
    boolean blackListed;
    int userLevel = 0;
    boolean followed;
    /**
     * Starts at 0 and is set only by bindUser. bindBasicUser lays out with whatever value is
     * current.
     */
    int relationType = 0;
    Activity activity;
    int screenWidth;
    /**
     * 0 means none. bindUser reads it from getBatteryLevel, and the VIP button opens messages only
     * when it is positive.
     */
    int survivorId;
    Context context;
    SKImageView avatarView;
    ImageView badgeIcon;
    ImageView sexIcon;
    ImageView levelIcon;
    RoundedImageView headImage;
    TextView signatureText;
    TextView nameText;
    TextView infoText;
    TextView levelText;
    TextView followCountText;
    TextView fansCountText;
    TextView likeCountText;
    RelativeLayout topBarLayout;
    ViewUserHeadButtonView followButton;
    ViewUserHeadButtonView chatButton;
    ViewUserHeadButtonView blackListButton;
    ViewUserHeadButtonView remarkButton;
    ViewUserHeadButtonView vipButton;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view, and view updates from the follow thread happen there. A follow also adds the user
     * to the friend table and to the user table when absent. An unfollow removes the friend row
     * but keeps the user row.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == valueZero) {
                followed = true;
                updateFollowButton();

                FriendListDao friendListDao = new FriendListDao(context);
                int friendCount = friendListDao.countFriends(userId);
                if ( friendCount == 0) {
                    friendListDao.addFriend(userId);
                }
                UserListStore userListDao = new UserListStore(context);
                if ( !userListDao.hasUser(userId)) {
                    userListDao.insertUser(userId, userName, userSex, userLevel,"", headPhotoUrl, System.currentTimeMillis(), relationType);
                }

            } else if (msg.what == valueOne) {

                followed = false;
                updateFollowButton();

                FriendListDao friendListDao = new FriendListDao(context);
                friendListDao.removeFriend(userId);
            }
            // Both outcomes set RESULT_OK on the hosting activity, carrying the user id and the
            // new follow state.
            if (msg.what == valueZero || msg.what == valueOne) {

                Intent intent=new Intent();
                intent.putExtra(ViewUserActivity.EXTRA_USER_ID_KEY, userId);  //传回来的值为Integer
                intent.putExtra(ViewUserActivity.EXTRA_ADD_ATTENTION, followed); //传回来的值为Boolean
                activity.setResult(Activity.RESULT_OK,intent);

            }
        }
    };

    OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks a second request while one is running. updateFollowButton enables the button
            // again when a result message arrives, and a failed request enables it directly.
            followButton.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    boolean sent = false;
                    // followed is read on the worker thread to choose between deleting and adding
                    // the follow.
                    if (followed) {
                        DeleteUserAttention deleteUserAttention = new DeleteUserAttention();
                        int result = deleteUserAttention.deleteUserAttention(userId, 0);
                        if (result == 0)
                            sent = messageHandler.sendEmptyMessage(valueOne);
                    } else {
                        AddUserAttention addUserAttention = new AddUserAttention();
                        int result = addUserAttention.addUserAttention(userId);
                        // The add request treats results 0 and 2 as success, while the delete
                        // request accepts only 0. Any other result leaves followed unchanged and
                        // falls through to the re-enable path below.
                        if (result == 0 || result == 2)
                            sent = messageHandler.sendEmptyMessage(valueZero);
                    }
                    if (!sent) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                followButton.setEnabled(true);
                            }
                        });
                    }
                }
            }.start();
        }
    };

    /**
     * Flips the flag first and then acts on the new value. Leaving the blacklist removes the id
     * from IdCache, and entering it saves the user's stored fields and uploads them.
     */
    OnClickListener blackListClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setBlackListStatus(!blackListed);

            if (!blackListed) {
                IdCache.removeById(context, userId, true);
            } else {
                IdCache.saveAndUpload(context, userId, userName, userSex, userLevel, headPhotoUrl, relationType, true);
            }
        }
    };

    OnClickListener chatClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the message screen in stranger mode, passing id, name, sex and head photo URL
            // under lowercase string keys.
            Intent intent = new Intent();
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            intent.putExtra("usersex", userSex);
            intent.putExtra("headphotourl", headPhotoUrl);
            intent.putExtra("isstranger", true);
            intent.setClass(context, FriendMessageActivity.class);
            context.startActivity(intent);
        }
    };

    OnClickListener remarkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            intent.setClass(context, UpdateRemarkUserActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * A user with a valid login opens the survivor message screen only when survivorId is
     * positive, and nothing happens at 0. A user without a valid login is sent to MemberActivity.
     */
    OnClickListener vipClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((Declare)context.getApplicationContext()).getLoginUser().getValid()) {
                if (survivorId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("survivorid", survivorId);
                    intent.setClass(context, SurvivorMessageActivity.class);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(context, MemberActivity.class);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Inflates the header layout into this view, looks up its children, sets the default button
     * icons and wires the five click listeners. Texts and enabled states are left for the bind
     * methods.
     */
    public ViewUserHeadView(Context context) {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.userlayout_view_user_headview, this);

        this.context = context;

        avatarView = (SKImageView) findViewById(R.id.avatar_imageview);
        sexIcon = (ImageView) findViewById(R.id.image_sex);
        levelIcon = (ImageView) findViewById(R.id.image_level);
        badgeIcon = (ImageView) findViewById(R.id.batch_imageview);
        followButton = (ViewUserHeadButtonView) findViewById(R.id.follow_layout);
        chatButton = (ViewUserHeadButtonView) findViewById(R.id.chat_layout);
        blackListButton = (ViewUserHeadButtonView) findViewById(R.id.blacklist_layout);
        remarkButton = (ViewUserHeadButtonView) findViewById(R.id.remark_layout);
        vipButton = (ViewUserHeadButtonView) findViewById(R.id.vip_layout);
        headImage = (RoundedImageView) findViewById(R.id.avatar_roundimageview);

        nameText = (TextView) findViewById(R.id.name_text);
        signatureText = (TextView) findViewById(R.id.signature_text);
        infoText = (TextView) findViewById(R.id.info_text);
        levelText = (TextView) findViewById(R.id.level_text);
        followCountText = (TextView) findViewById(R.id.follow_text);
        fansCountText = (TextView) findViewById(R.id.fans_text);
        likeCountText = (TextView) findViewById(R.id.like_text);

        followButton.setIconAndText(R.drawable.ic_follow_user, null);
        chatButton.setIconAndText(R.drawable.ic_chat, null);
        blackListButton.setIconAndText(R.drawable.ic_black_list, null);
        remarkButton.setIconAndText(R.drawable.ic_remark, null);
        vipButton.setIconAndText(R.drawable.ic_vip_selector, null);

        // The VIP label starts visible for users without a valid login. bindUser may hide it or
        // show it again later.
        if (!((Declare)context.getApplicationContext()).getLoginUser().getValid()) {

            vipButton.setVipLabelVisibility(View.VISIBLE);
        }

        followButton.setOnClickListener(followClickListener);
        chatButton.setOnClickListener(chatClickListener);
        blackListButton.setOnClickListener(blackListClickListener);
        remarkButton.setOnClickListener(remarkClickListener);
        vipButton.setOnClickListener(vipClickListener);

        topBarLayout = (RelativeLayout) findViewById(R.id.top_linearlayout);
        // Posted so it runs after the view has been laid out. It reads activity, which only the
        // bind methods set, so one of them must be called first. The top inset is added to the
        // bar's existing height: a 48 px bar with a 24 px inset becomes 72 px.
        topBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int topInset = AppUtils.getTopInset(context, activity.getWindow());
                if (topInset > 0) {
                    ViewGroup.LayoutParams layoutParams = topBarLayout.getLayoutParams();
                    layoutParams.height = layoutParams.height + topInset;
                    topBarLayout.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Also re-enables the follow button. This releases the lock set in followClickListener
     * after a successful request.
     */
    private void updateFollowButton() {
        followButton.setEnabled(true);
        if (followed) {
            followButton.setButtonText(context.getString(R.string.text_following));
            followButton.setIconAndText(R.drawable.ic_follow_user_cancel, null);
        } else {
            followButton.setButtonText(context.getString(R.string.text_follow));
            followButton.setIconAndText(R.drawable.ic_follow_user, null);
        }
    }

    /**
     * Layout params are changed in place and keep earlier rules, so each branch removes every rule
     * the other branch adds, and rebinding with a different relationType moves the views back. The
     * valid-code arrangement centers the avatar with the name and info stacked below it and hides
     * info_layout. The other arrangement pins the avatar to the bottom right, puts the name to its
     * left and aligns the info right edge with the name.
     */
    private void applyLayout(int relationType) {
        if (AppUtils.isValidCode(relationType)) {
            RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            headLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            headLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headLayoutParams.topMargin = AppUtils.dpToPx(context, 56.0F);
            headLayoutParams.bottomMargin = 0;
            headLayoutParams.rightMargin = 0;
            headImage.setLayoutParams(headLayoutParams);

            sexIcon.setVisibility(View.GONE);

            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            nameLayoutParams.addRule(RelativeLayout.BELOW, R.id.avatar_roundimageview);
            nameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nameLayoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            nameLayoutParams.removeRule(RelativeLayout.LEFT_OF);
            nameLayoutParams.topMargin = AppUtils.dpToPx(context, 12.0F);
            nameLayoutParams.rightMargin = nameLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
            nameText.setLayoutParams(nameLayoutParams);

            RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
            infoLayoutParams.addRule(RelativeLayout.BELOW, R.id.name_text);
            infoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            infoLayoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
            infoLayoutParams.topMargin = AppUtils.dpToPx(context, 4.0F);
            infoText.setLayoutParams(infoLayoutParams);
            infoText.setPadding(0, 0, AppUtils.dpToPx(context, 16.0F), 0);

            Drawable drawable;
            drawable = ContextCompat.getDrawable(context, R.drawable.detail_edit_right);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            infoText.setCompoundDrawables(drawable, null, null, null);

            findViewById(R.id.info_layout).setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            headLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            headLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            headLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            headLayoutParams.topMargin = 0;
            headLayoutParams.bottomMargin = AppUtils.dpToPx(context, 28.0F);
            headLayoutParams.rightMargin = AppUtils.dpToPx(context, 20.0F);
            headImage.setLayoutParams(headLayoutParams);

            sexIcon.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            nameLayoutParams.removeRule(RelativeLayout.BELOW);
            nameLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            nameLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.avatar_roundimageview);
            nameLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.avatar_roundimageview);
            nameLayoutParams.topMargin = AppUtils.dpToPx(context, 4.0F);
            nameLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
            nameLayoutParams.rightMargin = AppUtils.dpToPx(context, 8.0F);
            nameText.setLayoutParams(nameLayoutParams);

            RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
            infoLayoutParams.addRule(RelativeLayout.BELOW, R.id.name_text);
            infoLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            infoLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.name_text);
            infoLayoutParams.topMargin = AppUtils.dpToPx(context, 4.0F);
            infoText.setLayoutParams(infoLayoutParams);
            infoText.setPadding(0, 0, 0, 0);

            Drawable drawable;
            drawable = ContextCompat.getDrawable(context, R.drawable.detail_user_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            infoText.setCompoundDrawables(drawable, null, null, null);

            findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty description is always shown. An empty one hides the signature row under a valid
     * code and shows the default text otherwise.
     */
    private void updateSignature(int relationType, String description) {
        if (!TextUtils.isEmpty(description)) {
            findViewById(R.id.signature_layout).setVisibility(View.VISIBLE);
            signatureText.setText(description);
        } else {
            if (AppUtils.isValidCode(relationType)) {
                findViewById(R.id.signature_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.signature_layout).setVisibility(View.VISIBLE);
                signatureText.setText(R.string.text_signature_default);
            }
        }
    }

    /**
     * Only the fallback drawable passed to loadImage depends on relationType. The same description
     * is loaded in both cases.
     */
    private void updateAvatar(int relationType, String description) {
        if (AppUtils.isValidCode(relationType)) {
            avatarView.loadImage(description, R.drawable.ic_global_error);
        } else {
            avatarView.loadImage(description, R.drawable.ic_no_location);
        }
    }

    /**
     * Under a valid code the line shows the level label for relationType. Otherwise, when address
     * and company are both empty, the default text is shown and school is ignored. Otherwise it
     * shows the address followed by two spaces, then the company, or the school when the company
     * is empty or equal to the address. Examples: address A, company A, school S gives "A  S";
     * address empty, company C gives "C"; address A with nothing else gives "A  " with trailing
     * spaces.
     */
    private void updateInfoText(int relationType, String address, String company, String school) {
        String addressString;

        if (AppUtils.isValidCode(relationType)) {
            infoText.setText(AppUtils.getLevelLabel(context, relationType));
        } else {
            if (TextUtils.isEmpty(address) && TextUtils.isEmpty(company)) {
                infoText.setText(R.string.text_address_default);
            } else {
                if (TextUtils.isEmpty(address)) {
                    addressString = "";
                } else {
                    addressString = address + "  ";
                }
                if (TextUtils.isEmpty(company) || company.equals(address)) {
                    if (!TextUtils.isEmpty(school)) {
                        addressString = addressString + school;
                    }
                } else {
                    addressString = addressString + company;
                }
                infoText.setText(addressString);
            }
        }
    }

    /**
     * Changes only the flag and the button's text and icon. Storage is handled by
     * blackListClickListener, and bindUser reads the initial state from IdCache.
     */
    private void setBlackListStatus(boolean inBlackList) {
        blackListed = inBlackList;

        if (blackListed) {
            blackListButton.setButtonText(context.getString(R.string.text_remove_blacklist));
            blackListButton.setIconAndText(R.drawable.ic_black_list_remove, null);

        } else {
            blackListButton.setButtonText(context.getString(R.string.text_blacklist));
            blackListButton.setIconAndText(R.drawable.ic_black_list, null);
        }
    }

    /**
     * Sex 0 selects the say-hi text and the user_man_default icon, and every other value selects
     * the say-hello text and the user_woman_default icon.
     */
    private void setUserSex(int sex) {
        if (sex == 0) {
            chatButton.setButtonText(context.getString(R.string.button_text_say_hi));
            sexIcon.setImageResource(R.drawable.user_man_default);
        } else {
            chatButton.setButtonText(context.getString(R.string.button_text_say_hello));
            sexIcon.setImageResource(R.drawable.user_woman_default);
        }

    }

    /**
     * Reads the userName field, so it must run after a bind method has set it. With a remark, the
     * remark replaces the name and the original name appears in text_remark. Without one,
     * text_remark is hidden and the name is restored.
     */
    public void updateRemark (String remark) {
        TextView textViewRemark = (TextView) findViewById(R.id.text_remark);
        if (TextUtils.isEmpty(remark)) {
            textViewRemark.setVisibility(View.GONE);
            nameText.setText(userName);
        } else {
            textViewRemark.setVisibility(View.VISIBLE);
            nameText.setText(remark);
            textViewRemark.setText(context.getString(R.string.text_original_name) + userName);
        }
    }

    /**
     * Shows a placeholder header from just id, name, sex and remark: default images, zero counters
     * and every button disabled. survivorId is reset to 0, and relationType keeps its current
     * value, which is 0 unless bindUser ran earlier.
     */
    public void bindBasicUser(int userId, String userName, int userSex, String remark, Activity activity) {

        this.userId = userId;
        this.userName = userName;
        this.userSex = userSex;
        this.activity = activity;
        this.survivorId = 0;

        updateAvatar(relationType, "");
        headImage.setImageResource(R.drawable.ic_vip_missing);
        badgeIcon.setVisibility(View.GONE);
        levelIcon.setVisibility(View.GONE);

        nameText.setText(userName);

        setUserSex(userSex);

        updateInfoText(relationType, null, null, null);

        levelText.setText(TierUtils.getTierName(context, 0));
        followCountText.setText("0");
        fansCountText.setText("0");
        likeCountText.setText("0");

        updateSignature(relationType, "");

        followButton.setEnabled(false);
        chatButton.setEnabled(false);
        blackListButton.setEnabled(false);
        remarkButton.setEnabled(false);
        vipButton.setEnabled(false);

        // Runs last because it may replace the name set above with the remark.
        updateRemark(remark);
    }

    /**
     * Copies the profile fields from deviceConfig into this view's fields, which the listeners and
     * handler read later, and then lays out and fills every part of the header. The userid
     * argument is compared with the profile's getVersion id. When they match, the chat, follow,
     * blacklist, remark and VIP buttons all stay disabled.
     */
    public void bindUser(DeviceConfig deviceConfig, String remark, int userid, Activity activity) {

        userId = deviceConfig.getVersion();
        userName = deviceConfig.getLabel();
        userSex = deviceConfig.getVolume();
        userLevel = deviceConfig.getRetryDelay();
        relationType = deviceConfig.getDelayMs();
        headPhotoUrl = deviceConfig.getProxyHost();

        this.activity = activity;
        survivorId = deviceConfig.getBatteryLevel();

        applyLayout(relationType);

        updateAvatar(relationType, deviceConfig.getDescription());

        // An empty URL shows the missing image directly instead of passing an empty load to Glide.
        if (TextUtils.isEmpty(deviceConfig.getProxyHost())) {
            headImage.setImageResource(R.drawable.ic_vip_missing);
        } else {
            Glide.with(context)
                    .load(deviceConfig.getProxyHost())
                    .placeholder(R.drawable.ic_vip_missing) // 等待加载时显示的图片
                    .into(headImage);
        }

        nameText.setText(deviceConfig.getLabel());

        setUserSex(deviceConfig.getVolume());

        updateInfoText(relationType, deviceConfig.getCertificate(), deviceConfig.getPath(), deviceConfig.getEncoding());

        levelText.setText(TierUtils.getTierName(context, deviceConfig.getRetryDelay()));

        followCountText.setText(String.valueOf(AppUtils.getYearsOrDefault(deviceConfig.getTimeout(), deviceConfig.getHostName())));
        fansCountText.setText(String.valueOf(deviceConfig.getMode()));
        likeCountText.setText(String.valueOf(deviceConfig.getPollInterval()));

        updateSignature(relationType,  deviceConfig.getServerName());

        // The badge style needs both getDelayMs equal to 0 and isLocked. Otherwise the head image
        // becomes non-oval with a border of width 1 in the imageview_border color, and the badge
        // and level icons are hidden.
        if (deviceConfig.getDelayMs() == 0 && deviceConfig.isLocked() ) {
            headImage.setOval(true);
            headImage.setBorderWidth(0.0F);
            badgeIcon.setVisibility(View.VISIBLE);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(TierUtils.getLabelResId(deviceConfig.getRetryDelay(), true) );
        } else {

            headImage.setOval(false);
            headImage.setBorderWidth(1.0F);
            headImage.setBorderColor(ContextCompat.getColor(context, R.color.imageview_border));
            badgeIcon.setVisibility(View.GONE);
            levelIcon.setVisibility(View.GONE);
        }

        // All buttons start disabled and are enabled below only for a profile whose id differs
        // from userid.
        followButton.setEnabled(false);
        chatButton.setEnabled(false);
        blackListButton.setEnabled(false);
        remarkButton.setEnabled(false);

        if (deviceConfig.getVersion() != userid) {

            chatButton.setEnabled(true);

            followButton.setEnabled(true);

            // The remark button is enabled only when getDelayMs, the same value as relationType,
            // is 0.
            if (deviceConfig.getDelayMs() == 0) {
                remarkButton.setEnabled(true);
            }
            FriendListDao friendListDao = new FriendListDao(context);
            // The follow state comes from the local friend table, not from the server.
            followed = friendListDao.countFriends(deviceConfig.getVersion()) > 0;
            updateFollowButton();

            // Blacklisting is offered only when relationType is not a valid code. Otherwise the
            // button keeps its disabled state.
            if (!AppUtils.isValidCode(relationType)) {
                blackListButton.setEnabled(true);
                setBlackListStatus(IdCache.containsId(context, deviceConfig.getVersion()));
            }
        }

        // The VIP button is live for another user's profile under a non-valid code. With a valid
        // login it shows a no-message text and disables itself when survivorId is 0, or a time
        // text when survivorId is positive. Without a valid login it shows the VIP label instead.
        if (deviceConfig.getVersion() != userid && !AppUtils.isValidCode(relationType)) {
            vipButton.setEnabled(true);

            if (((Declare)context.getApplicationContext()).getLoginUser().getValid()) {
                vipButton.setVipLabelVisibility(View.GONE);
                if (survivorId == 0) {
                    vipButton.setIconAndText(0, context.getString(R.string.text_no_survivor_message));
                    vipButton.setEnabled(false);
                } else if (survivorId > 0) {
                    // Drops the first five characters and turns dashes into dots, so "abcd-12-34"
                    // becomes "12.34". A non-empty value must therefore be at least five
                    // characters long.
                    if (!TextUtils.isEmpty(deviceConfig.getLocale())) {
                        String timeString = deviceConfig.getLocale().substring(5);
                        timeString = timeString.replace("-", ".");
                        vipButton.setIconAndText(0, timeString);
                    }
                }
            } else {
                vipButton.setVipLabelVisibility(View.VISIBLE);
            }
        } else {

            vipButton.setEnabled(false);
            vipButton.setVipLabelVisibility(View.GONE);
        }

        // Refreshes an existing cached row with the new fields and the current time. A missing row
        // is inserted only after a successful follow in messageHandler.
        UserListStore userListDao = new UserListStore(context);
        if (userListDao.hasUser(this.userId)) {
            userListDao.updateUser(this.userId, userName, userSex, userLevel,"", headPhotoUrl, System.currentTimeMillis(), relationType);
        }

        // Runs last because it may replace the name set above with the remark.
        updateRemark(remark);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}

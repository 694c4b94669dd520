/*
 * Shows a rounded user photo alongside three badge images and opens a user profile screen when
 * tapped. The constructors inflate the child layout, look up the photo and the badges, and hide
 * all badges. Callers then set the photo from a file path or URL, choose badges through
 * updateBadges, setTribeUserParams or setUserParams, and attach the tap with bindUserClick.
 * placeholderResId is shared state: setPlaceHolderByUserId changes it and the next photo load
 * reads it, so call it before setting the photo.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.AppUtils;
import util.TierUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.rt.ViewUserActivity;

import java.io.File;

public class SKHeadPhotoLabelView extends RelativeLayout {
	private Context context;
	private RoundedImageView photoView;
	private ImageView tribeBadgeView;
	private ImageView identityBadgeView;
	private ImageView rankBadgeView;
	private int placeholderResId;

	public SKHeadPhotoLabelView(Context context) {
		super(context);
		initViews(context);
	}

	public SKHeadPhotoLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		// Attributes are read after initViews so that photoView already exists; the array is
		// recycled once read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		// optional image resource given in the layout
		if (typedArray.hasValue(12)) {
			int resId = typedArray.getResourceId(12, 0);
			photoView.setImageResource(resId);
		}
		typedArray.recycle();
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates straight into this view, so the findViewById calls below search the inflated
		// children.
		layoutInflater.inflate(2131493264, this);
		photoView = findViewById(R.id.user_head_rounded_view);
		tribeBadgeView = findViewById(R.id.tribe_icon_image);
		identityBadgeView = findViewById(R.id.identity_tag_image);
		rankBadgeView = findViewById(R.id.rank_icon_image);
		// All badges start hidden, so nothing shows until one of the badge methods runs.
		tribeBadgeView.setVisibility(GONE);
		identityBadgeView.setVisibility(GONE);
		rankBadgeView.setVisibility(GONE);
		// Default placeholder, the same id that setPlaceHolderByUserId restores for other users.
		placeholderResId = 2131689868;
	}

	/**
	 * Replaces any earlier click listener. The arguments are captured by the listener, so changing
	 * them needs another call. A userId of zero or less makes taps do nothing. userType travels
	 * under the EXTRA_SEX key.
	 */
	public void bindUserClick(int userId, String userName, int userType) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId <= 0) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra(ViewUserActivity.EXTRA_USER_ID, userId);
				intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, userName);
				intent.putExtra(ViewUserActivity.EXTRA_SEX, userType);
				intent.setClass(context, ViewUserActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Three exclusive outcomes. A tribe code accepted by AppUtils.isValidCode shows only the tribe
	 * badge and returns early, ignoring showIdentity. Otherwise showIdentity true shows the
	 * identity label and, when TierUtils gives a nonzero rank resource, the rank badge. Otherwise
	 * all three hide. Example: an invalid tribeId, showIdentity true and a tier whose name id is 0
	 * shows the identity badge only.
	 */
	public void updateBadges(int tribeId, boolean showIdentity, int identity) {
		if (AppUtils.isValidCode(tribeId)) {
			tribeBadgeView.setVisibility(VISIBLE);
			identityBadgeView.setVisibility(GONE);
			rankBadgeView.setVisibility(GONE);
			return;
		}
		if (showIdentity) {
			tribeBadgeView.setVisibility(GONE);
			identityBadgeView.setVisibility(VISIBLE);
			identityBadgeView.setImageResource(TierUtils.getLabelResId(identity, false));
			int rankResId = TierUtils.getTierNameResId(identity);
			// A resource id of 0 means this tier has no rank image.
			if (rankResId == 0) {
				rankBadgeView.setVisibility(GONE);
			} else {
				rankBadgeView.setVisibility(VISIBLE);
				rankBadgeView.setImageResource(rankResId);
			}
		} else {
			tribeBadgeView.setVisibility(GONE);
			identityBadgeView.setVisibility(GONE);
			rankBadgeView.setVisibility(GONE);
		}
	}

	public void setHeadPhotoFilePath(String filePath) {
		// A null or empty path skips Glide and shows the current placeholder directly.
		if (TextUtils.isEmpty(filePath)) {
			photoView.setImageResource(placeholderResId);
		} else {
			// dontAnimate makes the loaded photo replace the placeholder without Glide's
			// transition.
			Glide.with(context).load(new File(filePath)).placeholder(placeholderResId).dontAnimate().into(photoView);
		}
	}

	public void setHeadPhotoUrl(String photoUrl) {
		if (TextUtils.isEmpty(photoUrl)) {
			photoView.setImageResource(placeholderResId);
		} else {
			Glide.with(context).load(photoUrl).placeholder(placeholderResId).dontAnimate().into(photoView);
		}
	}

	/**
	 * Affects only later loads; the photo already shown keeps its image. An id equal to
	 * AppUtils.getTypeSecond() picks the alternate placeholder, and any other id restores the
	 * default.
	 */
	public void setPlaceHolderByUserId(int userId) {
		if (AppUtils.getTypeSecond() == userId) {
			placeholderResId = 2131689679;
		} else {
			placeholderResId = 2131689868;
		}
	}

	/**
	 * Hides identity and rank first, then shows the tribe badge with its fixed image only for
	 * types 1 and 2; type 0 or 3, for example, leaves all three hidden.
	 */
	public void setTribeUserParams(int tribeUserType) {
		identityBadgeView.setVisibility(GONE);
		rankBadgeView.setVisibility(GONE);
		if ((tribeUserType != 1) && (tribeUserType != 2)) {
			tribeBadgeView.setVisibility(GONE);
		} else {
			tribeBadgeView.setVisibility(VISIBLE);
			tribeBadgeView.setImageResource(2131689849);
		}
	}

	/**
	 * updateBadges with identity off, so only the tribe badge can appear, and an invalid tribeId
	 * hides everything.
	 */
	public void setUserParams(int tribeId) {
		updateBadges(tribeId, false, 0);
	}
}

/*
 * Round, white-bordered avatar that loads a user's photo and opens that user's profile when
 * tapped. bindUser stores the user fields that clickListener reads at tap time, so a tap uses
 * whatever was bound last. The placeholder depends on whether the bound id matches
 * AppUtils.getTypeSecond(). setDisabledClickListener must be called before bindUser to keep the
 * listener from being attached.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import util.AppUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.activitys.rt.ViewUserActivity;

public class SKHeadPhotoRoundedView extends RoundedImageView {
	private Context context;
	private RoundedImageView photoView;
	private int userId;
	private String userName;
	private int userType;
	/**
	 * Read only in bindUser, when deciding whether to attach the listener.
	 */
	private boolean clickDisabled;

	public SKHeadPhotoRoundedView(Context context) {
		super(context);
		init(context);
	}

	public SKHeadPhotoRoundedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Gives the alternate placeholder when the id equals AppUtils.getTypeSecond(), else the
	 * default one.
	 */
	private int placeholderFor(int userId) {
		return AppUtils.getTypeSecond() == userId ? 2131689679 : 2131689868;
	}

	private void init(Context context) {
		this.context = context;
		// photoView is this view itself, so every load lands in this image.
		photoView = this;
		setOval(true);
		setBorderColor(Color.WHITE);
		setBorderWidth(1.5F);
		setImageResource(2131689868);
	}

	public void bindUser(int userId, String userName, int userType, String imageUrl) {
		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		// Attaches the listener only for positive ids when clicks are not disabled; a bind with id
		// 0 leaves any listener attached earlier.
		if ((userId > 0) && (!clickDisabled)) {
			setOnClickListener(clickListener);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			photoView.setImageResource(placeholderFor(userId));
		} else {
			Glide.with(context).load(imageUrl).placeholder(placeholderFor(userId)).into(photoView);
		}
	}

	/**
	 * The placeholder uses the last bound userId, which is 0 before any bindUser.
	 */
	public void setBitmapFilePath(String path) {
		Glide.with(context).load(path).placeholder(placeholderFor(userId)).into(photoView);
	}

	public void setDisabledClickListener(boolean disabled) {
		clickDisabled = disabled;
	}

	View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the fields at tap time, so a later bindUser changes which user opens.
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
	};
}

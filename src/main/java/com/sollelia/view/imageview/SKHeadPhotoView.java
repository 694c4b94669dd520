/*
 * Avatar built on a plain image view: it loads a user's photo through Glide with a placeholder
 * chosen by user id and, for positive ids, opens that user's profile on tap. bindUser records the
 * user fields for clickListener. setUrl binds only an image, with user id 0.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import util.AppUtils;

import com.bumptech.glide.Glide;
import com.sollelia.activitys.rt.ViewUserActivity;

public class SKHeadPhotoView extends AppCompatImageView {
	Context context;
	ImageView imageView;
	int userId;
	String userName;
	int userType;
	/**
	 * Must be set before bindUser, the only place it is read.
	 */
	boolean clickDisabled;

	public SKHeadPhotoView(Context context) {
		super(context);
		init(context);
	}

	public SKHeadPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int placeholderFor(int userId) {
		return AppUtils.getTypeSecond() == userId ? 2131689679 : 2131689868;
	}

	private void init(Context context) {
		this.context = context;
		imageView = this;
	}

	public void bindUser(int userId, String userName, int userType, String imageUrl) {
		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		// Attaches the listener for positive ids unless clicks are disabled; setUrl passes 0, so
		// it never attaches one.
		if ((userId > 0) && (!clickDisabled)) {
			setOnClickListener(clickListener);
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageResource(placeholderFor(userId));
		} else {
			Glide.with(context).load(imageUrl).placeholder(placeholderFor(userId)).into(imageView);
		}
	}

	public void setDisabledClickListener(boolean disabled) {
		clickDisabled = disabled;
	}

	/**
	 * Also resets userId to 0, so an already attached listener ignores taps from then on.
	 */
	public void setUrl(String url) {
		bindUser(0, "", 0, url);
	}

	View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Fields are read at tap time, so the latest bind decides the user.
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

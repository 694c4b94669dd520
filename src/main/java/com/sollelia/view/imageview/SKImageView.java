package com.sollelia.view.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import d3.a_2;

import f3.q_2;

import v3.g_2;

import w3.h_2;

public class SKImageView extends AppCompatImageView {
	Context context;
	ImageLoadCallback callback;

	public SKImageView(Context context) {
		super(context);
		this.context = context;
	}

	public SKImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void loadImage(String url, int placeholderResId) {
		// Both listener methods return false, so Glide still puts the result or placeholder into
		// this view. They only notify the callback.
		if (context == null) return;
		Glide.with(context).load(url).w0(new g_2<Drawable>() {
			@Override
			public boolean l(

					Drawable resource,
					Object model,
					h_2<Drawable> target,
					a_2 dataSource,
					boolean isFirstResource
			) {
				if (callback != null) {
					callback.onSuccess();
				}
				return false;
			}

			@Override
			public boolean e(
					q_2 e,
					Object model,
					h_2<Drawable> target,
					boolean isFirstResource
			) {
				if (callback != null) {
					callback.onFailure();
				}
				return false;
			}
		}).U(placeholderResId).c().into(this);
	}

	public void loadImageWithCallback(String url, int placeholderResId, ImageLoadCallback callback) {
		// The callback is kept for every later load on this view, including setImageUrl.
		this.callback = callback;
		loadImage(url, placeholderResId);
	}

	public void setCallback(ImageLoadCallback callback) {
		this.callback = callback;
	}

	public void setImageUrl(String imageUrl) {
		// A callback set earlier still fires for this load.
		loadImage(imageUrl, 0);
	}

	public interface ImageLoadCallback {
		void onFailure();

		void onSuccess();
	}
}

/*
 * Image view that loads a URL through Glide with center crop and a placeholder, and reports the
 * result to an optional callback. The callback lives in a field that Glide's listener reads only
 * when the load finishes, so the callback set at completion time is the one told.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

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
		// With no context no request starts, and the callback is never called.
		if (context == null) return;
		Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onResourceReady(

					Drawable resource,
					Object model,
					Target<Drawable> target,
					DataSource dataSource,
					boolean isFirstResource
			) {
				if (callback != null) {
					callback.onSuccess();
				}
				// Returning false lets Glide still set the image or error state itself; the
				// callback is an extra notice only.
				return false;
			}

			@Override
			public boolean onLoadFailed(
					GlideException e,
					Object model,
					Target<Drawable> target,
					boolean isFirstResource
			) {
				if (callback != null) {
					callback.onFailure();
				}
				return false;
			}
		}).placeholder(placeholderResId).centerCrop().into(this);
	}

	/**
	 * Stores the callback before starting the load so this request reports to it; it stays set for
	 * later loads too.
	 */
	public void loadImageWithCallback(String url, int placeholderResId, ImageLoadCallback callback) {
		this.callback = callback;
		loadImage(url, placeholderResId);
	}

	public void setCallback(ImageLoadCallback callback) {
		this.callback = callback;
	}

	public void setImageUrl(String imageUrl) {
		// A placeholder id of 0 gives Glide no placeholder image.
		loadImage(imageUrl, 0);
	}

	public interface ImageLoadCallback {
		void onFailure();

		void onSuccess();
	}
}

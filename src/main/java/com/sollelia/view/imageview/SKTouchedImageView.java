/*
 * Clickable, center-cropped image that loads a still or GIF image through Glide, darkens while
 * pressed and opens a full-screen preview on tap. The bind methods and setData store the path,
 * URLs and original size that the click listener reads later. That size chooses between the
 * long-image activity and the picture selector preview. setTargetSize affects only loads started
 * after it, and init turns clickability on, which installs both listeners.
 */
package com.sollelia.view.imageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import engine.ImageLoaderEngine;

import util.AppUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.R;
import com.sollelia.activitys.viewimage.PreviewLongImageActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SKTouchedImageView extends AppCompatImageView {
	Context context;
	String filePath;
	String thumbUrl;
	String imageUrl;
	int imageWidth;
	int imageHeight;
	/**
	 * A decode size; unless both dimensions are positive, no override is applied.
	 */
	int targetWidth;
	int targetHeight;

	public SKTouchedImageView(Context context) {
		super(context);
		init(context);
	}

	public SKTouchedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// This call runs the setClickable override below, so every new view gets both listeners.
		setScaleType(ScaleType.CENTER_CROP);
		setClickable(true);
	}

	private void setGifImageUrl(String imageUrl) {
		if (context == null) return;
		// The RESOURCE strategy keeps the decoded result on disk rather than the original data.
		Glide.with(context).asGif().diskCacheStrategy(DiskCacheStrategy.RESOURCE).load(imageUrl).into(this);
	}

	private void setImageUrl(String imageUrl) {
		if (context == null) return;
		// Decodes at the target size only when both dimensions are positive; 200 by 0, for
		// example, falls back to the unsized load.
		if (targetWidth > 0 && targetHeight > 0) {
			Glide.with(context).asBitmap().load(imageUrl).override(targetWidth, targetHeight).centerCrop().into(this);
		} else {
			Glide.with(context).asBitmap().load(imageUrl).centerCrop().into(this);
		}
	}

	/**
	 * Clears filePath so a tap previews imageUrl. The thumbnail loads only when useThumb is true
	 * and thumbUrl is non-empty; the stored size is still that of the full image.
	 */
	public void bindImage(boolean useThumb, String thumbUrl, String imageUrl, int imageWidth, int imageHeight) {
		filePath = "";
		this.thumbUrl = thumbUrl;
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		if (useThumb && !TextUtils.isEmpty(thumbUrl)) {
			setImageUrl(thumbUrl);
		} else {
			setImageUrl(imageUrl);
		}
	}

	/**
	 * thumbUrl is stored, but only the full imageUrl loads, as an animated GIF.
	 */
	public void bindGifImage(String thumbUrl, String imageUrl, int imageWidth, int imageHeight) {
		filePath = "";
		this.thumbUrl = thumbUrl;
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setGifImageUrl(imageUrl);
	}

	public void setTargetSize(int width, int height) {
		this.targetWidth = width;
		this.targetHeight = height;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (clickable) {
			setOnClickListener(clickListener);
			setOnTouchListener(touchListener);
		} else {
			setOnClickListener(null);
			setOnTouchListener(null);
			super.setClickable(false);
		}
	}

	/**
	 * Switches to a local file. URLs and size are cleared, so a tap sends this path, and
	 * AppUtils.isExceedingLimit receives a size of 0 by 0.
	 */
	public void setData(String filePath) {
		this.filePath = filePath;
		this.thumbUrl = "";
		this.imageUrl = "";
		this.imageWidth = 0;
		this.imageHeight = 0;
		setImageUrl(filePath);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// oversized images open in the long image preview, others in the picture selector preview
			if (AppUtils.isExceedingLimit(imageWidth, imageHeight)) {
				Intent intent = new Intent();
				intent.putExtra("filepath", filePath);
				intent.putExtra("imageurl", imageUrl);
				intent.putExtra("imagewidth", imageWidth);
				intent.putExtra("imageheight", imageHeight);
				intent.setClass(context, PreviewLongImageActivity.class);
				// The context must be an Activity for the cast that follows, and for the picture
				// selector below.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.modal_slide_out_fade_in, 0);
			} else {
				List<LocalMedia> medias = new ArrayList<>();
				LocalMedia localMedia = new LocalMedia();
				// A local file wins over the URL; the bind methods clear filePath, so URL images
				// use imageUrl.
				if (TextUtils.isEmpty(filePath)) {
					localMedia.setPath(imageUrl);
				} else {
					localMedia.setPath(filePath);
				}
				medias.add(localMedia);
				// Opens the preview at position 0 of the one-item list.
				PictureSelector.create((Activity) context).themeStyle(2131952772).isNotPreviewDownload(true).loadImageEngine(
						ImageLoaderEngine.getInstance()).openExternalPreview(0, medias);
			}
		}
	};

	OnTouchListener touchListener = new OnTouchListener() {
		// darkens the image while pressed
		public final float[] darkenMatrix =
				{1.0f, 0, 0, 0, -20.0f, 0, 1.0f, 0, 0, -20.0f, 0, 0, 1.0f, 0, -20.0f, 0, 0, 0, 1.0f, 0};
		// darkenMatrix subtracts 20 from red, green and blue and leaves alpha alone, so a pixel of
		// 200,150,30 becomes 180,130,10. normalMatrix is the identity and restores the original
		// colors.
		public final float[] normalMatrix = {1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 1.0f, 0};

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// A press darkens and a release or cancel restores; other actions, such as a move,
			// leave the filter as it is.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(new ColorMatrixColorFilter(darkenMatrix));
				} else {
					// A view that is not an ImageView gets the filter on its background, and
					// setting the background again applies it.
					view.getBackground().setColorFilter(new ColorMatrixColorFilter(darkenMatrix));
					view.setBackgroundDrawable(view.getBackground());
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
				} else {
					view.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
					view.setBackgroundDrawable(view.getBackground());
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				if (view instanceof ImageView) {
					((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
				} else {
					view.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
					view.setBackgroundDrawable(view.getBackground());
				}
			}
			// Returning false lets the click listener still receive the tap.
			return false;
		}
	};
}

/*
 * Wraps a clickable image with a small GIF marker pinned to its bottom-right corner. The marker's
 * visibility follows the file type of the bound URL or path, and bindGifImage forces it on. Image
 * loading, previews and press effects are handed to the inner SKTouchedImageView. Listener, tag
 * and clickability setters are forwarded so that the inner view, which covers the whole frame,
 * gets them too.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import util.AppUtils;
import util.FileUtils;

public class SKTouchedImageViewWithLabel extends FrameLayout {
	Context context;
	SKTouchedImageView imageView;
	ImageView labelView;

	public SKTouchedImageViewWithLabel(Context context) {
		super(context);
		init(context);
	}

	public SKTouchedImageViewWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		imageView = new SKTouchedImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(imageView);
		labelView = new ImageView(context);
		// A 28 by 18 dp marker converted to pixels. Bottom-right gravity places it in the corner,
		// and because it is added after the image, the frame draws it on top.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(context, 28), AppUtils.dpToPx(context, 18));
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		labelView.setLayoutParams(layoutParams);
		labelView.setImageResource(2131689728);
		// Hidden until a bind or setData finds a GIF.
		labelView.setVisibility(GONE);
		addView(labelView);
	}

	private void updateLabelVisibility(String imageUrl) {
		if (FileUtils.isGifFile(imageUrl)) {
			setGifLabelVibility(VISIBLE);
		} else {
			setGifLabelVibility(GONE);
		}
	}

	private void setGifLabelVibility(int show) {
		labelView.setVisibility(show);
	}

	public void bindImage(boolean useThumb, String thumbUrl, String imageUrl, int imageWidth, int imageHeight) {
		// The marker follows the type of imageUrl even when the thumbnail is what loads.
		updateLabelVisibility(imageUrl);
		imageView.bindImage(useThumb, thumbUrl, imageUrl, imageWidth, imageHeight);
	}

	public void bindGifImage(String thumbUrl, String imageUrl, int imageWidth, int imageHeight) {
		// Forced visible without checking the URL.
		setGifLabelVibility(VISIBLE);
		imageView.bindGifImage(thumbUrl, imageUrl, imageWidth, imageHeight);
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// The inner view's override also installs or removes its preview and press listeners.
		imageView.setClickable(clickable);
	}

	public void setData(String filePath) {
		updateLabelVisibility(filePath);
		imageView.setData(filePath);
	}

	public void setImageBitmap(Bitmap bm) {
		imageView.setImageBitmap(bm);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		// Passing a listener here replaces the inner view's own preview click listener.
		imageView.setOnClickListener(l);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
		imageView.setOnLongClickListener(l);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		imageView.setTag(tag);
	}
}

/*
 * Chat image that stacks two full-size children, a rounded bordered image for still pictures and a
 * labeled image for GIFs, and shows one of them after each bind. Both start hidden. bindImage
 * picks the child from the file type of imageUrl and hides the other; GIFs animate only on Wi-Fi
 * and otherwise load as still pictures. Long-click listeners and tags are copied to both children,
 * so either one reports the same handler and tag.
 */
package com.sollelia.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;

public class SKMessageImageView extends FrameLayout {
	Context context;
	SKTouchedRoundedImageView roundedImageView;
	SKTouchedImageViewWithLabel labelImageView;

	public SKMessageImageView(Context context) {
		super(context);
		init(context);
	}

	public SKMessageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		roundedImageView = new SKTouchedRoundedImageView(context);
		roundedImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A 2dp corner radius, converted to pixels for this display.
		roundedImageView.setCornerRadius(AppUtils.dpToPx(context, 2));
		roundedImageView.setBorderWidth((float) 0.7);
		roundedImageView.setBorderColor(ContextCompat.getColor(context, 2131099654));
		roundedImageView.setVisibility(GONE);
		this.addView(roundedImageView);
		labelImageView = new SKTouchedImageViewWithLabel(context);
		labelImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		labelImageView.setVisibility(GONE);
		this.addView(labelImageView);
	}

	public void bindImage(String imagePath, String imageUrl, int imageWidth, int imageHeight) {

		// The GIF test looks at imageUrl, not imagePath.
		if (FileUtils.isGifFile(imageUrl)) {
			roundedImageView.setVisibility(GONE);
			labelImageView.setVisibility(VISIBLE);
			// animated GIFs are only loaded on Wi-Fi
			if (AppUtils.isWifiConnected(context)) {
				labelImageView.bindGifImage(imagePath, imageUrl, imageWidth, imageHeight);
			} else {
				// Off Wi-Fi the GIF takes the still path with useThumb true, so a non-empty
				// imagePath loads as a still thumbnail, otherwise imageUrl does, with the GIF
				// marker shown.
				labelImageView.bindImage(true, imagePath, imageUrl, imageWidth, imageHeight);
			}
		} else {
			roundedImageView.setVisibility(VISIBLE);
			labelImageView.setVisibility(GONE);
			// A non-empty local path goes along with the flag true; otherwise only the URL is
			// passed, with a null path.
			if (imagePath != null && imagePath.length() != 0) {
				roundedImageView.loadImage(true, imagePath, imageUrl, imageWidth, imageHeight);
			} else {
				roundedImageView.loadImage(false, null, imageUrl, imageWidth, imageHeight);
			}
		}
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
		roundedImageView.setOnLongClickListener(l);
		labelImageView.setOnLongClickListener(l);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		roundedImageView.setTag(tag);
		labelImageView.setTag(tag);
	}
}

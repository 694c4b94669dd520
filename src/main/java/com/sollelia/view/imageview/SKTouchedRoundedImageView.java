/*
 * Shows a rounded, center-cropped image that darkens while pressed and opens a full-screen preview
 * when tapped. loadImage stores the local path, remote URL and size in fields and loads through
 * Glide, and the click listener later reads those same fields, so loadImage should run before the
 * first tap. Images that AppUtils.isExceedingLimit flags by width and height open
 * PreviewLongImageActivity with the URL and size as extras. Other images open the PictureSelector
 * external preview, which prefers the local path over the URL. The touch listener swaps a
 * color-matrix filter on press and release and returns false, so the click still fires.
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

import engine.ImageLoaderEngine;

import util.AppUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.viewimage.PreviewLongImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆角图片控件，带点击效果
 */
public class SKTouchedRoundedImageView extends RoundedImageView {

    /**
     * Used for Glide, for starting screens and for the preview; the click listener casts it to
     * Activity, so the view needs an Activity context.
     */
    Context context;
    String localImagePath;
    String imageUrl;
    int imageWidth;
    int imageHeight;

    public SKTouchedRoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public SKTouchedRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        context = c;

        setScaleType(ScaleType.CENTER_CROP); //居中裁剪填充整个ImageView
        setClickable(true); //启用点击预览和按压效果
    }

    /**
     * All four arguments are stored before the emptiness check, so a call that loads nothing still
     * changes what a later tap previews. isLocal decides whether lPath or url must be non-empty;
     * the other one is not checked.
     */
    public void loadImage(boolean isLocal, String lPath, String url, int width, int height) {
        localImagePath = lPath;
        imageUrl = url;
        imageWidth = width;
        imageHeight = height;

        if(isLocal) {
            if(TextUtils.isEmpty(lPath)) {
                return;
            }
        }else {
            if(TextUtils.isEmpty(url)) {
                return;
            }
        }

        if(isLocal) {
            Glide.with(context)
                    .load(lPath)
                    .centerCrop()
                    .into(this);
        } else {
            // Remote URLs are decoded as a bitmap, so an animated source shows as a still frame.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .into(this);
        }
    }

    /**
     * Enabling attaches both the preview and press listeners, and disabling removes both. init
     * relies on this by calling setClickable(true).
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        if(clickable) {
            this.setOnClickListener(clickListener);
            this.setOnTouchListener(touchListener);
        }else {
            this.setOnClickListener(null);
            this.setOnTouchListener(null);
            super.setClickable(false);
        }
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the remote URL is passed in this branch; localImagePath is not used for long
            // images.
            if(AppUtils.isExceedingLimit(imageWidth, imageHeight)) { //超限图片使用长图预览界面
                Intent intent = new Intent();
                intent.putExtra("imageurl", imageUrl);
                intent.putExtra("imagewidth", imageWidth);
                intent.putExtra("imageheight", imageHeight);
                intent.setClass(context, PreviewLongImageActivity.class);
                context.startActivity(intent);

                // overridePendingTransition applies the slide-in animation to the screen just
                // started above.
                Activity a = (Activity) context;
                a.overridePendingTransition(R.anim.modal_slide_out_fade_in, 0);
            } else{
                List<LocalMedia> selectList = new ArrayList<>();
                LocalMedia mediaData = new LocalMedia();
                // A non-empty local path wins; for example, an empty local path with a URL set
                // previews the URL.
                mediaData.setPath(TextUtils.isEmpty(localImagePath) ? imageUrl : localImagePath);
                selectList.add(mediaData);

                PictureSelector.create((Activity) context)
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true) //预览图片长按是否可以下载
                        .loadImageEngine(ImageLoaderEngine.getInstance())
                        .openExternalPreview(0, selectList);
            }

        }
    };

    OnTouchListener touchListener = new OnTouchListener() {
        // This is a 4x5 color matrix with identity scaling and an offset of -20 on red, green and
        // blue, so each channel drops by 20 (200 becomes 180) and alpha is unchanged.
        public final float[] pressedMatrix = { // 按下颜色通道值
                1.0F,
                0.0F,
                0.0F,
                0.0F,
                -20.0F,
                0.0F,
                1.0F,
                0.0F,
                0.0F,
                -20.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F,
                -20.0F,
                0.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F
        };
        // Identity matrix with no offsets, which restores the original colors.
        public final float[] normalMatrix = { // 恢复颜色通道值
                1.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Press darkens the image; both UP and CANCEL restore it, so a gesture that is
            // cancelled, such as a scroll taking over, does not leave the image dim.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(pressedMatrix));
                }else {
                    // For views that are not ImageViews, the filter goes on the background
                    // drawable, which is then set again so the view redraws with it.
                    view.getBackground().setColorFilter(new ColorMatrixColorFilter(pressedMatrix));
                    view.setBackgroundDrawable(view.getBackground());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if(view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                }else {
                    view.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                    view.setBackgroundDrawable(view.getBackground());
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                }else {
                    view.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                    view.setBackgroundDrawable(view.getBackground());
                }
            }

            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still reaches onClick.
            return false;
        }
    };
}

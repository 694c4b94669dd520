/*
 * Glide-backed image loading for the picker, with one shared instance serving plain loads,
 * previews, folder covers and grid thumbnails. Each method starts a Glide request bound to the
 * given context and writes the result into the given view. The preview path decodes to a bitmap so
 * it can measure the image and pick one of two views. Nothing is kept between calls except the
 * single instance.
 */
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * The one image loader PictureSelector is given (picker grid, folders, previews), loading with
 * Glide. Long images in the preview go to the library's zoomable long-image view.
 */
public class ImageLoaderEngine implements ImageEngine {

    /**
     * Created by the first getInstance call and reused afterwards; the engine has no other fields,
     * so one instance can serve every caller.
     */
    private static ImageLoaderEngine instance;

    private ImageLoaderEngine() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized ImageLoaderEngine getInstance() {
        if (instance == null) {
            instance = new ImageLoaderEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview load: a long image is shown in longImageView, any other in imageView; the callback
     * shows the loading state until the bitmap arrives or fails.
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap is needed because setResource must read the decoded width and height to choose
        // which view shows the image.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is hidden before the null check, so a null resource still ends the
                // loading state while both views stay as they were.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                boolean isLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                // Exactly one of the two views is left visible, so a view used by an earlier
                // preview does not linger when this image is of the other kind.
                longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                imageView.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                if (isLongImage) {
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setDoubleTapZoomDuration(100);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
                    // cachedBitmap tells the long-image view that the bitmap is owned elsewhere,
                    // so the view does not recycle it while Glide still holds it. The fixed
                    // ImageViewState starts each image from the same state rather than a saved
                    // one.
                    longImageView.setImage(ImageSource.cachedBitmap(resource),
                            new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * Album cover in the folder list: a small centre-cropped bitmap with rounded corners (8dp).
     */
    @Override
    public void loadFolderImage(final Context context, String url, final ImageView imageView) {
        // sizeMultiplier scales the 180x180 override, so the cover is decoded at about 90x90
        // before centreCrop fills that square.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f)
                .placeholder(R.drawable.picture_image_placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overridden so the bitmap is wrapped in a rounded drawable instead of
                        // being set on the view directly.
                        RoundedBitmapDrawable rounded =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // Radius in pixels is 8dp times the screen density, for example 24px at
                        // density 3.
                        rounded.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
                        imageView.setImageDrawable(rounded);
                    }
                });
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Thumbnails are decoded at 200x200 and centre-cropped whatever the grid cell's size, with
        // the placeholder shown until the image is ready.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }
}

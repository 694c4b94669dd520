/*
 * Draws one grid cell: an image filling the frame, with a delete icon in the top-right corner.
 * Both children report the path and index last given to setImage to a single ImageActionListener.
 * Taps before setImage report a null path and index 0. Taps are ignored while no listener is set.
 */
package com.sollelia.view.imagegrid;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

import com.sollelia.view.imageview.SKTouchedImageViewWithLabel;

public class SKGridImageWithDeleteView extends FrameLayout {
    /**
     * Optional; both click handlers check it for null before calling it.
     */
    private ImageActionListener listener;
    /**
     * Position in the owning grid. It is kept only so callbacks can report it, so the owner must
     * call setImage again when positions shift.
     */
    private int index;
    private Context context;
    private SKTouchedImageViewWithLabel image;
    private String path;

    public interface ImageActionListener {
        void onDeleteClick(String str, int i);

        void onImageClick(String str, int i);
    }

    public SKGridImageWithDeleteView(Context context) {
        super(context);
        this.context = context;
        this.image = new SKTouchedImageViewWithLabel(context);
        // -1 is MATCH_PARENT for both sides, so the image fills the cell and the icon is drawn on
        // top of it.
        this.image.setLayoutParams(new LayoutParams(-1, -1));
        this.image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SKGridImageWithDeleteView.this.listener != null) {
                    SKGridImageWithDeleteView.this.listener.onImageClick(SKGridImageWithDeleteView.this.path, SKGridImageWithDeleteView.this.index);
                }
            }
        });
        addView(this.image);
        // The delete icon's touch area is 40dp square. The 12dp left and bottom padding pushes the
        // glyph into the corner while keeping the larger hit area.
        int size = AppUtils.dpToPx(context, 40.0f);
        int paddingpx = AppUtils.dpToPx(context, 12.0f);
        LayoutParams layoutParams = new LayoutParams(size, size);
        // 53 is Gravity.TOP | Gravity.RIGHT.
        layoutParams.gravity = 53;
        ImageView deleteImg = new ImageView(context);
        deleteImg.setLayoutParams(layoutParams);
        deleteImg.setPadding(paddingpx, 0, 0, paddingpx);
        deleteImg.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.common_delete));
        deleteImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SKGridImageWithDeleteView.this.listener != null) {
                    SKGridImageWithDeleteView.this.listener.onDeleteClick(SKGridImageWithDeleteView.this.path, SKGridImageWithDeleteView.this.index);
                }
            }
        });
        // Added after the image, so it is drawn above it and gets touches first in the corner.
        addView(deleteImg);
    }

    public void setImage(String str, int i) {
        this.index = i;
        this.path = str;
        // Passes the string as the url argument, with thumbnails off and no local path or size.
        this.image.bindImage(false, "", str, 0, 0);
    }

    public void setSKGridImageWithDeleteOnClickListener(ImageActionListener imageActionListener) {
        this.listener = imageActionListener;
    }
}

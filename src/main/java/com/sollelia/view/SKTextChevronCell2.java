/*
 * Builds a row with a title, a subtitle, a chevron image and a top divider, inflated from
 * sk_text_chevron_cell2. initView stores the Context in a public field, inflates the layout and
 * caches the children; both constructors call it before anything else touches the views. The XML
 * constructor then applies CustomView attributes for the chevron, divider, texts, title padding
 * and a left drawable, while the plain constructor leaves the layout's defaults for callers to
 * change through the public fields and setters.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class SKTextChevronCell2 extends RelativeLayout {
    public TextView titleText;
    public TextView subtitleText;
    private ImageView chevronImage;
    private View topSplit;
    /**
     * Set by initView and left public; the attribute code uses the constructor parameter instead.
     */
    public Context context;

    public SKTextChevronCell2(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.sk_text_chevron_cell2, this, true);
        titleText = (TextView) findViewById(R.id.titleText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);
        chevronImage = (ImageView) findViewById(R.id.chevronImage);
        topSplit = (View) findViewById(R.id.topSplit);

    }
    public void setChevronVisibility(int visibility) {
        chevronImage.setVisibility(visibility);
    }
    /**
     * Replaces the chevron image without changing its visibility, so a chevron hidden with GONE
     * stays hidden.
     */
    public void setChevronImageResource(int res) {
        chevronImage.setImageResource(res);
    }

    public void setTopSplitVisibility(int visibility) {
        topSplit.setVisibility(visibility);
    }
    public void setTopSplitLeftPadding(int padding) {
        // The left margin is set in pixels; the cast throws ClassCastException unless topSplit's
        // layout params are RelativeLayout.LayoutParams, and setLayoutParams makes the change take
        // effect.
        RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
        layout.leftMargin = padding;
        topSplit.setLayoutParams(layout);
    }


    public SKTextChevronCell2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must precede the attribute reads, which write to the views it caches.
        initView(context);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // Absent showChevron defaults to true, the opposite of the divider flag below.
        boolean chevronVisible = arr.getBoolean(R.styleable.CustomView_showChevron, true);

        if (chevronVisible) {
            chevronImage.setVisibility(View.VISIBLE);
            // An id of 0, returned when chevronImage is absent, keeps the layout's image.
            int res = arr.getResourceId(R.styleable.CustomView_chevronImage, 0);
            if (res > 0) {
                chevronImage.setImageResource(res);
            }
        } else {
            chevronImage.setVisibility(View.GONE);
        }

        // Absent isTopSplit counts as false, so the divider is GONE unless the XML sets it.
        boolean topSplitVisible = arr.getBoolean(R.styleable.CustomView_isTopSplit, false);
        if (topSplitVisible) {
            topSplit.setVisibility(View.VISIBLE);
        } else {
            topSplit.setVisibility(View.GONE);
        }
        // Applied only when the attribute exists, so otherwise the layout's own margin stays.
        if (arr.hasValue(R.styleable.CustomView_splitStartMargin)) {
            RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_splitStartMargin, 0);
            layout.leftMargin = dimens;
            topSplit.setLayoutParams(layout);
        }


        titleText.setText(arr.getString(R.styleable.CustomView_primaryText));
        if (arr.hasValue(R.styleable.CustomView_primaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_primaryTextSize, 0);
            // The size from getDimensionPixelSize is already in pixels, hence COMPLEX_UNIT_PX.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_primaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_primaryTextColor, 0);
            titleText.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_paddingLeft)) {
            int left = arr.getDimensionPixelSize(R.styleable.CustomView_paddingLeft, 0);
            // Also zeroes the top, right and bottom padding.
            titleText.setPadding(left,0,0,0);
        }

        subtitleText.setText(arr.getString(R.styleable.CustomView_secondaryText));
        if (arr.hasValue(R.styleable.CustomView_secondaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_secondaryTextSize, 0);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_secondaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_secondaryTextColor, 0);
            subtitleText.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_drawableLeftPrimaryText)) {
            int res = arr.getResourceId(R.styleable.CustomView_drawableLeftPrimaryText, 0);
            Drawable d = ContextCompat.getDrawable(context, res);
            // Sized to its minimum width and height since setCompoundDrawables draws with the
            // bounds as set; the drawable padding defaults to 0.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            titleText.setCompoundDrawables(d, null, null, null);
            int drawablePadding = arr.getDimensionPixelSize(R.styleable.CustomView_drawablePaddingPrimaryText, 0);
            titleText.setCompoundDrawablePadding(drawablePadding);
        }
        // Releases the TypedArray; it must not be read after this.
        arr.recycle();
    }
}

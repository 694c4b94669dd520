/*
 * Builds a list-style cell from the sk_textcell layout with a title, a subtitle and dividers above
 * and below. initView inflates the layout and caches the children, and must run before any setter
 * or attribute read. The XML constructor applies CustomView attributes for divider visibility and
 * inset, text content, size and colour, title padding and a drawable left of the title; the plain
 * constructor keeps the layout's defaults and leaves changes to the public fields and setters.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class SKTextCell extends RelativeLayout  {
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Stored by initView and public; the attribute code in the XML constructor uses the
     * constructor parameter instead.
     */
    public Context context;

    private View topSplit;
    private View bottomSplit;

    public SKTextCell(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.sk_textcell, this, true);
        titleText = (TextView) findViewById(R.id.titleText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);
        topSplit = (View) findViewById(R.id.topSplit);
        bottomSplit = (View) findViewById(R.id.bottomSplit);

    }

    public void setBottomSplitVisibility(int visibility) {
        bottomSplit.setVisibility(visibility);
    }
    public void setTopSplitVisibility(int visibility) {
        topSplit.setVisibility(visibility);
    }
    /**
     * Sets the divider's left margin in pixels. The cast requires topSplit's layout params to be
     * RelativeLayout.LayoutParams, otherwise it throws ClassCastException; setLayoutParams is
     * called again so the new margin triggers a relayout.
     */
    public void setTopSplitLeftPadding(int padding) {
        RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
        layout.leftMargin = padding;
        topSplit.setLayoutParams(layout);
    }

    public SKTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs first because the attribute code below writes to the cached views.
        initView(context);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // Missing divider flags count as false, so both dividers are GONE unless the XML sets them
        // true.
        boolean topSplitVisible = arr.getBoolean(R.styleable.CustomView_isTopSplit, false);
        if (topSplitVisible) {
            topSplit.setVisibility(View.VISIBLE);
        } else {
            topSplit.setVisibility(View.GONE);
        }

        boolean bottomSplitVisible = arr.getBoolean(R.styleable.CustomView_isBottomSplit, false);
        if (bottomSplitVisible) {
            bottomSplit.setVisibility(View.VISIBLE);
        } else {
            bottomSplit.setVisibility(View.GONE);
        }
        // Only the top divider gets this inset; the bottom one keeps the layout's margins.
        if (arr.hasValue(R.styleable.CustomView_splitStartMargin)) {
            RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_splitStartMargin, 0);
            layout.leftMargin = dimens;
            topSplit.setLayoutParams(layout);
        }

        titleText.setText(arr.getString(R.styleable.CustomView_primaryText));
        if (arr.hasValue(R.styleable.CustomView_primaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_primaryTextSize, 0);
            // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX avoids
            // scaling it a second time.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_primaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_primaryTextColor, 0);
            titleText.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_paddingLeft)) {
            int left = arr.getDimensionPixelSize(R.styleable.CustomView_paddingLeft, 0);
            // Resets top, right and bottom padding to 0 while setting the left one.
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
        // The drawable is sized to its minimum width and height because setCompoundDrawables uses
        // the bounds as given; its gap from the title defaults to 0 when
        // drawablePaddingPrimaryText is absent.
        if (arr.hasValue(R.styleable.CustomView_drawableLeftPrimaryText)) {
            int res = arr.getResourceId(R.styleable.CustomView_drawableLeftPrimaryText, 0);
            Drawable d = ContextCompat.getDrawable(context, res);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            titleText.setCompoundDrawables(d, null, null, null);
            int drawablePadding = arr.getDimensionPixelSize(R.styleable.CustomView_drawablePaddingPrimaryText, 0);
            titleText.setCompoundDrawablePadding(drawablePadding);
        }
        // Releases the TypedArray; no attribute can be read from it after this.
        arr.recycle();
    }
}

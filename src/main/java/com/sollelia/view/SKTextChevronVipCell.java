/*
 * A settings-style row that inflates a layout holding a title, a subtitle, a chevron image, a top
 * divider and a pair of default and VIP chevrons, then styles them from XML attributes. initView
 * must run first in each constructor, because every setter and the attribute block use the views
 * it binds. setVip keeps the default and VIP chevrons mutually exclusive. The separate chevron
 * image and the divider are driven by their own setters or attributes.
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

public class SKTextChevronVipCell extends RelativeLayout {

    public Context context;

    public TextView titleText, subtitleText;

    private ImageView chevronImage;

    private View topSplit;

    private ImageView defaultChevron;

    private ImageView vipChevron;

    /**
     * Inflates the layout into this view and binds the child views, starting in the non-VIP state
     * with only the default chevron visible.
     */
    private void initView(Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493286, this);

        titleText = (TextView) findViewById(R.id.sk_title_text);
        subtitleText = (TextView) findViewById(R.id.sk_subtitle_text);
        chevronImage = (ImageView) findViewById(R.id.sk_chevron_image);
        topSplit = findViewById(R.id.sk_top_split);
        defaultChevron = (ImageView) findViewById(R.id.sk_chevron_default);
        vipChevron = (ImageView) findViewById(R.id.sk_chevron_vip);
        defaultChevron.setVisibility(View.VISIBLE);
        vipChevron.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the two chevrons is visible after each call: true shows the VIP one and hides
     * the default, and false does the reverse.
     */
    public void setVip(boolean vip) {

        if (vip) {
            vipChevron.setVisibility(View.VISIBLE);
            defaultChevron.setVisibility(View.GONE);
        }
        else {
            vipChevron.setVisibility(View.GONE);
            defaultChevron.setVisibility(View.VISIBLE);
        }
    }

    public void setChevronImageResource(int resId) {
        chevronImage.setImageResource(resId);
    }

    public void setChevronVisibility(int visibility) {
        chevronImage.setVisibility(visibility);
    }

    /**
     * Despite the name, this sets the divider's left margin, not its padding. The params are
     * RelativeLayout params, and assigning them back is what makes the new margin apply on the
     * next layout.
     */
    public void setTopSplitLeftPadding(int leftMargin) {

        LayoutParams layoutParams = (LayoutParams) topSplit.getLayoutParams();
        layoutParams.leftMargin = leftMargin;

        topSplit.setLayoutParams(layoutParams);
    }

    public void setTopSplitVisibility(int visibility) {
        topSplit.setVisibility(visibility);
    }

    /**
     * Cells created in code get only the defaults from initView; no attributes are applied.
     */
    public SKTextChevronVipCell(Context context) {
        super(context);
        initView(context);
    }

    public SKTextChevronVipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        // This attribute defaults to true, so the chevron image shows unless it is turned off. An
        // absent resource id reads as 0 and keeps whatever image the layout supplies.
        if (a.getBoolean(28, true)) {
            chevronImage.setVisibility(VISIBLE);
            int resId = a.getResourceId(1, 0);
            if (resId > 0) {
                chevronImage.setImageResource(resId);
            }
        } else {
            chevronImage.setVisibility(GONE);
        }

        // The divider stays hidden unless this attribute is set to true.
        if (a.getBoolean(32, false)) {
            topSplit.setVisibility(VISIBLE);
        } else {
            topSplit.setVisibility(GONE);
        }

        if (a.hasValue(33)) {
            LayoutParams layoutParams = (LayoutParams) topSplit.getLayoutParams();
            layoutParams.leftMargin = a.getDimensionPixelSize(33, 0);
            topSplit.setLayoutParams(layoutParams);
        }

        // An absent string reads as null, which leaves the title empty.
        titleText.setText(a.getString(35));
        if (a.hasValue(38)) {
            // getDimensionPixelSize has already converted the value to pixels, so it is applied in
            // px to avoid scaling it a second time.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(38, 0));
        }
        if (a.hasValue(36)) {
            // The attribute is read as a resource id and resolved through ContextCompat, so it
            // must name a color resource rather than hold a literal color.
            titleText.setTextColor(ContextCompat.getColor(context, a.getResourceId(36, 0)));
        }
        if (a.hasValue(3)) {
            // Only the left padding is set; the other three sides become 0.
            titleText.setPadding(a.getDimensionPixelSize(3, 0), 0, 0, 0);
        }

        subtitleText.setText(a.getString(25));
        if (a.hasValue(27)) {
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(27, 0));
        }
        if (a.hasValue(26)) {
            subtitleText.setTextColor(ContextCompat.getColor(context, a.getResourceId(26, 0)));
        }

        if (a.hasValue(6)) {
            Drawable icon = ContextCompat.getDrawable(context, a.getResourceId(6, 0));
            // setCompoundDrawables uses the drawable's existing bounds, so they are set here to
            // the icon's minimum width and height. The padding from index 7 defaults to 0.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleText.setCompoundDrawables(icon, null, null, null);
            titleText.setCompoundDrawablePadding(a.getDimensionPixelSize(7, 0));
        }

        // Returns the TypedArray for reuse; no attribute may be read after this.
        a.recycle();
    }
}

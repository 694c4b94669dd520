/*
 * Inflates a two-line button layout into itself, then styles it from the CustomView attributes set
 * in XML. Title and subtitle text are always applied. Title size, title color, drawable padding
 * and a top icon are applied only when the attribute holds a non-default value. The badge methods
 * look their views up on every call.
 */
package com.sollelia.activitys.main.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class CommunityButtonCell extends RelativeLayout {

    public TextView titleView;


    public TextView subtitleView;


    public CommunityButtonCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.community_button_cell, this);
        // The TypedArray holds the parsed XML attributes and is recycled only after every value
        // has been read at the end of the constructor.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CustomView);
        this.titleView = (TextView) findViewById(R.id.title_text);
        this.subtitleView = (TextView) findViewById(R.id.subtitle_text);
        this.titleView.setText(a.getString(R.styleable.CustomView_titleLabel));
        this.subtitleView.setText(a.getString(R.styleable.CustomView_subtitleLabel));
        // getDimension returns pixels already scaled by density, so the size is set in raw px; for
        // example, 16sp at density 2 gives 32px.
        float titleSize = a.getDimension(R.styleable.CustomView_titleSize, 0f);
        if (titleSize > 0) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        int titleColor = a.getColor(R.styleable.CustomView_titleColor, 0);
        // opaque colors are negative ints, so only the unset default is skipped
        if (titleColor != 0) {
            this.titleView.setTextColor(titleColor);
        }
        // The padding is the gap between the title text and its icon, truncated to whole pixels,
        // so 7.5px becomes 7.
        float appendixSpace = a.getDimension(R.styleable.CustomView_appendixSpace, 0f);
        if (appendixSpace > 0) {
            this.titleView.setCompoundDrawablePadding((int) appendixSpace);
        }
        // A resource id of 0 means the attribute is absent. setCompoundDrawables uses the
        // drawable's own bounds, so they are set to its minimum size first, and the icon sits
        // above the text.
        int drawableID = a.getResourceId(R.styleable.CustomView_appendixIcon, 0);
        if (drawableID > 0) {
            Drawable img = ContextCompat.getDrawable(context, drawableID);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            this.titleView.setCompoundDrawables(null, img, null, null);
        }
        a.recycle();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, looking up the badge by id on each call.
     */
    public void setNewSignVisibility(int visibility) {
        findViewById(R.id.forum_button_new_sign).setVisibility(visibility);
    }

    public void setVipSignVisibility(int visibility) {
        findViewById(R.id.forum_button_vip_sign).setVisibility(visibility);
    }

}

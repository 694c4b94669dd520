/*
 * Shows a title and an icon taken from the imageTitle and imageSource custom XML attributes, which
 * are read once in the constructor after the rule layout is inflated.
 */
package com.sollelia.activitys.member.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

public class MemberRightView extends LinearLayout {

    public MemberRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_member_rule, this);

        TextView textView = (TextView) findViewById(R.id.textview_right_title);
        ImageView imageView = (ImageView) findViewById(R.id.imageview_icon);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        textView.setText(typedArray.getString(R.styleable.CustomView_imageTitle));
        // An unset imageSource gives resource id 0. The TypedArray is recycled as soon as both
        // values have been read.
        imageView.setImageResource(typedArray.getResourceId(R.styleable.CustomView_imageSource, 0));
        typedArray.recycle();

    }
}

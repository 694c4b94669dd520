/*
 * Group header row holding one title TextView, inflated from a layout into this RelativeLayout.
 * The attribute constructor styles the title from CustomView attributes, and the setText methods
 * change its text later.
 */
package com.sollelia.view;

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

public class ListViewGroupHeader extends RelativeLayout {
    public TextView titleView;

    public ListViewGroupHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_group_header, this);

        titleView = (TextView)findViewById(R.id.text_title);
    }

    public void setText(int resid){
        titleView.setText(resid);
    }

    public void setText(CharSequence text){
        titleView.setText(text);
    }

    public ListViewGroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first so titleView exists before the attributes are applied to it.
        init(context);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.CustomView);
        titleView.setText(a.getString(R.styleable.CustomView_CustomView_text));
        int size = a.getDimensionPixelSize(R.styleable.CustomView_CustomView_textSize,0);
        // Size and colour are applied only when the attribute yields a positive value, so the
        // layout's own style stays otherwise.
        if(size>0){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        int color = a.getResourceId(R.styleable.CustomView_CustomView_textColor,0);
        if(color>0){
            titleView.setTextColor(ContextCompat.getColor(context, color));
        }
        // Left padding is always set, to 0 when the attribute is missing, and the other three
        // sides are set to 0.
        titleView.setPadding(a.getDimensionPixelSize(R.styleable.CustomView_CustomView_paddingLeft,0),
                0, 0, 0);
        int drawableLeft = a.getResourceId(R.styleable.CustomView_CustomView_drawableLeft,0);
        if(drawableLeft>0){
            Drawable drawable = ContextCompat.getDrawable(context, drawableLeft);
            // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
            // first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(a.getDimensionPixelSize(R.styleable.CustomView_CustomView_drawablePadding,0));
        }
        a.recycle();
    }
}

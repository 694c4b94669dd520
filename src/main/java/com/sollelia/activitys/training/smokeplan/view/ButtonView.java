/*
 * Compound view that inflates a layout with a text child and an image child, fills them from XML
 * attributes read by index, and swaps the text colour and image when its enabled state changes.
 * setEnabled reads the stored image ids, so setImageRID and setGrayImageRID should be called
 * before it. An id that is still 0 is passed to setImageResource unchanged.
 */
package com.sollelia.activitys.training.smokeplan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.R;

/**
 * 带图片和文字的按钮View
 */

public class ButtonView extends RelativeLayout {

    private TextView textView;
    private ImageView imageView;
    private Context context;

    int imageRid;
    /**
     * Only setGrayImageRID assigns this, so it stays 0 until that call.
     */
    int grayImageRid;

    public ButtonView(Context context) {
        super(context);
        initView(context);
    }


    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Attributes are read by raw index into the CustomView styleable, and the array is
        // recycled once all reads are done.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.sollelia.R.styleable.CustomView);
        textView.setText(ta.getString(35));

        if (ta.hasValue(38)) {
            // The size is read as whole pixels, so it is applied with PX units to avoid scaling it
            // a second time.
            float textSize = ta.getDimensionPixelSize(38, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (ta.hasValue(12)) {
            // Only the XML constructor sets imageRid here; the one-argument constructor leaves it
            // 0.
            imageRid = ta.getResourceId(12, 0);
            imageView.setImageResource(imageRid);
        }
        ta.recycle();
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(2131493306, this);
        textView = findViewById(R.id.text);
        imageView = findViewById(R.id.image);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            textView.setTextColor(ContextCompat.getColor(context, 2131100609));
            imageView.setImageResource(imageRid);

        }else{
            textView.setTextColor(Color.GRAY);
            imageView.setImageResource(grayImageRid);
        }

    }

    public void setGrayImageRID(int grayImageRid) {
        this.grayImageRid = grayImageRid;
    }

    public void setImageRID(int imageRid) {
        // This only stores the id; the shown image changes at the next setEnabled call.
        this.imageRid = imageRid;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

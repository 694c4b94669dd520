/*
 * Draws the view as two colored bands whose sizes follow a ratio read from XML attributes. The
 * constructor reads the orientation, both colors and the ratio once. draw recomputes the band
 * sizes from the current width or height on every pass and paints each band as a single thick
 * stroked line.
 */
package com.sollelia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

@SuppressLint("Recycle")
public class SplitView extends View {

    int orientation;
    int primaryColor;
    int secondaryColor;
    float ratio;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // Orientation defaults to vertical, which splits the width into side-by-side bands;
        // horizontal splits the height into stacked bands.
        orientation = a.getInt(20, LinearLayout.VERTICAL);
        primaryColor = a.getColor(4, ContextCompat.getColor(context, 2131100580));
        secondaryColor = a.getColor(18, ContextCompat.getColor(context, 2131099744));
        // The ratio defaults to 0.5, an even split, and is the primary band's share.
        ratio = a.getFloat(5, 0.5f);
        a.recycle();
    }

    public SplitView(Context context) {
        this(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // With HORIZONTAL, a height of 10 and a ratio of 0.3, primarySize is 3 and secondarySize
        // is 7; otherwise the width is split the same way.
        float primarySize = orientation == LinearLayout.HORIZONTAL ? getHeight() * ratio : getWidth() * ratio;
        float secondarySize = orientation == LinearLayout.HORIZONTAL ? getHeight() * (1 - ratio) : getWidth() * (1 - ratio);

        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setAntiAlias(true);

        // A stroke is centred on its line, so each line sits half its thickness into its band. In
        // the example above, the 3-pixel band drawn at y 1.5 covers 0 to 3, and the 7-pixel band
        // drawn at 3 + 3.5 = 6.5 covers 3 to 10.
        if (orientation == LinearLayout.HORIZONTAL) {
            float width = getWidth();
            // A band of size zero, as with a ratio of 0 or 1, is skipped.
            if (primarySize > 0) {
                myPaint.setStrokeWidth(primarySize);
                myPaint.setColor(primaryColor);
                canvas.drawLine(0, primarySize / 2, width, primarySize / 2, myPaint);
            }
            if (secondarySize > 0) {
                myPaint.setStrokeWidth(secondarySize);
                myPaint.setColor(secondaryColor);
                canvas.drawLine(0, primarySize + secondarySize / 2, width, primarySize + secondarySize / 2, myPaint);
            }
        } else {
            float height = getHeight();
            if (primarySize > 0) {
                myPaint.setStrokeWidth(primarySize);
                myPaint.setColor(primaryColor);
                canvas.drawLine(primarySize / 2, 0, primarySize / 2, height, myPaint);
            }
            if (secondarySize > 0) {
                myPaint.setStrokeWidth(secondarySize);
                myPaint.setColor(secondaryColor);
                canvas.drawLine(primarySize + secondarySize / 2, 0, primarySize + secondarySize / 2, height, myPaint);
            }
        }
    }
}

/*
 * Builds a compound row from the sk_attitude_result_view layout: a number drawn in a typeface
 * obtained from AppUtils, a detail text, a public checkbox named radioButton, and dividers above
 * and below. Both constructors run initView first, which inflates the layout into this
 * ConstraintLayout and caches the child views; every setter and the attribute code rely on those
 * cached references. The XML constructor then reads the CustomView styleable to set texts, sizes,
 * colours and divider visibility, while the plain constructor leaves everything as the layout
 * defines it.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;

public class SKAttitudeAndResultView extends ConstraintLayout {
    private TextView resultQty;
    private TextView detailText;
    /**
     * Public so callers can read or listen to the checkbox state directly; setValues only changes
     * its label.
     */
    public CheckBox radioButton;
    private View topSplit;
    private View bottomSplit;

    public SKAttitudeAndResultView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // attachToRoot is true, so the inflated children are added under this view and
        // findViewById below can find them.
        li.inflate(R.layout.sk_attitude_result_view, this, true);

        resultQty = (TextView) findViewById(R.id.resultQty);
        detailText = (TextView) findViewById(R.id.detailText);
        radioButton = (CheckBox) findViewById(R.id.radioButton);

        topSplit = (View) findViewById(R.id.topSplit);
        bottomSplit = (View) findViewById(R.id.bottomSplit);

        Typeface f = AppUtils.getBebasFont(context);
        resultQty.setTypeface(f);

    }

    public void setValues(int resultValue, String text, String chkText) {
        // The int is shown through String.valueOf, e.g. 7 becomes "7", with no grouping or
        // formatting.
        resultQty.setText(String.valueOf(resultValue));
        detailText.setText(text);
        radioButton.setText(chkText);
    }

    public void setResultQty(int qty) {
        resultQty.setText(String.valueOf(qty));
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE, passed
     * straight to setVisibility.
     */
    public void setSplitBottomVibiliablty(int isVisible) {
        bottomSplit.setVisibility(isVisible);
    }

    public void setSplitTopVibiliablty(int isVisible) {
        topSplit.setVisibility(isVisible);
    }

    public SKAttitudeAndResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before the attribute reads below, since they write to the views it looks up.
        initView(context);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // getString returns null when primaryText is absent, which leaves the number view empty.
        resultQty.setText(arr.getString(R.styleable.CustomView_primaryText));
        if (arr.hasValue(R.styleable.CustomView_primaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_primaryTextSize, 0);
            // getDimensionPixelSize has already converted dp or sp to pixels, so the size is
            // applied as raw pixels to avoid scaling it twice.
            resultQty.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_primaryTextColor)) {
            // The colour is read as a resource id and resolved through ContextCompat, so the
            // attribute is expected to reference a colour resource.
            int colorRes = arr.getResourceId(R.styleable.CustomView_primaryTextColor, 0);
            resultQty.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_paddingLeft)) {
            int left = arr.getDimensionPixelSize(R.styleable.CustomView_paddingLeft, 0);
            // Replaces all four paddings: left comes from the attribute and top, right and bottom
            // become 0.
            resultQty.setPadding(left,0,0,0);
        }

        detailText.setText(arr.getString(R.styleable.CustomView_secondaryText));
        if (arr.hasValue(R.styleable.CustomView_secondaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_secondaryTextSize, 0);
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_secondaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_secondaryTextColor, 0);
            detailText.setTextColor(ContextCompat.getColor(context, colorRes));
        }

        // An absent isTopSplit counts as false, so the divider is set to GONE unless the XML asks
        // for it, whatever the layout file says.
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
        // Returns the TypedArray to the framework; arr must not be read after this.
        arr.recycle();

    }

}

/*
 * Renders one text in one of three styles: a marquee in plainTextView, a colour shimmer in
 * shimmerTextView, or the down-up view. updateMeme hides all three and stops the shimmer before
 * showing the one matching the tag, so at most one is visible. setMaxWidth must be called before
 * marquee or shimmer rendering. Their widths and the shimmer speed scale from maxTextWidth, which
 * is zero until then.
 */
package com.sollelia.view.emotion;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.TextTagUtils;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.sollelia.R;
import com.sollelia.view.emotion.views.SKMemeTextDownUpView;

public class SKMemeView extends FrameLayout {
    private Context context;

    public SKMemeView(Context context) {
        super(context);
        init(context);
    }

    public SKMemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private ShimmerFrameLayout shimmerView;
    private TextView plainTextView, shimmerTextView;
    private SKMemeTextDownUpView memeTextView;
    private int maxWidth, maxTextWidth;
    private float textSize;
    private Typeface typeface;

    /**
     * An empty or null colour string picks the theme banner colour for the mode; any other string
     * goes to AppUtils.parseColor.
     */
    private int resolveTextColor(String optionalTextColor, boolean isDarkMode) {
        if (TextUtils.isEmpty(optionalTextColor)) {
            if (isDarkMode) {
                return ContextCompat.getColor(context, R.color.bannerTextColorDark);
            } else {
                return ContextCompat.getColor(context, R.color.bannerTextColorLight);
            }
        } else {
            return AppUtils.parseColor(optionalTextColor);
        }
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyboard_layout_meme_view, this, true);

        plainTextView = findViewById(R.id.plainTextView);
        shimmerView = findViewById(R.id.shimmerView);
        shimmerTextView = findViewById(R.id.shimmerTextView);
        memeTextView = findViewById(R.id.memeTextView);

        int maxTextSize = context.getResources().getDimensionPixelSize(R.dimen.textSizeNormal);
        // TextView.setTextSize(float) takes scaled pixels, so the pixel dimension is converted
        // first. The paints in the show methods reuse this value, so measured widths are on the
        // same pxToDp scale as maxTextWidth.
        textSize = AppUtils.pxToDp(context, maxTextSize);

        typeface = TextTagUtils.getAppFont(context);
        plainTextView.setTypeface(typeface);
        shimmerTextView.setTypeface(typeface);
        shimmerTextView.setTextSize(textSize);
        plainTextView.setAlpha(0.7f);
        plainTextView.setTextSize(textSize);
        memeTextView.setTextSize(textSize);
    }

    private void showPlainText(String text, int textColor) {
        plainTextView.setVisibility(View.VISIBLE);

        TextPaint paint = new TextPaint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        float measureTextWidth = TextTagUtils.measureTextWidth(context, text, paint);

        // Long text takes the full width and short text takes half. Example with maxTextWidth 300:
        // a 150-wide text exceeds 135 and gets 300; a 100-wide text gets 150.
        int displayWidth = measureTextWidth > maxTextWidth * 0.45
                ? maxTextWidth
                : maxTextWidth / 2;

        LayoutParams textParams = (LayoutParams) plainTextView.getLayoutParams();
        textParams.width = AppUtils.dpToPx(context, displayWidth);
        plainTextView.setLayoutParams(textParams);

        // Text narrower than 1.2 times the display width is padded with repeated copies of the
        // padding string, giving the marquee enough content to scroll. Example: width 150 gives
        // 180, and a 100-wide text with a 20-wide padder gets (180 - 100) / 20 = 4 copies.
        float availableTextLength = (int) (displayWidth * 1.2);
        if (measureTextWidth < availableTextLength) {
            StringBuilder stringBuilder = new StringBuilder(text);
            String padderString = context.getString(R.string.paddedStarString);
            float paddingItemWidth = paint.measureText(padderString);
            // Keeps the division away from a padding string that measures under one unit.
            if (paddingItemWidth >= 1f) {
                int numerPadding = (int) ((availableTextLength - measureTextWidth) / paddingItemWidth);
                for (int i = 0; i < numerPadding; i++) {
                    stringBuilder.append(padderString);
                }
            }
            plainTextView.setText(TextTagUtils.toSpannableText(context, stringBuilder.toString()));
        } else {
            plainTextView.setText(TextTagUtils.toSpannableText(context, text));
        }
        plainTextView.setTextColor(textColor);
        // A TextView marquee scrolls only while the view is selected or focused.
        plainTextView.setSelected(true);
    }

    private void showShimmerText(String text, int textColor) {
        shimmerView.setVisibility(View.VISIBLE);
        shimmerTextView.setText(text);

        TextPaint paint = new TextPaint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        float rawTextLength = paint.measureText(text);
        // The sweep takes 15 ms per unit of text width, with the width capped at maxTextWidth and
        // the time floored at 1500 ms. Example with maxTextWidth 300: width 80 gives 1500, 200
        // gives 3000 and 500 gives 4500.
        long minimumDuration = (long) ((rawTextLength > maxTextWidth ? maxTextWidth : rawTextLength) * 15f);
        if (minimumDuration < 1500) {
            minimumDuration = 1500;
        }

        Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                .setBaseColor(textColor)
                .setBaseAlpha(1f)
                .setDuration(minimumDuration)
                .build();
        shimmerView.setShimmer(shimmer);
        shimmerView.startShimmer();
    }

    private void showMemeText(String text) {
        memeTextView.setVisibility(View.VISIBLE);
        memeTextView.setMemeText(text);
    }

    /**
     * memeType must be non-null whenever the text is non-empty. An empty text or an unknown tag
     * leaves all three views hidden. The colour arguments apply only to marquee and shimmer.
     */
    public void updateMeme(String memeType, String text, String optionalTextColor, boolean isDarkMode) {
        plainTextView.setVisibility(View.GONE);
        shimmerView.setVisibility(View.GONE);
        shimmerView.stopShimmer();
        memeTextView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(text)) {
            if (memeType.equals(TextTagUtils.marqueeTag)) { // marquee tag
                showPlainText(text, resolveTextColor(optionalTextColor, isDarkMode));
            } else if (memeType.equals(TextTagUtils.shimmerTag) && !TextUtils.isEmpty(text)) { // shimmer tag
                showShimmerText(text, resolveTextColor(optionalTextColor, isDarkMode));
            } else if (memeType.equals(TextTagUtils.downUpTag) && !TextUtils.isEmpty(text)) {
                showMemeText(text);
            }
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // maxWidth stays in pixels, while maxTextWidth holds the same width converted for
        // comparison with measured text.
        this.maxTextWidth = AppUtils.pxToDp(context, maxWidth);
    }
}

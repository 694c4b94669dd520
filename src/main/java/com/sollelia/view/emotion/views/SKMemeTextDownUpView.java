/*
 * Shows the same text in two stacked TextViews. Each view colors a different half of the
 * characters from a three-color palette, and every other character stays white. setMemeText fills
 * both views and starts a small endless vertical jitter in opposite directions. setVisibility
 * stops the jitter when the view is hidden.
 */
package com.sollelia.view.emotion.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;
import util.TextTagUtils;

public class SKMemeTextDownUpView extends FrameLayout {

    /**
     * Kept to resolve colors and convert dp to pixels after construction.
     */
    Context context;
    /**
     * Paints the even-indexed characters; its sibling paints the odd ones, so the two layers
     * together show every character in color.
     */
    TextView evenText;
    TextView oddText;

    public SKMemeTextDownUpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_meme_text_down_up, this);
        evenText = (TextView) findViewById(R.id.tvText0);
        oddText = (TextView) findViewById(R.id.tvText1);
        evenText.setTypeface(TextTagUtils.getAppFont(context));
        oddText.setTypeface(TextTagUtils.getAppFont(context));
        // Indexed by character position modulo 3, so this array must keep exactly three entries.
        colors = new int[]{ContextCompat.getColor(context, R.color.emoji_color_0), ContextCompat.getColor(context, R.color.emoji_color_1), ContextCompat.getColor(context, R.color.emoji_color_2)};
        evenText.setTextColor(ContextCompat.getColor(this.context, R.color.text_new_white));
        oddText.setTextColor(ContextCompat.getColor(this.context, R.color.text_new_white));
    }

    /**
     * Declared after the constructor but assigned inside it, which a final field allows.
     */
    final int[] colors;

    public void setMemeText(String text) {
        // Even-indexed characters are colored in one view, odd-indexed in the other;
        // both views then jitter vertically in opposite directions.
        SpannableString evenSpanString = new SpannableString(text);
        SpannableString oddSpanString = new SpannableString(text);
        for (int i = 0; i < text.length(); i++) {
            // Color cycles by position: for "abcd", a gets color 0 (even view), b color 1 (odd
            // view), c color 2 (even view) and d color 0 again (odd view).
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i % 3]);
            if (i % 2 == 0) {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so each span covers exactly one
                // character.
                evenSpanString.setSpan(colorSpan, i, i + 1, 33);
            } else {
                oddSpanString.setSpan(colorSpan, i, i + 1, 33);
            }
        }
        evenText.setText(evenSpanString);
        oddText.setText(oddSpanString);
        // Jitter amplitude is 0.7dp, so each layer moves between +f and -f pixels.
        float f = AppUtils.dpToPxFloat(context, 0.7f);
        // Started only when no animation is attached, so repeated text updates do not restart the
        // motion; the view clears it when set to GONE, so the next call starts it again.
        if (this.evenText.getAnimation() == null) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, f, f * -1.0f);
            translateAnimation.setDuration(150);
            // 2 is Animation.REVERSE and -1 is infinite, so the layer bounces back and forth every
            // 150 ms until cleared.
            translateAnimation.setRepeatMode(2);
            translateAnimation.setRepeatCount(-1);
            this.evenText.startAnimation(translateAnimation);
        }
        if (this.oddText.getAnimation() == null) {
            // Runs from -f to +f, the mirror of the even layer, so the two layers move against
            // each other.
            Animation translateAnimation2 = new TranslateAnimation(0.0f, 0.0f, -1.0f * f, f);
            translateAnimation2.setDuration(150);
            translateAnimation2.setRepeatMode(2);
            translateAnimation2.setRepeatCount(-1);
            this.oddText.startAnimation(translateAnimation2);
        }
    }

    /**
     * Both layers must share one size, or the stacked characters would no longer line up.
     */
    public void setTextSize(float f) {
        this.evenText.setTextSize(f);
        this.oddText.setTextSize(f);
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        // 8 is View.GONE. INVISIBLE does not match, so the jitter keeps running in that state.
        if (i == 8) {
            this.evenText.clearAnimation();
            this.oddText.clearAnimation();
        }
    }
}

/*
 * Lets the user pick one of three animated text styles for the current text, previews it in an
 * SKMemeView, and passes the chosen style tag to a listener when send is tapped. The style tag and
 * the text are held in fields, and each change to either goes through refreshState. refreshState
 * re-renders the preview and updates the buttons. The style starts as the down-up tag.
 */
package com.sollelia.view.emotion;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.TextTagUtils;
import com.sollelia.R;

public class SKImeMemeView extends ConstraintLayout {
    private Context context;

    public SKImeMemeView(Context context) {
        super(context);
        init(context);
    }

    public SKImeMemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private OnMemeSendListener sendListener;
    private Button sendButton;
    /**
     * Button A selects the marquee tag, B the shimmer tag and C the down-up tag.
     */
    private TextView optionAButton, optionBButton, optionCButton;
    private SKMemeView memeView;
    private String memeType, memeText;

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyboard_layout_ime_meme, this, true);

        memeView = findViewById(R.id.memeView);
        sendButton = findViewById(R.id.sendButton);
        optionAButton = findViewById(R.id.textAButton);
        optionCButton = findViewById(R.id.textCButton);
        optionBButton = findViewById(R.id.textBButton);
        Typeface appFont = TextTagUtils.getAppFont(context);
        optionCButton.setTypeface(appFont);
        optionBButton.setTypeface(appFont);
        optionAButton.setTypeface(appFont);

        memeType = TextTagUtils.downUpTag;

        refreshState();

        sendButton.setOnClickListener(v -> {
            if (sendListener != null) {
                sendListener.onSend(memeType);
            }
        });

        optionCButton.setOnClickListener(v -> {
            memeType = TextTagUtils.downUpTag;
            refreshState();
        });

        optionAButton.setOnClickListener(v -> {
            memeType = TextTagUtils.marqueeTag;
            refreshState();
        });

        optionBButton.setOnClickListener(v -> {
            memeType = TextTagUtils.shimmerTag;
            refreshState();
        });
    }

    /**
     * The selected style's button is disabled, so the enabled state marks the current choice. Send
     * stays disabled while the text is null or empty, which holds until setMemeText is given text.
     */
    private void refreshState() {
        optionCButton.setEnabled(!memeType.equals(TextTagUtils.downUpTag));
        optionBButton.setEnabled(!memeType.equals(TextTagUtils.shimmerTag));
        optionAButton.setEnabled(!memeType.equals(TextTagUtils.marqueeTag));

        // The preview always uses the default text colour in light mode.
        memeView.updateMeme(memeType, memeText, "", false);

        sendButton.setEnabled(!TextUtils.isEmpty(memeText));
    }

    public void setContentWidth(int contentWidth) {
        int sidePadding = context.getResources().getDimensionPixelOffset(R.dimen.sidePadding);
        // One sidePadding is subtracted; the result, in pixels, is the preview's maximum width.
        int availableWidth = contentWidth - sidePadding;
        memeView.setMaxWidth(availableWidth);
    }

    public void setMemeText(String memeText) {
        this.memeText = memeText;
        refreshState();
    }

    public void setOnImeMemeClickedSendListener(OnMemeSendListener bannerListener) {
        this.sendListener = bannerListener;
    }

    public interface OnMemeSendListener {
        void onSend(String memeType);
    }
}

/*
 * Switches between a loading state, a spinner with an optional title, and an error state, a
 * message that can carry an icon above it. Each show method sets the visibility of all three
 * children, so only one state appears at a time; texts and drawables are passed as resource ids,
 * where 0 means keep what is already there.
 */
package com.sollelia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class SKLoadingView extends RelativeLayout {
    TextView titleText;
    TextView messageText;
    /**
     * Kept so applyErrorDetails can resolve drawable ids.
     */
    Context context;
    ProgressBar progressBar;

    public SKLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.sk_loading_layout, this, true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.titleText);
        messageText = (TextView) findViewById(R.id.messageText);
    }

    private void applyErrorDetails(int drawable, int text){
        if(drawable > 0){
            Drawable d = ContextCompat.getDrawable(context, drawable);
            // setCompoundDrawables draws with the bounds it is given, so the drawable is sized to
            // its minimum width and height first.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            messageText.setCompoundDrawables(null, d, null, null);
        }

        if(text > 0)
            messageText.setText(text);
    }

    public void showDefaultError(){
        // Passing 0, 0 changes neither icon nor text, so the message is whatever the layout or an
        // earlier showError left.
        showError(0, 0);
    }

    public void showError(int drawable, int text){
        applyErrorDetails(drawable, text);
        progressBar.setVisibility(GONE);
        titleText.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
    }

    public void showLoading(){
        showLoadingWithText(0);
    }

    public void showLoadingWithText(int text){
        progressBar.setVisibility(VISIBLE);

        if(text > 0) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        }
        else {
            // With no text id the title is hidden, but its earlier text is not cleared.
            titleText.setVisibility(GONE);
        }

        messageText.setVisibility(GONE);

    }
}

/*
 * Adds a toolbar title bar to baseActivity. Both setContentView overloads set the layout and then
 * run initTitleBar, which finds the toolbar, its action button, title text and sync progress bar,
 * wires the navigation icon to finish through isBackAllowed, and pads the bar below the top inset.
 * Only the layout resource overload also switches the status bar to style 1. The progress bar
 * helpers hide it or place it beside the action button.
 */
package com.sollelia.activitys.base;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.R;

import util.AppUtils;

public class baseActivityWithTitlebar extends baseActivity {

    protected Toolbar toolbar;
    protected TextView titleView;
    protected Button actionButton;

    private ProgressBar progressBar;

    @Override
    public void setContentView(View view) {

        super.setContentView(view);

        initTitleBar();
    }

    protected void initTitleBar(){

        // The null check makes a second setContentView call skip this block, so the inset is not
        // added to the toolbar height again.
        if (toolbar == null) {
            // The layout must contain a view with id toolbar, because it is used below without a
            // null check.
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            actionButton = toolbar.findViewById(R.id.actionButton);
            titleView=toolbar.findViewById(R.id.titleTextView);
            progressBar=toolbar.findViewById(R.id.syncProgress);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isBackAllowed()) {

                        // Calls finish directly instead of onBackPressed, after the same
                        // isBackAllowed check.
                        finish();
                    }
                }
            });

            setTitleBarSafeInsetTop(baseActivityWithTitlebar.this.toolbar);
        }
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);

        super.setStatusBarColorStyle(1);

        initTitleBar();
    }

    protected void hideProgressBar() {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    protected void updateProgressBarMargin() {

        if (progressBar != null) {

            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) progressBar.getLayoutParams();

            // An action button that is visible or invisible still takes space, so the bar stays 60
            // dp from the right edge; only GONE lets it move to 10 dp. The code reads actionButton
            // without a null check, so the layout must have one whenever it has a progress bar.
            if (actionButton.getVisibility() != View.GONE) {
                layoutParams.rightMargin = AppUtils.dpToPx(context, 60.0F);
            }
            else {
                layoutParams.rightMargin = AppUtils.dpToPx(context, 10.0F);
            }

            progressBar.setLayoutParams(layoutParams);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

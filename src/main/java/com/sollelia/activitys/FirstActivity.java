/*
 * Shows the launch screen, then hands off to MainActivity. On a first run, when the stored
 * retry-on-failure setting is false, an acceptance popup must be confirmed before anything loads,
 * and confirming saves the setting so later launches go straight to the splash ad. loadSplashAd
 * either shows a promotion image with a fallback timer or moves on after a short pause. All timers
 * run on the one handler and are cleared in onDestroy, and every route into MainActivity goes
 * through goToMainActivity, whose jumped flag lets the hand-off happen at most once.
 */
package com.sollelia.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.sync.SyncManager;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.main.view.PopupAcceptanceView;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.imageview.SKImageView;

import util.AppUtils;
import util.PromotionHelper;

public class FirstActivity extends Activity implements View.OnClickListener {
    Declare declare;
    UploadConfig adModel;
    SKImageView adImageView;

    int screenHeight;
    /**
     * Set once goToMainActivity has started MainActivity; later timers, clicks and image callbacks
     * check it so a second launch never happens.
     */
    boolean jumped;
    /**
     * Carries the fallback jump, the final jump and the skip-button timer.
     */
    Handler handler;
    Runnable jumpRunnable;
    PopupWindow popupWindow;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown here rather than in onCreate because PopupWindow.showAtLocation needs its anchor
        // view to be attached to a window.
        if (!declare.getSettings().getRetryOnFailure())
            showAcceptancePopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        declare = (Declare) getApplication();
        handler = new Handler();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        // Size the title and time images relative to the screen height
        ImageView titleView = (ImageView) findViewById(R.id.imageview_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The title is sized from screen height: with a 2000 px screen the height becomes 1120,
        // the width 1120 * 47 / 342 = 153 by integer division, and the top margin 320.
        params.width = params.height = (int) (screenHeight * 0.56);
        params.width = params.width * 47 / 342;
        params.topMargin = (int) (screenHeight * 0.16);
        titleView.setLayoutParams(params);

        ImageView imageViewTime = (ImageView) findViewById(R.id.imageView_time);
        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) imageViewTime.getLayoutParams();
        // The time image takes 60% of the title width and a height 4.9 times that; a 153 px title
        // gives a width of 91 and a height of 91 * 49 / 10 = 445.
        timeParams.width = timeParams.height = (int) (0.6 * params.width);
        timeParams.height = timeParams.height * 49 / 10;
        imageViewTime.setLayoutParams(timeParams);

        adImageView = (SKImageView) findViewById(R.id.imageview_advertisement);
        // Stays hidden until loadSplashAd has a promotion to show.
        adImageView.setVisibility(View.GONE);
        // Posted to the view's queue so the inset is read after onCreate has finished rather than
        // during it.
        adImageView.post(new Runnable() {
            @Override
            public void run() {
                // Move the skip button below the top inset
                int topInset = AppUtils.getTopInset(FirstActivity.this, getWindow());
                if (topInset > 0) {
                    Button button = findViewById(R.id.button);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.topMargin += topInset;
                    button.setLayoutParams(layoutParams);
                }
            }
        });

        // Without the setting, loading waits until the popup is confirmed.
        if (declare.getSettings().getRetryOnFailure())
            loadSplashAd();
    }

    private void loadSplashAd() {
        SyncManager.startBackgroundSync(this);

        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                goToMainActivity();
            }
        };
        // A null result means no promotion is available, and the activity moves on after 800 ms.
        adModel = PromotionHelper.pickWithCooldown(this);
        if (adModel != null) {
            // Fallback: if the image neither loads nor fails within 3 s, jumpRunnable still moves
            // on, and a late onSuccess then sees jumped and returns.
            handler.postDelayed(jumpRunnable, 3000);
            adImageView.setVisibility(View.VISIBLE);
            adImageView.loadImageWithCallback(adModel.getToken(),
                    0,
                    new SKImageView.ImageLoadCallback() {
                        @Override
                        public void onFailure() {
                            goToMainActivity();
                        }

                        @Override
                        public void onSuccess() {
                            if (jumped)
                                return;
                            // The fallback is replaced by a timer that starts once the image is
                            // visible.
                            handler.removeCallbacks(jumpRunnable);
                            // The ad only becomes clickable when it carries a MIME type.
                            if (!TextUtils.isEmpty(adModel.getMimeType()))
                                adImageView.setOnClickListener(FirstActivity.this);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSkipButton();
                                }
                            }, 1500);
                            int delay = 3000;
                            // The promotion's own delay is used only from 1000 up to but not
                            // including 8000 ms: 5000 stays 5000, while 500 or 8000 fall back to
                            // 3000.
                            if (adModel.getDelay() >= 1000 && adModel.getDelay() < 8000)
                                delay = adModel.getDelay();
                            handler.postDelayed(jumpRunnable, delay);
                        }
                    }
            );
        }
        else
            handler.postDelayed(jumpRunnable, 800);
    }

    private void showSkipButton() {
        final Button button = findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    private void goToMainActivity() {
        // Several paths call this: the fallback timer, the load failure, the ad click and the skip
        // button.
        if (!jumped) {
            jumped = true;
            Intent intent = new Intent();
            intent.setClass(FirstActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageview_advertisement) {
            goToMainActivity();
            // Navigation starts first; the promotion action then runs with the sequence value of
            // the app's measurement.
            PromotionHelper.executeAction(this, declare.getMeasurement().getSequence(), adModel, true);
        }
        else if (view.getId() == R.id.button)
            goToMainActivity();
    }

    @Override
    protected void onDestroy() {
        // Clears pending jump and skip-button runnables so they cannot start MainActivity or touch
        // views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showAcceptancePopup() {
        PopupAcceptanceView popupView = new PopupAcceptanceView(FirstActivity.this, screenHeight);
        popupView.setOnPopupAcceptanceViewListener(new PopupAcceptanceView.Listener() {
            @Override
            public void onConfirm() {
                // Persisting the setting means later launches skip the popup and load the ad
                // straight from onCreate.
                declare.getSettings().setRetryOnFailure(true);
                declare.saveSettings();
                loadSplashAd();
                popupWindow.dismiss();
            }

            @Override
            public void onCancel() {
                popupWindow.dismiss();
                // Declining closes the launch screen without opening MainActivity.
                finish();
            }
        });
        // A single PopupWindow is reused if the popup is shown again, with only its content
        // replaced.
        if (popupWindow == null)
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            popupWindow.setContentView(popupView);
        popupWindow.showAtLocation((View) findViewById(R.id.imageview_title), Gravity.CENTER, 0, 0);
    }
}

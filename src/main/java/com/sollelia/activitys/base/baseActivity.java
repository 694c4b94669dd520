/*
 * Base activity that supplies shared lifecycle behaviour to its subclasses. On create it locks
 * portrait orientation, sets default bar colors, measures the screen and the height left between
 * the top and bottom system insets, and keeps the application object in app. The lifecycle hooks
 * pause and resume Glide image requests, start background sync on resume and notify SyncManager on
 * stop. Analytics and push calls run only while the settings' getRetryOnFailure flag is on. The
 * paused flag is set in onPause and cleared in onResume, and it gates the single progress dialog,
 * which the showLoading methods create once and reuse and onDestroy dismisses.
 */
package com.sollelia.activitys.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.SyncManager;

import com.bumptech.glide.Glide;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.view.popup.PopupProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import util.AppUtils;

public class baseActivity extends AppCompatActivity {

    protected int screenWidth;
    protected int screenHeight;
    /**
     * Display height minus the top and bottom insets, in pixels; for example 1920 - 72 - 126 =
     * 1722.
     */
    protected int contentHeight;

    protected Context context;
    protected Declare app;

    /**
     * Created lazily by showLoadingMessage and reused for every later call; only onDestroy clears
     * it.
     */
    private PopupProgressDialog progressDialog;

    /**
     * True between onPause and onResume; while true, showLoadingMessage does nothing and
     * subclasses can skip user-facing feedback.
     */
    protected boolean paused;

    @Override
    public void onBackPressed() {

        // The same hook guards the title bar's navigation icon, so one override controls both ways
        // of leaving a screen.
        if (isBackAllowed()) {

            super.onBackPressed();
        }
    }

    // By default the user can exit any page at any time unless inhibited
    // in derived subclasses
    protected boolean isBackAllowed() {

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Status style 0 is transparent and navigation style 5 is the list item color; subclasses
        // may call the setters again to replace them.
        setStatusBarColorStyle(0);
        setNavigationBarColorStyle(5);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // get available screen space
        int topInsetHeight = AppUtils.getTopInset(this, getWindow());
        // Despite its name this holds the bottom inset, which is subtracted together with the top
        // inset below.
        int rightInsetWidth = AppUtils.getBottomInset(this, getWindow());

        contentHeight=screenHeight-topInsetHeight-rightInsetWidth;

        // The cast requires the manifest's application class to be Declare, or it throws
        // ClassCastException.
        app = (Declare) getApplication();
        context = this;

        if (app.getSettings().getRetryOnFailure()) {
            PushAgent.getInstance(context).onAppStart();
        }
    }

    @Override
    protected void onDestroy() {

        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // finished activity.
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog=null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Paired with the onResume call under the same flag, so analytics always sees matching
        // pause and resume events.
        if (app.getSettings().getRetryOnFailure()) {
            MobclickAgent.onPause(this);
        }

        Glide.with(context).pauseRequests();

        // Set after super.onPause, so a showLoadingMessage call made during the super call can
        // still show the dialog.
        paused=true;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, including the first one after onCreate.
        SyncManager.startBackgroundSync(context);

        if (app.getSettings().getRetryOnFailure()) {
            MobclickAgent.onResume(this);
        }

        // adjust bottom padding in case of no hardware navigation buttons
        if (findViewById(R.id.content_layout) != null) {
            // Only layouts that contain content_layout get bottom padding; others are left
            // unchanged.
            setMainViewSafeInsetBottom(findViewById(R.id.content_layout));
        }

        Glide.with(context).resumeRequests();

        paused=false;
    }

    @Override
    protected void onStop() {

        super.onStop();

        SyncManager.onAppBackgrounded(context);
    }

    public void setMainViewSafeInsetBottom(View mainView ) {

        if (mainView != null) {

            // Deferred with post so the inset is read once the view is attached to the window.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    int bottomInsetHeight = AppUtils.getBottomInset(baseActivity.this, getWindow());
                    if (bottomInsetHeight > 0) {
                        // Replaces the view's whole padding, so its left, top and right padding
                        // become 0.
                        mainView.setPadding(0, 0, 0, bottomInsetHeight);
                    }
                }
            });
        }
    }

    public void setTitleBarSafeInsetTop( View titleView ) {

        if (titleView != null) {

            titleView.post(new Runnable() {
                @Override
                public void run() {
                    int topInsetHeight = AppUtils.getTopInset(context, getWindow());
                    if (topInsetHeight > 0) {
                        titleView.setPadding(0, topInsetHeight, 0, 0);
                        ViewGroup.LayoutParams params = titleView.getLayoutParams();
                        // The bar's height grows by the inset, so its content keeps its original
                        // height below the new top padding; calling this twice on one view adds
                        // the inset twice.
                        params.height += topInsetHeight;
                        titleView.setLayoutParams(params);
                    }
                }
            });
        }

    }

    public void setNavigationBarColorStyle(int style) {

        // Style codes outside 0 to 6 leave the current navigation bar color unchanged.
        switch (style) {
            case 0:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.windowBackgroundColor));
                break;
            case 1:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.mainColorRed));
                break;
            case 2:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.mainColorLightRed));
                break;
            case 3:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case 4:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.mainColorNavyBlue));
                break;
            case 5:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.listViewItemColor));
                break;
            case 6:
                getWindow().setNavigationBarColor(getResources().getColor(R.color.transparentColor));
                break;
            default:
                break;
        }
    }

    public void setStatusBarColorStyle(int style) {

        // Only styles 0 to 2 are mapped; any other value keeps the current status bar color.
        switch (style) {
            case 0:
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparentColor));
                break;
            case 1:
                getWindow().setStatusBarColor(getResources().getColor(R.color.dark_green));
                break;
            case 2:
                getWindow().setStatusBarColor(getResources().getColor(R.color.mid_blue));
                break;
            default:
                break;
        }
    }

    public void showLoading() {

        showLoadingMessage(null);
    }

    public void showLoadingRes(int messageId)
    {
        // Resource id 0 means "no message"; passing it to getString would throw
        // Resources.NotFoundException.
        if (messageId == 0) {

            showLoadingMessage(null);
        }
        else {
            showLoadingMessage(getString(messageId));
        }
    }


    public void showLoadingMessage(CharSequence message) {

        // When the activity is destroyed or paused the request is dropped, not queued, so a later
        // resume shows no dialog.
        if (!isDestroyed() && !paused) {

            if (progressDialog == null) {
                progressDialog = new PopupProgressDialog(context);
                // The back key can cancel the dialog, but a touch outside it cannot.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                Window window = progressDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Fixed 100 dp square, centered in the window.
                wlp.width = AppUtils.dpToPx(context, 100.0F);
                wlp.height = AppUtils.dpToPx(context, 100.0F);
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wlp);

            }

            // Each call replaces the previous message; null is passed through to the dialog.
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void dismissProgress() {

        // The instance is kept after dismissal so the next showLoading reuses it.
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}

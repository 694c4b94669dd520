/*
 * Shows a user name, an avatar and a clamped progress line, and turns taps into activity launches.
 * The host calls bind, which caches the login flag and fills the three views inflated in the
 * constructor. The click listeners read that cached flag, so bind must run before a tap on the
 * avatar for that tap to open the profile screen.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.FileUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.activitys.training.health.TrainingHealthActivity;

public class JieyanHealthSingleView extends RelativeLayout {

    Context context;
    /**
     * Set only by bind, and read by the avatar listener to choose between the profile screen and
     * the login page. It stays false until the first bind.
     */
    boolean loggedIn;

    RoundedImageView avatar;
    TextView nameView;
    TextView progressView;

    public JieyanHealthSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_jieyan_health_single, this);
        avatar = (RoundedImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.txt_name);
        progressView = (TextView) findViewById(R.id.txt_progress);
        // The progress text and the arrow share one listener, so either tap opens the same
        // training screen.
        avatar.setOnClickListener(myInfoClickListener);
        progressView.setOnClickListener(trainingClickListener);
        findViewById(R.id.image_arrow).setOnClickListener(trainingClickListener);
    }

    public void bind(String name, String avatarID, String progressTag, float progress, long duration, boolean loginFlag) {
        loggedIn = loginFlag;
        nameView.setText(name);
        // The default avatar is used when the returned path is empty or null, so a missing file
        // never reaches the bitmap decoder.
        String avatarPath = FileUtils.getNonEmptyFilePath(context, 0, avatarID);
        if( !TextUtils.isEmpty(avatarPath))
            avatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        else
            avatar.setImageResource(R.mipmap.account_default);

        // Values at or below 0 show as "0%" and values at or above 100 show as "100%". Only the
        // range in between gets one decimal and the total-time suffix. For example, 42.37 becomes
        // progressTag + "42.4%, " + the total-time string + the short duration. The duration
        // argument is ignored at the two limits.
        if (progress <= 0) {
            progressView.setText(progressTag + "0%");
        } else if (progress >= 100) {
            progressView.setText(progressTag + "100%");
        } else {
            // "%.1f" rounds to one decimal and uses the default locale, so the separator can be a
            // comma.
            String targetValue = String.format("%.1f", progress);
            String progressPlaceholderTag = progressTag + targetValue + "%" + ", " + context.getString(R.string.ts_total_time);
            String textValue = progressPlaceholderTag + AppUtils.formatDurationShort(context, duration, false);
            progressView.setText(textValue);
        }
    }

    private OnClickListener myInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loggedIn) {
                Intent intent = new Intent();
                intent.setClass(context, MyInfoActivity.class);
                context.startActivity(intent);
            }else {
                // The "gotomyinfo" extra is set only on the login route, so the login page can
                // tell that the request started from the avatar.
                Intent intent = new Intent();
                intent.putExtra("gotomyinfo", true);
                intent.setClass(context, LoginPage.class);
                context.startActivity(intent);
            }
        }
    };

    private View.OnClickListener trainingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, TrainingHealthActivity.class);
            context.startActivity(intent);
        }
    };

}

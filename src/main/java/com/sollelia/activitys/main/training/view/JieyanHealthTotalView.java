/*
 * Fills a total-progress card: a ring, a percent label and an avatar. bind is the only entry
 * point. It caches the login flag, picks the avatar image, formats the percent with a precision
 * that depends on its size, and hands the raw value to the ring. The ring's look is fixed once in
 * the constructor. The two listeners then launch the profile, login or training screens based on
 * the cached flag.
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

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.activitys.training.health.TrainingHealthActivity;
import com.sollelia.view.CircleProgressView;

import java.text.DecimalFormat;

public class JieyanHealthTotalView extends RelativeLayout {

    Context context;
    /**
     * Cached by bind and read later by the avatar listener. It stays false until bind runs.
     */
    boolean loggedIn;

    TextView totalText;
    CircleProgressView progressView;
    RoundedImageView avatar;

    public JieyanHealthTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_jieyan_health_total, this);
        totalText = (TextView) findViewById(R.id.txt_total);
        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        avatar = (RoundedImageView) findViewById(R.id.avatar);

        // The inner radius is 24dp and the outer is 28dp, so the ring band is 4dp thick. The
        // ring's own text is hidden because totalText shows the value.
        progressView.setInRadius(AppUtils.dpToPx(context, 24));
        progressView.setOutRadius(AppUtils.dpToPx(context, 28));
        progressView.setHideText(true);
        progressView.setSweepClockwise(false);
        progressView.setProgressColor(ContextCompat.getColor(context, R.color.ts_green));
        progressView.setOutRdColor(ContextCompat.getColor(context, R.color.ts_green_strong));
        avatar.setOnClickListener(myInfoClickListener);
        totalText.setOnClickListener(trainingClickListener);
    }

    /**
     * loginFlag is a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void bind(String avatarID, float progress, Boolean loginFlag) {
        loggedIn = loginFlag;

        String avatarPath = FileUtils.getNonEmptyFilePath(context, 0, avatarID);
        if (!TextUtils.isEmpty(avatarPath))
            avatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        else
            avatar.setImageResource(R.mipmap.account_default);

        String progressValue;
        // Precision goes down as the value grows. Zero or less gives "0". 0.5 gives "0.50" ("0.00"
        // keeps the leading zero). 5.3 gives "5.30" ("#.00"). 42.37 gives "42.4" ("#.0"). Anything
        // at or above 100 gives "100". The check for 100 comes after the check for values below
        // 10, which is safe because the ranges do not overlap. DecimalFormat uses the default
        // locale's symbols and half-even rounding.
        if (progress <= 0) {
            progressValue = "0";
        } else if (progress < 1) {
            progressValue = new DecimalFormat("0.00").format(progress);
        } else if (progress < 10) {
            progressValue = new DecimalFormat("#.00").format(progress);
        } else if (progress >= 100) {
            progressValue = String.valueOf( 100);
        } else
            progressValue = new DecimalFormat("#.0").format(progress);
        String textValue = context.getString(R.string.ts_total_progress) + progressValue + context.getString(R.string.ovulation_per);
        totalText.setText(textValue);
        // The ring gets the unclamped value, so values outside 0–100 reach CircleProgressView as
        // they are, even though the label is clamped.
        progressView.setProgress(progress);
    }

    private OnClickListener myInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(loggedIn) {
                Intent intent = new Intent();
                intent.setClass(context, MyInfoActivity.class);
                context.startActivity(intent);
            }else {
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

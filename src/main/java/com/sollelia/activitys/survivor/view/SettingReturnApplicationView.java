/*
 * A panel with one action button and an application notice. setSubmited switches the button
 * between two looks and labels and records the state. setApplicationRecord shows the notice with a
 * relative time title and a message chosen by channel code. setEnabled passes the enabled state on
 * to the button.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.MediaAsset;

public class SettingReturnApplicationView extends RelativeLayout {
    Context context;
    public Button button;
    private boolean submitted;

    public SettingReturnApplicationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_setting_return_application, this, true);

        button = (Button) findViewById(R.id.button);
    }

    public void hideNotice () {
        findViewById(R.id.include2).setVisibility(GONE);
    }

    /**
     * Null or text shorter than 14 characters is returned unchanged. For today, yesterday and the
     * day before, a label replaces the date part and characters 10–15 (as far as present) are kept.
     * Any other day count keeps up to the first 16 characters.
     */
    private String formatText(Context context, String text) {
        if(TextUtils.isEmpty(text) || text.length() < 14) {
            return text;
        }
        // The day difference is cast to int. For text laid out like yyyy-MM-dd HH:mm:ss,
        // characters 10–15 are a space and HH:mm, so a one-day difference gives the yesterday
        // label followed by " HH:mm".
        int dayType = (int)AppUtils.daysSinceString(text);
        int end = Math.min(16, text.length());
        switch (dayType) {
            case 0: return context.getString(R.string.app_today) +
                    text.substring(10, end);
            case 1: return context.getString(R.string.app_yesterday) +
                    text.substring(10, end);
            case 2: return context.getString(R.string.app_bef_yesterday) +
                    text.substring(10, end);
            default:
                return text.substring(0, end);
        }
    }

    public void setApplicationRecord(MediaAsset record) {
        // Making the notice visible here undoes any earlier hideNotice.
        findViewById(R.id.include2).setVisibility(VISIBLE);

        TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        TextView textViewMessage = (TextView)findViewById(R.id.textViewMessage);

        textViewTitle.setText(formatText(context, record.getUrl()));

        // Channel 1 shows the mail message and 2 the upload message with the file name in
        // parentheses. 9 shows the return message, 0 phone only, and any other code clears the
        // text.
        int type = record.getChannels();
        switch (type) {
            case 1: textViewMessage.setText(R.string.app_apply_mail);
                break;
            case 2:
                textViewMessage.setText(context.getString(R.string.app_upload_photo) + "(" + record.getFileName() +")");
                break;
            case 9:
                textViewMessage.setText(R.string.app_apply_return);
                break;
            case 0:
                textViewMessage.setText(R.string.app_phone_only);
                break;
            default:
                textViewMessage.setText("");
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The public button is switched as well, so disabling the panel also stops taps on the
        // button.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public boolean isSubmited() {
        return submitted;
    }

    /**
     * The flag changes only here and starts false; isSubmited returns the last value passed in.
     */
    public void setSubmited(boolean submited) {
        this.submitted = submited;

        if(submited) {
            button.setBackgroundResource(R.drawable.bg_btn_gray);
            button.setText(R.string.app_cancel_apply);
        } else {
            button.setBackgroundResource(R.drawable.bg_btn_light_common_red);
            button.setText(R.string.app_apply_discount);
        }
    }

    public void setFailSeason(String failSeason) {
        TextView textViewSeason = (TextView)findViewById(R.id.textViewSeason);
        if(TextUtils.isEmpty(failSeason)) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            textViewSeason.setVisibility(INVISIBLE);
        } else {
            textViewSeason.setVisibility(VISIBLE);
            textViewSeason.setText(context.getString(R.string.app_season_fail_title) + failSeason);
        }
    }
}

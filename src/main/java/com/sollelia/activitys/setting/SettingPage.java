/*
 * Main settings screen: a list of cells whose clicks open other settings screens, plus two
 * checkboxes that change upload settings at once. A single onClick serves every cell and switches
 * on the view id to pick the target activity; onCreate registers that listener on each cell. The
 * privacy and notification screens save only when their action button is pressed, but these two
 * upload toggles write each change to app.getSettings() as it happens.
 */
package com.sollelia.activitys.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.view.SKTextCheckboxCell2;

public class SettingPage extends baseActivityWithTitlebar implements View.OnClickListener{

    @Override
    public void onClick(View v){
        // Each case builds a fresh explicit intent; ids with no case fall to default and do
        // nothing.
        Intent i;
        switch(v.getId()){
            case R.id.setting_myinfo_cell:
                // A user with no contact on the measurement object is sent to the login page
                // instead, with the gotomyinfo extra set to true for that page to read.
                if (AppUtils.hasAnyContact(app.getMeasurement())){
                    i = new Intent();
                    i.setClass(this, MyInfoActivity.class);
                    startActivity(i);
                }else{
                    i = new Intent();
                    i.putExtra("gotomyinfo", true);
                    i.setClass(this, LoginPage.class);
                    startActivity(i);
                }
                break;
            case R.id.setting_privacy_cell:
                i = new Intent();
                i.setClass(this, PrivacyActivity.class);
                startActivity(i);
                break;
            case R.id.setting_notification_cell:
                i = new Intent();
                i.setClass(this, NotificationActivity.class);
                startActivity(i);
                break;
            case R.id.setting_clear_cache_cell:
                i = new Intent();
                i.setClass(this, ClearCachePage.class);
                startActivity(i);
                break;
            // Opens the in-app browser screen on a fixed help page, passing the address in the url
            // extra and toolbarhidden set to true.
            case R.id.setting_help_cell:
                i = new Intent();
                i.putExtra("url", "http://app.example/chs/help.htm");
                i.putExtra("toolbarhidden", true);
                i.setClass(this, MyChrome.class);
                startActivity(i);
                break;
            case R.id.setting_about_cell:
                i = new Intent();
                i.setClass(this, AboutPage.class);
                startActivity(i);
                break;
            case R.id.setting_period_cell:
                i = new Intent();
                i.setClass(this, FirstSelectedPositionActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page_layout);
        toolbar.setTitle(R.string.setting);

        // Each cell id registered here also needs a case in onClick, or taps on it are ignored.
        findViewById(R.id.setting_myinfo_cell).setOnClickListener(this);
        findViewById(R.id.setting_privacy_cell).setOnClickListener(this);
        findViewById(R.id.setting_notification_cell).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache_cell).setOnClickListener(this);
        findViewById(R.id.setting_help_cell).setOnClickListener(this);
        findViewById(R.id.setting_about_cell).setOnClickListener(this);
        findViewById(R.id.setting_period_cell).setOnClickListener(this);

        // Reused for both upload cells; each listener writes only its own setting, so the reuse
        // does not mix them up.
        SKTextCheckboxCell2 dataMonitor;

        dataMonitor = (SKTextCheckboxCell2) findViewById(R.id.setting_back_data_upload_cell);
        // The initial state is set before the listener is attached, so loading the stored value
        // cannot write it back.
        dataMonitor.setChecked(app.getSettings().isBackgroundUploadEnabled());
        dataMonitor.setOnCheckedChangeListener(new SKTextCheckboxCell2.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SKTextCheckboxCell2 cell, boolean isChecked) {
                app.getSettings().setBackgroundUploadEnabled(isChecked);
            }
        });

        dataMonitor = (SKTextCheckboxCell2) findViewById(R.id.setting_realtime_data_upload_cell);
        dataMonitor.setChecked(app.getSettings().isRealtimeUploadEnabled());
        dataMonitor.setOnCheckedChangeListener(new SKTextCheckboxCell2.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SKTextCheckboxCell2 cell, boolean isChecked) {
                app.getSettings().setRealtimeUploadEnabled(isChecked);
            }
        });
    }

    /**
     * Only calls through to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}

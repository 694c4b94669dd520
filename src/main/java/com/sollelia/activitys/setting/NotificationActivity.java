/*
 * Edits five on/off notification preferences, shown as checkbox cells that onCreate loads from
 * app.getSettings(). Pressing the action button copies the cells into the five boolean fields. If
 * nothing differs from the stored settings the screen just closes; otherwise the values go to the
 * server on a worker thread. The worker reports back through handler, and handleMessage writes the
 * fields to the settings only on success, so a failed request leaves the stored settings unchanged
 * and the user can try again.
 */
package com.sollelia.activitys.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextCheckboxCell2;

import app.user.NotifySettingsRequest;

public class NotificationActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

    SKTextCheckboxCell2 notifyCell;
    SKTextCheckboxCell2 soundCell;
    SKTextCheckboxCell2 vibrateCell;
    SKTextCheckboxCell2 lockScreenCell;
    SKTextCheckboxCell2 badgeCell;

    /**
     * Snapshot of the cell states taken on click; the worker thread sends these values and
     * handleMessage stores them, so both see the same values.
     */
    boolean notifyEnabled;
    boolean soundEnabled;
    boolean vibrateEnabled;
    boolean lockScreenEnabled;
    boolean badgeEnabled;

    /**
     * Message codes the worker posts to handler; handleMessage compares msg.what against them.
     */
    int successWhat = 0;
    int failureWhat = 1;

    Handler handler;

    /**
     * Runs on the thread that built handler in onCreate, so it can touch the UI. The progress
     * indicator is dismissed for every message. Success saves the snapshot and returns RESULT_OK.
     * Failure shows a toast and re-enables the button only while the activity is not paused.
     */
    @Override
    public boolean handleMessage(Message msg) {
        dismissProgress();
        if (msg.what == successWhat){
            app.getSettings().setCompress(notifyEnabled);
            app.getSettings().setFollowLinks(soundEnabled);
            app.getSettings().setRecursive(vibrateEnabled);
            app.getSettings().setVerifyChecksum(lockScreenEnabled);
            app.getSettings().setOverwrite(badgeEnabled);
            setResult(RESULT_OK);
            finish();
        }else{
            if (msg.what == failureWhat && !paused){
                Toast.makeText(getApplicationContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                actionButton.setEnabled(true);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v){
        if (v.getId() == actionButton.getId()){
            notifyEnabled = notifyCell.isChecked();
            soundEnabled = soundCell.isChecked();
            vibrateEnabled = vibrateCell.isChecked();
            lockScreenEnabled = lockScreenCell.isChecked();
            badgeEnabled = badgeCell.isChecked();

            // nothing changed, no need to save
            if (app.getSettings().getCompress() == notifyEnabled
                && app.getSettings().getFollowLinks() == soundEnabled
                && app.getSettings().getRecursive() == vibrateEnabled
                && app.getSettings().getVerifyChecksum() == lockScreenEnabled
                && app.getSettings().getOverwrite() == badgeEnabled) {
                finish();
                return;
            }

            // Disabling the button stops a second tap from starting another request while one is
            // running; it is enabled again only on failure.
            actionButton.setEnabled(false);
            showLoading();

            Thread th = new Thread(){
                @Override
                public void run(){
                    NotifySettingsRequest update = new NotifySettingsRequest();
                    // A return of 0 counts as success; any other value is treated as failure.
                    if (update.updateNotify(notifyEnabled, soundEnabled, vibrateEnabled, lockScreenEnabled, badgeEnabled, "", "") == 0){
                        handler.sendEmptyMessage(successWhat);
                    }else{
                        handler.sendEmptyMessage(failureWhat);
                    }
                }
            };
            th.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);

        toolbar.setTitle(R.string.notification);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        notifyCell = (SKTextCheckboxCell2) findViewById(R.id.notification_allow);
        soundCell = (SKTextCheckboxCell2) findViewById(R.id.notification_sound);
        vibrateCell = (SKTextCheckboxCell2) findViewById(R.id.notification_vibrate);
        lockScreenCell = (SKTextCheckboxCell2) findViewById(R.id.notification_lockscreen);
        badgeCell = (SKTextCheckboxCell2) findViewById(R.id.notification_badge);

        notifyCell.setChecked(app.getSettings().getCompress());
        soundCell.setChecked(app.getSettings().getFollowLinks());
        vibrateCell.setChecked(app.getSettings().getRecursive());
        lockScreenCell.setChecked(app.getSettings().getVerifyChecksum());
        badgeCell.setChecked(app.getSettings().getOverwrite());

        // Created on the main thread, so handleMessage is delivered there; it must exist before
        // any click can start the worker.
        handler = new Handler(this);
    }
}

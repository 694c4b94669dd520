/*
 * Asks the user to confirm account unregistration, then runs
 * UnregisterApplication.addUnregisterApplication on an AsyncTask. Result 0 or 2 counts as success:
 * a matching toast is shown, stored data is reset to a default user and saved, and 500 ms later
 * MainActivity is started with the "exit" extra set to true. Any other result only shows an error
 * toast. A progress indicator is shown before the task and dismissed in onPostExecute on every
 * path.
 */
package com.sollelia.activitys.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import util.PreferenceStore;

import com.sollelia.R;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import app.user.UnregisterApplication;

public class UnregisterApplicationActivity extends baseActivityWithTitlebar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_unregister);
        toolbar.setTitle(R.string.unregister_title);
        findViewById(R.id.unregisterCell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UnregisterApplicationActivity.this);
                builder.setMessage(R.string.unregister_message_title);
                builder.setTitle(R.string.dialog_title_logout_user);
                builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The loading indicator starts before the task, and onPostExecute removes
                        // it once a result comes back.
                        showLoading();
                        new UnregisterTask().execute();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * An inner (non-static) class, so onPostExecute can reach the activity's context, app and
     * progress methods.
     */
    class UnregisterTask extends AsyncTask<Void, Void, Integer> {
        protected Integer doInBackground(Void... params) {
            UnregisterApplication unregisterApplication = new UnregisterApplication();
            return unregisterApplication.addUnregisterApplication();
        }
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Results 0 and 2 both lead to the reset; they differ only in which confirmation toast
            // is shown.
            if (result != 0 && result != 2)
                Toast.makeText(getApplicationContext(), R.string.unregister_error, Toast.LENGTH_SHORT).show();
            else {
                if (result == 0)
                    Toast.makeText(getApplicationContext(), R.string.unregister_confirm, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), R.string.unregister_confirm2, Toast.LENGTH_SHORT).show();
                // Runs the same reset-then-save sequence as logout in RegisterInfoActivity, so the
                // persisted user is the default one.
                PreferenceStore.resetAllData(context, app.getMeasurement());
                app.setUser(PreferenceStore.createDefaultUser(context));
                PreferenceStore.saveUser(context, app.getMeasurement());
                PreferenceStore.saveSettings(context, app.getSettings());
                // exit app
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(UnregisterApplicationActivity.this, MainActivity.class);
                        intent.putExtra("exit", true);
                        startActivity(intent);
                    }
                }, 500);
            }
            // Reached on both the error and success paths, so the progress never stays on screen.
            dismissProgress();
        }
    }
}

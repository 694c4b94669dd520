/*
 * Changes the account password. The two fields must be non-empty and equal; then a worker thread
 * calls updateRegisterInfo with item 0, the current subject and AppUtils.md5Hex of the new
 * password. The returned error code is turned into a message that handleMessage acts on in the UI
 * thread: it re-enables the submit button, dismisses the progress and toasts the outcome. The
 * screen closes on success.
 */
package com.sollelia.activitys.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import app.user.RegisterInfoUpdateRequest;

public class UpdatePasswordActivity  extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {
    EditText confirmPassword;
    EditText newPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        confirmPassword = (EditText)findViewById(R.id.confirmPassword);
        newPassword = (EditText)findViewById(R.id.newPassword);
        toolbar.setTitle(R.string.account_password_settings);
        // The title bar's action button acts as the submit button, so it is made visible and
        // routed to onClick.
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        // Created on the main thread, so messages from the worker are handled on the UI thread.
        handler = new Handler(this);
        newPassword.requestFocus();

    }
    /**
     * Error code 0 maps to MSG_SUCCESS, 4 to MSG_CONFLICT, and any other code to MSG_FAILURE.
     */
    final int MSG_SUCCESS = 0;
    final int MSG_FAILURE = 1;
    final int MSG_CONFLICT = 2;
    Handler handler;
    @Override
    public boolean handleMessage(Message message) {
        // Re-enables the button that onClick disabled, whatever the result was.
        actionButton.setEnabled(true);
        dismissProgress();
        if (message.what == MSG_SUCCESS)
        {
            Toast.makeText(getApplicationContext(), R.string.save_password_confirmation, Toast.LENGTH_SHORT).show();
            finish();
        }
        else if (message.what == MSG_CONFLICT) {
            if (!paused)
                Toast.makeText(getApplicationContext(), R.string.name_conflict_error, Toast.LENGTH_SHORT).show();
        }
        else if (message.what == MSG_FAILURE) {
            if (!paused)
                Toast.makeText(getApplicationContext(), R.string.prefernce_save_error, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == actionButton.getId()) {
            // Both fields must be filled and must match exactly, or a toast is shown and no
            // request is sent.
            if (confirmPassword.getText().toString().length() == 0 ||
                    newPassword.getText().toString().length() == 0 ) {
                Toast.makeText(getApplicationContext(), R.string.account_password_empty, Toast.LENGTH_SHORT).show();
            } else if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                Toast.makeText(getApplicationContext(), R.string.account_password_confirm, Toast.LENGTH_SHORT).show();
            } else {
                // Disabling the button stops a second submission while a request is still running.
                actionButton.setEnabled(false);
                showLoading();
                Thread thread = new Thread(){
                    public void run()
                    {
                        RegisterInfoUpdateRequest request = new RegisterInfoUpdateRequest();
                        // Item 0 means no contact item. The subject is sent as the code, and the
                        // MD5 hex of the new password as the info.
                        int errcode = request.updateRegisterInfo(app.getMeasurement().getSequence(), 0, app.getMeasurement().getSubject(), AppUtils.md5Hex(newPassword.getText().toString()));
                        if (errcode == 0)
                        {
                            handler.sendEmptyMessage(MSG_SUCCESS);
                        }
                        else if (errcode == 4)
                        {
                            handler.sendEmptyMessage(MSG_CONFLICT);
                        }
                        else
                        {
                            handler.sendEmptyMessage(MSG_FAILURE);
                        }
                    }
                };
                thread.start();
            }
        }
    }
}

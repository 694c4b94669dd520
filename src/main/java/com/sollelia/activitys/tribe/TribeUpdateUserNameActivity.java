/*
 * Lets the user set their display name within a tribe. onCreate fills the field with the tribe's
 * flag, or with the current user's name when there is no tribe or the flag is empty, and shows the
 * save button only when a tribe exists. The save listener compares the untrimmed input with the
 * flag and closes without a request when nothing changed. Otherwise it runs a background update,
 * and on success returns the new name to the caller under "newusername" with RESULT_OK.
 */
package com.sollelia.activitys.tribe;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;

import app.net.tribe.UpdateTribeUserNameRequest;

public class TribeUpdateUserNameActivity extends baseTribeActivity {

    EditText userNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_tribe_update_user_name);
        initTitleBar();

        this.userNameEdit=(EditText)findViewById(R.id.tribe_username_edit);
        toolbar.setTitle(R.string.tribe_mine_info_edit_nick_name_btn_text);
        actionButton.setText(R.string.txt_save);
        actionButton.setOnClickListener(saveClickListener);

        if (tribe==null) {
            userNameEdit.setText(app.getCurrentUser().getName());
        } else {
            // An empty flag means no tribe-specific name has been set, so the account name is
            // shown as the default.
            if (TextUtils.isEmpty(tribe.getFlag())) {
                userNameEdit.setText(app.getCurrentUser().getName());
            } else {
                userNameEdit.setText(tribe.getFlag());
            }
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener saveClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String newUserName=userNameEdit.getText().toString();
            // The input is not trimmed. An empty flag with an empty field closes, and so does a
            // field equal to the flag; an empty flag with the prefilled account name left in place
            // still sends a request.
            if ((TextUtils.isEmpty(tribe.getFlag()) && newUserName.length()==0) ||
                    tribe.getFlag().equals(newUserName)) {
                finish();
                return;
            }
            showLoading();
            actionButton.setEnabled(false);
            // A local class, so that it can capture the final newUserName for both the request and
            // the result intent.
            class UpdateUserNameTask extends AsyncTask<Void, Void, Integer> {
                protected Integer doInBackground(Void... voids) {
                    return new UpdateTribeUserNameRequest().updateUserName(tribe.getId(),
                            newUserName);
                }

                protected void onPostExecute(Integer result) {
                    dismissProgress();
                    // Only code 0 returns a result. Code 4 shows the duplicate-name message, and
                    // every failure re-enables the button so the user can retry.
                    if (result==0) {
                        Intent intent=new Intent();
                        intent.putExtra("newusername",newUserName);
                        TribeUpdateUserNameActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    } else if (result == 4) {
                        actionButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), R.string.tribe_mine_info_duplicate_username,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        actionButton.setEnabled(true);
                        // The generic failure toast is skipped while the inherited paused flag is
                        // set.
                        if (!paused) {
                            Toast.makeText(getApplicationContext(), R.string.change_username_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onPostExecute(result);
                }
            }
            new UpdateUserNameTask().execute();
        }
    };
}

/*
 * Lets the user set or clear a local name for the user given by the userid extra. The input starts
 * with the saved name if there is one, otherwise empty with the passed username as its hint.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;

import app.db.RemarkUserDao;
import app.user.RemarkUpdateRequest;

public class UpdateRemarkUserActivity extends baseTribeActivity {

    EditText remarkInput;
    int userId;
    String originalRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_editname);

        initTitleBar();
        toolbar.setTitle(R.string.title_edit_rename);
        actionButton.setText(R.string.text_yes);
        actionButton.setOnClickListener(saveListener);
        actionButton.setVisibility(View.VISIBLE);

        remarkInput = (EditText)findViewById(R.id.et_input_name);
        remarkInput.setHint(getIntent().getStringExtra("username"));
        userId = getIntent().getIntExtra("userid",0);

        RemarkUserDao dao = new RemarkUserDao(context);
        originalRemark = dao.findUserName(userId);
        if (!TextUtils.isEmpty(originalRemark)) {
            remarkInput.setText(originalRemark);
        } else {
            remarkInput.setText("");
        }
    }

    /**
     * Saves only when the text differs from the stored name and at least one of the two is
     * non-empty. A stored null with empty input just closes, while a stored abc with empty input
     * saves an empty name. RemarkUserDao is written first and the server update runs on a
     * background thread; the text is then returned as remarkusername with RESULT_OK.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View view) {
            String remark = remarkInput.getText().toString();
            if ((!TextUtils.isEmpty(remark) || !TextUtils.isEmpty(originalRemark))
                    && !remark.equals(originalRemark)) {
                RemarkUserDao dao = new RemarkUserDao(context);
                dao.saveUser(userId, remark);
                Thread updateRemarkThread = new Thread(){
                    @Override
                    public void run() {
                        RemarkUpdateRequest request = new RemarkUpdateRequest();
                        request.updateRemark(userId, remarkInput.getText().toString());
                    }
                };
                updateRemarkThread.start();
                Intent intent = new Intent();
                intent.putExtra("remarkusername", remarkInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With no change, the activity finishes without setting a result.
                finish();
            }
        }
    };
}

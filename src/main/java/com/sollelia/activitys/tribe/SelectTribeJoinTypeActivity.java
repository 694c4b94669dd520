/*
 * Lets the user pick one of three tribe join types and returns it with a password. Clicking the
 * first or third radio finishes right away with type 0 or 2 and an empty password. Clicking the
 * password radio opens an input dialog, and only a non-empty entry finishes, with type 1 and that
 * text. A checked-change listener keeps at most one radio checked. onCreate pre-checks the radio
 * matching the incoming "jointype" extra before any listener is attached.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import app.tribe.TribeTypeLabels;

public class SelectTribeJoinTypeActivity extends baseActivityWithTitlebar {
    RadioButton joinOpenRadio;
    RadioButton joinPasswordRadio;
    RadioButton joinApprovalRadio;

    /**
     * Reacts only when a button becomes checked, clearing the other two. The unchecks it triggers
     * arrive with isChecked false and are ignored, so it does not recurse.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView != joinOpenRadio)
                    joinOpenRadio.setChecked(false);
                if (buttonView != joinPasswordRadio)
                    joinPasswordRadio.setChecked(false);
                if (buttonView != joinApprovalRadio)
                    joinApprovalRadio.setChecked(false);
            }
        }
    };

    /**
     * Every result carries both extras. Types other than 1 send an empty password.
     */
    private void finishWithJoinType(int jointype, String password) {
        Intent data = new Intent();
        data.putExtra("jointype", jointype);
        data.putExtra("password", password);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == joinPasswordRadio) {
                new MaterialDialog.Builder(SelectTribeJoinTypeActivity.this)
                        .title(R.string.tribe_create_password)
                        .inputType(1)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // An empty entry unchecks the password radio and keeps the screen
                                // open. Any other text finishes with type 1 and that text.
                                if (TextUtils.isEmpty(input.toString())) {
                                    joinPasswordRadio.setChecked(false);
                                } else
                                    finishWithJoinType(1, input.toString());
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs however the dialog closes, so the password radio never
                                // stays checked after the dialog, even if it was pre-selected.
                                joinPasswordRadio.setChecked(false);
                            }
                        })
                        .show();
            } else if (v == joinOpenRadio) {
                finishWithJoinType(0, "");
            } else if (v == joinApprovalRadio) {
                finishWithJoinType(2, "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tribe_join_type);

        joinOpenRadio = (RadioButton)findViewById(R.id.select_tribe_widget_select_open);
        joinPasswordRadio = (RadioButton)findViewById(R.id.select_tribe_widget_join_password);
        joinApprovalRadio = (RadioButton)findViewById(R.id.select_tribe_widget_join_approval);

        // Defaults to -1 when the caller has no choice yet, leaving all three radios unchecked.
        int joinType = getIntent().getIntExtra("jointype", -1);
        switch (joinType) {
            case 0:
                joinOpenRadio.setChecked(true);
                break;
            case 1:
                joinPasswordRadio.setChecked(true);
                break;
            case 2:
                joinApprovalRadio.setChecked(true);
                break;
            default:
                break;
        }

        TextView openTypeTitle = (TextView)findViewById(R.id.tribe_join_open_type_title);
        TextView passwordTypeTitle = (TextView)findViewById(R.id.tribe_join_password_type_title);
        TextView approvalTypeTitle = (TextView)findViewById(R.id.tribe_join_approval_type_title);

        // Labels use the same indices 0 to 2 that finishWithJoinType returns.
        openTypeTitle.setText(TribeTypeLabels.getJoinTypeName(context, 0));
        passwordTypeTitle.setText(TribeTypeLabels.getJoinTypeName(context, 1));
        approvalTypeTitle.setText(TribeTypeLabels.getJoinTypeName(context, 2));

        toolbar.setTitle(R.string.add_tribe_select_join_options);

        // Attached after the pre-check above, so setting the initial selection does not run the
        // exclusion logic.
        joinOpenRadio.setOnCheckedChangeListener(checkedChangeListener);
        joinPasswordRadio.setOnCheckedChangeListener(checkedChangeListener);
        joinApprovalRadio.setOnCheckedChangeListener(checkedChangeListener);

        joinOpenRadio.setOnClickListener(clickListener);
        joinPasswordRadio.setOnClickListener(clickListener);
        joinApprovalRadio.setOnClickListener(clickListener);
    }
}

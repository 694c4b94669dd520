/*
 * Lets the user pick one of four tribe exit types and hands the choice back to the caller.
 * onCreate labels the four checkbox cells and pre-checks the one matching the incoming "exittype"
 * extra. A click on any cell unchecks the others, maps the clicked cell to an index from 0 to 3,
 * and finishes with RESULT_OK and that index under "exittype".
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextCheckboxCell2;

import app.tribe.TribeTypeLabels;

public class SelectTribeExitTypeActivity extends baseActivityWithTitlebar {
    SKTextCheckboxCell2 exitOptionCell0;
    SKTextCheckboxCell2 exitOptionCell1;
    SKTextCheckboxCell2 exitOptionCell2;
    SKTextCheckboxCell2 exitOptionCell3;

    /**
     * A single listener shared by all four cells. Cells are told apart by view id, so the four ids
     * in the layout must differ.
     */
    View.OnClickListener exitTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears every checked cell other than the one clicked, leaving at most the clicked
            // cell selected.
            if (v.getId() != exitOptionCell0.getId() && exitOptionCell0.isChecked()) {
                exitOptionCell0.setChecked(false);
            }

            if (v.getId() != exitOptionCell1.getId() && exitOptionCell1.isChecked()) {
                exitOptionCell1.setChecked(false);
            }

            if (v.getId() != exitOptionCell2.getId() && exitOptionCell2.isChecked()) {
                exitOptionCell2.setChecked(false);
            }

            if (v.getId() != exitOptionCell3.getId() && exitOptionCell3.isChecked()) {
                exitOptionCell3.setChecked(false);
            }

            // Stays -1 only for a view that is none of the four cells.
            int exittype = -1;
            if (v.getId() == exitOptionCell0.getId())
                exittype = 0;
            else if (v.getId() == exitOptionCell1.getId())
                exittype = 1;
            else if (v.getId() == exitOptionCell2.getId())
                exittype = 2;
            else if (v.getId() == exitOptionCell3.getId())
                exittype = 3;

            Intent intent = new Intent();
            intent.putExtra("exittype", exittype);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tribe_exit_type);
        exitOptionCell0 = (SKTextCheckboxCell2)findViewById(R.id.select_tribe_exit_type_allow);
        exitOptionCell1 = (SKTextCheckboxCell2)findViewById(R.id.select_tribe_exit_type_approve_required);
        exitOptionCell2 = (SKTextCheckboxCell2)findViewById(R.id.select_tribe_exit_type_reject_all);
        exitOptionCell3 = (SKTextCheckboxCell2)findViewById(R.id.select_tribe_exit_type_examined_pass);

        exitOptionCell0.setOnClickListener(exitTypeClickListener);
        exitOptionCell1.setOnClickListener(exitTypeClickListener);
        exitOptionCell2.setOnClickListener(exitTypeClickListener);
        exitOptionCell3.setOnClickListener(exitTypeClickListener);

        // Defaults to -1 when the caller sends no current choice, which matches no case and leaves
        // every cell unchecked.
        int exitType = getIntent().getIntExtra("exittype", -1);
        switch (exitType) {
            case 0:
                exitOptionCell0.setChecked(true);
                break;
            case 1:
                exitOptionCell1.setChecked(true);
                break;
            case 2:
                exitOptionCell2.setChecked(true);
                break;
            case 3:
                exitOptionCell3.setChecked(true);
                break;
            default:
                break;
        }

        // Labels come from TribeTypeLabels using the same indices 0 to 3 that the click handler
        // returns. Cell order, labels and result values must therefore stay aligned.
        exitOptionCell0.titleText.setText(TribeTypeLabels.getExitTypeName(context, 0, false));
        exitOptionCell1.titleText.setText(TribeTypeLabels.getExitTypeName(context, 1, false));
        exitOptionCell2.titleText.setText(TribeTypeLabels.getExitTypeName(context, 2, false));
        exitOptionCell3.titleText.setText(TribeTypeLabels.getExitTypeName(context, 3, false));

        toolbar.setTitle(R.string.add_tribe_select_cancel_tribe_options);
    }
}

/*
 * Lets the user choose four list colours and stores them in the app settings when the save action
 * is tapped. Each ListColorCellView is bound with a label, a background colour, the value
 * currently stored in settings and two display strings. On save, the handler copies each cell's
 * selected colour into its settings field (setPort, setMaxRetries, setAttributes, setChunkSize)
 * and closes the screen.
 */
package com.sollelia.activitys.survivor;

import android.os.Bundle;
import android.view.View;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.ListColorCellView;

public class SurvivorListColorActivity extends baseActivityWithTitlebar {

	private ListColorCellView colorCell1;
	private ListColorCellView colorCell2;
	private ListColorCellView colorCell3;
	private ListColorCellView colorCell4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survivor_list_color);

		toolbar.setTitle(getString(R.string.sk_activity_list_color_title));
		actionButton.setText(R.string.sk_survi_save);
		actionButton.setVisibility(View.VISIBLE);

		// The click handler reads the cell fields, which are assigned further down; a click can
		// only arrive after onCreate has returned, so they are set by then.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				app.getSettings().setPort(colorCell1.getSelectedColor());
				app.getSettings().setMaxRetries(colorCell2.getSelectedColor());
				app.getSettings().setAttributes(colorCell3.getSelectedColor());
				app.getSettings().setChunkSize(colorCell4.getSelectedColor());

				finish();
			}
		});

		colorCell1 = (ListColorCellView) findViewById(R.id.colorCell1);
		colorCell2 = (ListColorCellView) findViewById(R.id.colorCell2);
		colorCell3 = (ListColorCellView) findViewById(R.id.colorCell3);
		colorCell4 = (ListColorCellView) findViewById(R.id.colorCell4);

		// Cells 1 and 2 use the common background with "30" and "10%". Cells 3 and 4 use the row
		// background with "15" and the weight name string.
		colorCell1.bind(R.string.sk_app_list_color_background, R.color.sk_common_background, app.getSettings().getPort(), "30", "10%");
		colorCell2.bind(R.string.sk_app_list_color_index, R.color.sk_common_background, app.getSettings().getMaxRetries(), "30", "10%");
		colorCell3.bind(R.string.sk_app_list_color_2nd_row, R.color.sk_row_background, app.getSettings().getAttributes(), "15", getString(R.string.sk_survi_weight_name));
		colorCell4.bind(R.string.sk_app_list_color_1st_row, R.color.sk_row_background, app.getSettings().getChunkSize(), "15", getString(R.string.sk_survi_weight_name));
	}
}

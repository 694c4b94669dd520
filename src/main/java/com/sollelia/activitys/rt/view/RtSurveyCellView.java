/*
 * Shows one catalog entry's identifier and opens SurveyQuestionActivity when its reply button is
 * tapped. bind() stores the list position, and the click listener wired in the constructor reads
 * that field at click time. A reused cell therefore always sends the position from its latest
 * bind.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.activitys.survey.SurveyQuestionActivity;
import com.sollelia.model.CatalogEntry;

/**
 * A list item that opens the survey question screen.
 */
public class RtSurveyCellView extends RelativeLayout {
	Activity activity;
	int position;

	public RtSurveyCellView(Activity a) {
		super(a);

		this.activity = a;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131493068, this);

		findViewById(R.id.reply_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The list position, not a value from the entry, is sent as the group id;
						// the result returns with request code 2.
						intent.putExtra(
								SurveyQuestionActivity.EXTRA_GROUP_ID,
								position);
						intent.setClass(activity, SurveyQuestionActivity.class);
						activity.startActivityForResult(intent, 2);
					}
				});
	}

	public void bind(CatalogEntry sg, int position) {
		this.position = position;

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(sg.getIdentifier());
	}

}

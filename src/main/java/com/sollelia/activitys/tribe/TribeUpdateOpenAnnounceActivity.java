/*
 * Lets a user edit the tribe's open announcement and saves it on the server. onCreate fills the
 * input from the tribe's motto and shows the action button only for rank 1 or 2. Pressing the
 * button masks blocked words and starts AnnounceTask. On status 0, the masked text goes back to
 * the caller under "openannounce", which TribeMoreActivity reads for requestUpdateAnnounce.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.net.tribe.UpdateTribeOpenAnnounceRequest;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;

public class TribeUpdateOpenAnnounceActivity extends baseTribeActivity{

	EditText announceInput;
	/**
	 * The masked text is set in the click handler before the task starts, and both doInBackground
	 * and onPostExecute read it.
	 */
	String newAnnounce;
	
	private class AnnounceTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... data) {
			UpdateTribeOpenAnnounceRequest otr = new UpdateTribeOpenAnnounceRequest();
			return otr.updateOpenAnnounce(tribe.getId(), newAnnounce);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgress();
			// On any non-zero status the button is re-enabled. Statuses 3, 4 and 5 each get their
			// own toast, and any other value shows the network error toast.
			if (result == 0) {
				Toast.makeText(getApplicationContext(), R.string.toast_msg_change_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("openannounce", newAnnounce);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				actionButton.setEnabled(true);
				if (result == 3) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_access_error, Toast.LENGTH_SHORT).show();
				} else if (result == 4) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_tribe_forbidden, Toast.LENGTH_SHORT).show();
				} else if (result == 5) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_contain_blocked_words, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		super.setNavigationBarColorStyle(4);
		setContentView(R.layout.set_tribe_announce);
		toolbar.setTitle(R.string.set_tribe_announce_title);
		announceInput = (EditText)findViewById(R.id.tribe_announce_input);
		if (tribe != null) {
			announceInput.setText(tribe.getMotto());
			if (tribe.getRank() == 2 || tribe.getRank() == 1) {
				actionButton.setVisibility(View.VISIBLE);
			}
		}
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Masking runs before the task starts, so the server and the returned result get
				// the same text.
				newAnnounce = AppUtils.maskBlockedWords(context, announceInput.getText().toString());
				showLoading();
				actionButton.setEnabled(false);
				new AnnounceTask().execute();
			}
		});
	}
}

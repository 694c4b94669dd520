/*
 * Edits a tribe's join type, join password and exit type, and saves them in one server request.
 * onCreate seeds joinType and exitType from the tribe's population and land values. Each cell
 * opens a picker, and onActivityResult stores the chosen value and shows it as a label. The action
 * button is shown only for rank 2; it closes without saving, asks for a password, or runs
 * SettingTask. SettingTask returns the new values under the keys that TribeMoreActivity reads for
 * requestUpdateSetting.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.net.tribe.UpdateTribeSettingRequest;

import app.tribe.TribeTypeLabels;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.view.SKTextChevronCell2;

public class TribeUpdateSettingActivity extends baseTribeActivity implements View.OnClickListener{
	SKTextChevronCell2 joinTypeCell, exitTypeCell;
	
	/**
	 * Pending choices: they start as the tribe's current values and become -1 if a picker replies
	 * without the extra.
	 */
	int joinType, exitType;
	/**
	 * Holds the plain password from the join type picker; it is hashed only when the request is
	 * built.
	 */
	String password;
	final int requestJoinType = 4;
	final int requestExitType = 5;
	
	private class SettingTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... data) {
			UpdateTribeSettingRequest str = new UpdateTribeSettingRequest();
			// An empty or null password is sent as an empty string, otherwise as its MD5 hex
			// digest; the join price is always sent as 0.
			String enPass = TextUtils.isEmpty(password) ? "" : AppUtils.md5Hex(password);
			return str.updateSetting(tribe.getId(), joinType, enPass, 0.0F, exitType);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result == 0) {
				Toast.makeText(getApplicationContext(), R.string.toast_msg_change_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("jointype", joinType);
				// joinprice is returned as 0 to match the value sent to the server.
				intent.putExtra("joinprice", 0.0F);
				intent.putExtra("exittype", exitType);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				actionButton.setEnabled(true);
				if (result == 3) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_access_error, Toast.LENGTH_SHORT).show();
				} else if (result == 4) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_tribe_forbidden, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Only RESULT_OK replies change the pending values; the server is not contacted until the
	 * action button is pressed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case requestJoinType:
				joinType = data.getIntExtra("jointype", -1);
				password = data.getStringExtra("password");
				joinTypeCell.subtitleText.setText(TribeTypeLabels.getJoinTypeName(context, joinType));
				break;
			case requestExitType:
				exitType = data.getIntExtra("exittype", -1);
				exitTypeCell.subtitleText.setText(TribeTypeLabels.getExitTypeName(context, exitType, true));
				break;
			}
		}
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.tribe_skcell_join_type) {
			Intent intent = new Intent();
			// A current choice is passed to its picker only when it is above 0, so a value of 0 or
			// -1 opens the picker with no preselection.
			if (joinType > 0) {
				intent.putExtra("jointype", joinType);
				intent.putExtra("password", password);
			}
			intent.setClass(this, SelectTribeJoinTypeActivity.class);
			startActivityForResult(intent, requestJoinType);
		} else if (view.getId() == R.id.tribe_skcell_exit_type) {
			Intent intent = new Intent();
			if (exitType > 0) {
				intent.putExtra("exittype", exitType);
			}
			intent.setClass(this, SelectTribeExitTypeActivity.class);
			startActivityForResult(intent, requestExitType);
		} else if (view.getId() == actionButton.getId()) {
			// Only join type 1 uses a password
			if (joinType != 1 && !TextUtils.isEmpty(password)) {
				password = "";
			}
			// With nothing changed and no password, the screen closes without a request. For
			// example, a tribe with population 2 and land 1 whose user picks 2 and 1 again just
			// finishes.
			if (tribe.getPopulation() == joinType && tribe.getLand() == exitType && TextUtils.isEmpty(password)) {
				finish();
			} else if (joinType == 1 && TextUtils.isEmpty(password)) {
				Toast.makeText(getApplicationContext(), R.string.toast_msg_tribe_password_input, Toast.LENGTH_SHORT).show();
			} else {
				showLoading();
				actionButton.setEnabled(false);
				new SettingTask().execute();
			}
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_tribe);
		toolbar.setTitle(R.string.set_tribe_title);
		// Hidden by default; only rank 2 shows it again below.
		actionButton.setVisibility(View.GONE);
		actionButton.setOnClickListener(this);
		joinTypeCell = (SKTextChevronCell2)findViewById(R.id.tribe_skcell_join_type);
		exitTypeCell = (SKTextChevronCell2)findViewById(R.id.tribe_skcell_exit_type);
		joinTypeCell.setOnClickListener(this);
		exitTypeCell.setOnClickListener(this);
		if (tribe != null) {
			joinType = tribe.getPopulation();
			exitType = tribe.getLand();
			joinTypeCell.subtitleText.setText(TribeTypeLabels.getJoinTypeName(context, joinType));
			exitTypeCell.subtitleText.setText(TribeTypeLabels.getExitTypeName(context, exitType, true));
			if (tribe.getRank() == 2) {
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setOnClickListener(this);
			}
		}
	}
}

/*
 * Shows a management menu for the current tribe: its cells open other tribe screens, and two
 * buttons quit or dissolve the tribe. onCreate binds every cell to onClick and fills the subtitles
 * from the tribe object. onClick launches the sub-screens; three of them are opened for a result,
 * which onActivityResult copies into the tribe and marks with a matching changed flag. Quit and
 * dissolve each need a confirmation dialog, then run a background task that, on success, updates
 * the tribe and deletes it through TribeDao. isBackAllowed turns whichever flags are set into a
 * RESULT_OK intent for the caller, so a change made here reaches the caller only if it sets a
 * flag.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.db.TribeDao;
import app.net.tribe.DissolveTribeRequest;
import app.net.tribe.ExitTribeRequest;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.rt.TribeRtListActivity;
import com.sollelia.view.SKTextChevronCell2;

public class TribeMoreActivity extends baseTribeActivity implements View.OnClickListener{
	Button quitButton, disbandButton;
	SKTextChevronCell2 nameCell, joinAppCell, reportCell;
	/**
	 * Each flag records one kind of change. isBackAllowed sets a result only when at least one
	 * flag is true, and adds extras only for the flags that are set.
	 */
	boolean nameChanged, announceChanged, joinSettingChanged, quitted, disbanded, joinAppCleared, reportCleared;
	/**
	 * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
	 * tell which sub-screen replied.
	 */
	final int requestUpdateName = 1;
	final int requestUpdateAnnounce = 2;
	final int requestUpdateSetting = 3;
	
	/**
	 * Sends the dissolve request off the UI thread; only a status of 0 from dissolveTribe counts
	 * as success.
	 */
	private class DissolveTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... data) {
			DissolveTribeRequest dtr = new DissolveTribeRequest();
			return dtr.dissolveTribe(tribe.getId()) == 0;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result) {
				// isBackAllowed later returns level 3 under "tribestatus". The local database row
				// is deleted so the tribe is no longer stored on the device.
				tribe.setLevel(3);
				disbanded = true;
				new TribeDao(context).deleteTribe(tribe.getId());
				// Closing goes through isBackAllowed so the result intent is set before finishing;
				// if it returns false, the screen stays open.
				if (isBackAllowed()) {
					finish();
				}
			} else {
				// Re-enables the button that dissolveTribe disabled, so the user can retry; the
				// toast is skipped while the activity is paused.
				disbandButton.setEnabled(true);
				if (!paused) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_operation_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Follows the same flow as DissolveTask, except that exitTribe statuses 0 and 3 both count as
	 * a successful quit.
	 */
	private class QuitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... data) {
			ExitTribeRequest etr = new ExitTribeRequest();
			int status = etr.exitTribe(tribe.getId());
			return status == 0 || status == 3; 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgress();
			if (result) {
				// Setting quitted makes isBackAllowed add "userquitted" to the result.
				tribe.setRank(-1);
				quitted = true;
				new TribeDao(context).deleteTribe(tribe.getId());
				if (isBackAllowed()) {
					finish();
				}
			} else {
				quitButton.setEnabled(true);
				if (!paused) {
					Toast.makeText(getApplicationContext(), R.string.toast_msg_operation_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Only RESULT_OK replies are applied, so a cancelled sub-screen leaves the tribe and the flags
	 * untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case requestUpdateName:
				nameChanged = true;
				// The name editor replies under "newusername"; the value is stored as the tribe
				// flag and shown on the name cell.
				tribe.setFlag(data.getStringExtra("newusername"));
				nameCell.subtitleText.setText(tribe.getFlag());
				break;
			case requestUpdateAnnounce:
				announceChanged = true;
				tribe.setMotto(data.getStringExtra("openannounce"));
				break;
			case requestUpdateSetting:
				joinSettingChanged = true;
				// Missing extras fall back to the tribe's current values, so an absent key keeps
				// the old setting instead of resetting it.
				tribe.setPopulation(data.getIntExtra("jointype", tribe.getPopulation()));
				tribe.setRatio(data.getFloatExtra("joinprice", tribe.getRatio()));
				tribe.setLand(data.getIntExtra("exittype", tribe.getLand()));
				break;
			}
		}
	}
	
	/**
	 * Does nothing when no tribe is loaded. Dispatches on the clicked view's id.
	 */
	public void onClick(View view) {
		if (tribe != null) {
			if (view.getId() == R.id.tribe_more_board) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUserListActivity.class);
				startActivity(intent);
			} else if (view.getId() == R.id.tribe_more_user_name) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUpdateUserNameActivity.class);
				startActivityForResult(intent, requestUpdateName);
			} else if (view.getId() == R.id.tribe_more_basic_info) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeDetailActivity.class);
				startActivity(intent);
			} else if (view.getId() == R.id.tribe_quit_button) {
				// Quitting needs confirmation; only the positive button calls quitTribe.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.tribe_message_info_quit);
				builder.setTitle(R.string.dialog_title_tribe);
				builder.setPositiveButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quitTribe();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else if (view.getId() == R.id.tribe_more_join_application) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeJoinApplicationActivity.class);
				startActivity(intent);
				// Opening the list clears the pending count: wood is set to 0, the subtitle is
				// emptied, and joinAppCleared makes isBackAllowed return 0 under "joinappqty". The
				// check keeps a count that is already 0 from setting the flag.
				if (tribe.getWood() > 0) {
					joinAppCleared = true;
					tribe.setWood(0);
					joinAppCell.subtitleText.setText("");
				}
			} else if (view.getId() == R.id.tribe_more_user_report) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUserReportActivity.class);
				startActivity(intent);
				// Works like the join-application case, using gold, reportCleared and
				// "userreportqty".
				if (tribe.getGold() > 0) {
					reportCleared = true;
					tribe.setGold(0);
					reportCell.subtitleText.setText("");
				}
			} else if (view.getId() == R.id.tribe_more_open_announce) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUpdateOpenAnnounceActivity.class);
				startActivityForResult(intent, requestUpdateAnnounce);
			} else if (view.getId() == R.id.tribe_more_message) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeMessageManageActivity.class);
				startActivity(intent);
			} else if (view.getId() == R.id.tribe_more_record) {
				Intent intent = new Intent();
				intent.putExtra("ismanagermode", true);
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeRtListActivity.class);
				startActivity(intent);
			} else if (view.getId() == R.id.tribe_more_name) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUpdateTribeNameActivity.class);
				startActivity(intent);
			} else if (view.getId() == R.id.tribe_more_setting) {
				Intent intent = new Intent();
				intent.putExtra("currentTribe", tribe);
				intent.setClass(this, TribeUpdateSettingActivity.class);
				startActivityForResult(intent, requestUpdateSetting);
			} else if (view.getId() == R.id.tribe_disband_button) {
				// Dissolving also needs confirmation; only the positive button calls
				// dissolveTribe.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.tribe_message_info_disband);
				builder.setTitle(R.string.dialog_title_tribe);
				builder.setPositiveButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dissolveTribe();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} 
		}
	}
	
	/**
	 * Disables the button before starting the task. onPostExecute re-enables it only on failure,
	 * so a second request can't start while one is pending.
	 */
	private void dissolveTribe() {
		disbandButton.setEnabled(false);
		showLoading();
		new DissolveTask().execute();
	}
	
	private void quitTribe() {
		quitButton.setEnabled(false);
		showLoading();
		new QuitTask().execute();
	}
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.tribe_more);
		initTitleBar();
		toolbar.setTitle(R.string.tribe_more_title);
		findViewById(R.id.tribe_more_board).setOnClickListener(this);
		findViewById(R.id.tribe_more_user_name).setOnClickListener(this);
		findViewById(R.id.tribe_more_basic_info).setOnClickListener(this);
		findViewById(R.id.tribe_quit_button).setOnClickListener(this);
		findViewById(R.id.tribe_more_join_application).setOnClickListener(this);
		findViewById(R.id.tribe_more_user_report).setOnClickListener(this);
		findViewById(R.id.tribe_more_open_announce).setOnClickListener(this);
		findViewById(R.id.tribe_more_message).setOnClickListener(this);
		findViewById(R.id.tribe_more_record).setOnClickListener(this);
		findViewById(R.id.tribe_more_name).setOnClickListener(this);
		findViewById(R.id.tribe_more_setting).setOnClickListener(this);
		findViewById(R.id.tribe_disband_button).setOnClickListener(this);
		quitButton = (Button)findViewById(R.id.tribe_quit_button);
		disbandButton = (Button)findViewById(R.id.tribe_disband_button);
		nameCell = (SKTextChevronCell2)findViewById(R.id.tribe_more_user_name);
		joinAppCell = (SKTextChevronCell2)findViewById(R.id.tribe_more_join_application);
		reportCell = (SKTextChevronCell2)findViewById(R.id.tribe_more_user_report);
		// Both views start hidden; the rank checks below show them again.
		findViewById(R.id.tribe_title_divider).setVisibility(View.GONE);
		findViewById(R.id.member_control_title_research).setVisibility(View.GONE);
		if (tribe != null) {
			toolbar.setTitle(tribe.getName());
			// When no flag is set, the name cell shows the current user's name instead.
			if (TextUtils.isEmpty(tribe.getFlag())) {
				nameCell.subtitleText.setText(app.getCurrentUser().getName());
			} else {
				nameCell.subtitleText.setText(tribe.getFlag());
			}
			// Rank 2 hides the quit button and shows the research title. Ranks 1 and 2 also show
			// the divider and the pending counts.
			if (tribe.getRank() == 2) {
				quitButton.setVisibility(View.GONE);
				findViewById(R.id.member_control_title_research).setVisibility(View.VISIBLE);
			} 
			if (tribe.getRank() == 2 || tribe.getRank() == 1) {
				findViewById(R.id.tribe_title_divider).setVisibility(View.VISIBLE);
				// A count above 0 is shown as a number, so wood 4 shows "4"; a count of 0 or less
				// leaves the subtitle empty.
				if (tribe.getWood() > 0) {
					joinAppCell.subtitleText.setText(String.valueOf(tribe.getWood()));
				} else {
					joinAppCell.subtitleText.setText("");
				}
				if (tribe.getGold() > 0) {
					reportCell.subtitleText.setText(String.valueOf(tribe.getGold()));
				} else {
					reportCell.subtitleText.setText("");
				}
			}
		}
	}
	
	/**
	 * Runs on back and after a successful quit or dissolve. Each extra is added only if its flag
	 * is set: after a name change alone, the intent carries just "newtribeusername". Whether the
	 * screen may close is still decided by the base class.
	 */
	@Override
	protected boolean isBackAllowed() {
		if (disbanded || quitted || joinSettingChanged || announceChanged || nameChanged || joinAppCleared || reportCleared) {
			Intent intent = new Intent();
			if (disbanded) {
				intent.putExtra("tribestatus", tribe.getLevel());
			}
			if (quitted) {
				intent.putExtra("userquitted", true);
			}
			if (nameChanged) {
				intent.putExtra("newtribeusername", tribe.getFlag());
			}
			if (announceChanged) {
				intent.putExtra("newopenannounce", tribe.getMotto());
			}
			if (joinSettingChanged) {
				intent.putExtra("jointype", tribe.getPopulation());
				intent.putExtra("joinprice", tribe.getRatio());
				intent.putExtra("exittype", tribe.getLand());
			}
			if (joinAppCleared) {
				intent.putExtra("joinappqty", tribe.getWood());
			}
			if (reportCleared) {
				intent.putExtra("userreportqty", tribe.getGold());
			}
			setResult(Activity.RESULT_OK, intent);
		}
		return super.isBackAllowed();
	}
}

/*
 * Shows one tribe member's profile and, when the viewer has enough rank in that tribe, lets them
 * toggle the member's forbidden flag, remove the member, or switch the member between roles 0 and
 * 1. onCreate first paints a provisional header from intent extras and then calls updateView,
 * which redraws everything from tribeUser and the inherited tribe. If no TribeUserInfo was passed
 * but both ids are positive, LoadUserTask fetches the member and calls updateView again. Each
 * management action goes through a confirm dialog, disables its control and runs an AsyncTask. On
 * success, the task changes tribeUser in place and sets one of three change flags, which
 * isBackAllowed turns into a RESULT_OK intent for the caller.
 */
package com.sollelia.activitys.tribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.model.TribeUserInfo;
import com.sollelia.view.SKTextCheckboxCell2;
import com.sollelia.view.SKTextChevronCell2;
import com.sollelia.view.imageview.SKImageView;

import app.net.tribe.GetTribeUsersRequest;
import app.net.tribe.UpdateTribeUserExitRequest;
import app.net.tribe.UpdateTribeUserForbidRequest;
import app.net.tribe.UpdateTribeUserTypeRequest;
import app.tribe.TribeTypeLabels;

public class TribeUserDetailActivity extends baseTribeActivity implements
		View.OnClickListener {

	SKImageView avatarView;
	TextView nameView;
	ImageView sexIcon;
	TextView typeView;
	TextView usernameView;

	SKTextCheckboxCell2 forbidCell;
	SKTextCheckboxCell2 adminCell;

	Button quitButton;

	/**
	 * Null until it is passed in the intent or loaded. Every click handler and background task
	 * reads it, and the tasks change it in place so the result intent reflects the new state.
	 */
	TribeUserInfo tribeUser;
	/**
	 * Both come from the "userid" and "tribeid" extras and default to 0. They decide whether
	 * LoadUserTask runs and are its request arguments.
	 */
	int userId;
	int tribeId;

	/**
	 * Each flag is set only after a server call returns success, and isBackAllowed reads them to
	 * build the result intent.
	 */
	boolean forbidChanged;
	boolean quitted;
	boolean roleChanged;

	/**
	 * The profile, chat and report controls are disabled when no member is known, or when the
	 * member's getRank() equals the current user's sequence, so a viewer cannot open these actions
	 * on themselves.
	 */
	private void updateView() {
		Button reportButton = (Button) this
				.findViewById(R.id.message_user_report);
		Button privateButton = (Button) this.findViewById(R.id.message_chat);

		if (tribeUser != null) {

			avatarView.loadImage(tribeUser.getAvatar(),
					R.drawable.default_user_head_my);
			
			// A non-empty signature takes the main name slot, while the nickname always fills the
			// username line.
			if(TextUtils.isEmpty(tribeUser.getSignature())){
				nameView.setText(tribeUser.getNickname());
			}else{
				nameView.setText(tribeUser.getSignature());
			}
			usernameView.setText(tribeUser.getNickname());

			// A getPoints() of 0 selects the female icon and any other value selects the male one,
			// the same rule onCreate applies to the usersex extra.
			if (tribeUser.getPoints() == 0) {
				sexIcon.setImageResource(R.drawable.ic_female_dark);
			} else {
				sexIcon.setImageResource(R.drawable.ic_male_dark);
			}

			setTypeText(tribeUser.getPower(), tribeUser.isOnline());

			if (tribeUser.getRank() == app.getCurrentUser().getSequence()) {
				setProfileCellEnabled(false);
				reportButton.setEnabled(false);
				privateButton.setEnabled(false);
			} else {
				setProfileCellEnabled(true);
				reportButton.setEnabled(true);
				privateButton.setEnabled(true);
			}
		} else {
			setProfileCellEnabled(false);
			reportButton.setEnabled(false);
			privateButton.setEnabled(false);

			// With no member data, the current user's own name is shown only when the requested id
			// is their own.
			if (this.userId == app.getCurrentUser().getSequence()) {
				nameView.setText(app.getCurrentUser().getName());
				usernameView.setText(app.getCurrentUser().getName());
			}
		}

		if (tribeUser != null && tribe != null) {
			// only the tribe's leader (2) or moderators (1) may manage other, not yet removed members
			if (tribe.getId() == tribeUser.getUserId()
					&& (tribe.getRank() == 1 || tribe
							.getRank() == 2)
					&& tribeUser.getRank() != app.getCurrentUser()
							.getSequence()
					&& tribeUser.getPower() != -1) {
				
				// Both controls start disabled and are enabled only when the viewer's rank is
				// strictly above the member's power. For example, a rank-1 viewer can act on a
				// power-0 member but not on a power-1 one.
				findViewById(R.id.ll_tribe_user_danger).setVisibility(View.VISIBLE);

				quitButton.setEnabled(false);
				forbidCell.setEnabled(false);
				// The checkbox mirrors isOnline(), the same value setTypeText receives as its
				// forbidden argument.
				forbidCell.setChecked(tribeUser.isOnline());

				if (tribe.getRank() > tribeUser.getPower()) {
					forbidCell.setEnabled(true);

					quitButton.setEnabled(true);
				}

				// Only a rank-2 viewer sees the admin cell, and never for a power-2 member. The
				// cell is checked when the member's power is 1.
				if (tribe.getRank() == 2
						&& tribeUser.getPower() != 2) {
					adminCell.setVisibility(View.VISIBLE);
					if (tribeUser.getPower() == 1) {
						adminCell.setChecked(true);
					}
				} else {
					adminCell.setVisibility(View.GONE);
				}

			} else {
				
				findViewById(R.id.ll_tribe_user_danger)
						.setVisibility(View.GONE);
			}
		} else {
			
			findViewById(R.id.ll_tribe_user_danger).setVisibility(View.GONE);
		}
	}

	/**
	 * The label comes from TribeTypeLabels for the power, and the forbidden suffix is appended
	 * when the flag is set. For example, power 1 with forbidden true gives the label for 1
	 * followed by the tribe_forbidden text.
	 */
	private void setTypeText(int power, boolean forbidden) {
		String textString = TribeTypeLabels.getTypeName(context, power);

		if (forbidden) {
			textString += context.getString(R.string.tribe_forbidden);
		}

		typeView.setText(textString);
	}

	/**
	 * Besides clickability, the title colour and chevron switch between dark and dim variants, so
	 * the disabled state can be seen.
	 */
	private void setProfileCellEnabled(boolean enabled) {
		SKTextChevronCell2 profileCell = (SKTextChevronCell2) this
				.findViewById(R.id.cell_tribe_user_profile);

		profileCell.setEnabled(enabled);

		if (enabled) {
			profileCell.titleText.setTextColor(ContextCompat.getColor(
					context, R.color.sk_text_dark));
			profileCell.setChevronImageResource(R.drawable.ic_chevron_small);
		} else {
			profileCell.titleText.setTextColor(ContextCompat.getColor(
					context, R.color.sk_text_light));
			profileCell
					.setChevronImageResource(R.drawable.ic_chevron_small_dim);
		}
	}

	/**
	 * Intent extras paint a provisional header before any member object exists, so the screen is
	 * filled while LoadUserTask runs. updateView overrides it when a TribeUserInfo was passed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.skv_tribe_user_detail);

		this.toolbar.setTitle(R.string.user_detail);

		this.avatarView = (SKImageView) this.findViewById(R.id.avatar);
		this.nameView = (TextView) this.findViewById(R.id.name);
		this.sexIcon = (ImageView) this.findViewById(R.id.sex);
		this.typeView = (TextView) this.findViewById(R.id.type);
		this.usernameView = (TextView) this.findViewById(R.id.username);

		forbidCell = (SKTextCheckboxCell2) this
				.findViewById(R.id.cell_tribe_forbid_user);
		quitButton = (Button) this
				.findViewById(R.id.llsour_changetaste_leavetribe);
		adminCell = (SKTextCheckboxCell2) this
				.findViewById(R.id.cell_tribe_set_admin);

		this.findViewById(R.id.cell_tribe_user_profile).setOnClickListener(this);
		this.findViewById(R.id.message_chat).setOnClickListener(this);
		this.findViewById(R.id.message_user_report).setOnClickListener(this);
		
		forbidCell.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		adminCell.setOnClickListener(this);

		// Missing extras default to 0, which also prevents the background load below.
		userId = this.getIntent().getIntExtra("userid", 0);
		tribeId = this.getIntent().getIntExtra("tribeid", 0);
		tribeUser = this.getIntent().getParcelableExtra("tribeuser");

		usernameView.setText(this.getIntent().getStringExtra("username"));
		if (this.getIntent().getIntExtra("usersex", 0) == 0) {
			sexIcon.setImageResource(R.drawable.ic_female_dark);
		} else {
			sexIcon.setImageResource(R.drawable.ic_male_dark);
		}

		if (this.getIntent().hasExtra("tribeusername")) {
			nameView.setText(this.getIntent().getStringExtra("tribeusername"));
		} else {
			nameView.setText(this.getIntent().getStringExtra("username"));
		}
		if (this.getIntent().hasExtra("tribeusertype")) {
			setTypeText(this.getIntent().getIntExtra("tribeusertype", 0), false);
		} else {
			// Without a type extra, the label stays empty instead of showing a default role.
			typeView.setText("");
		}

		updateView();

		// The fetch runs only when no member object was passed and both ids are positive.
		// Otherwise the screen keeps the intent data.
		if (tribeUser == null && userId > 0 && tribeId > 0) {
			this.showLoading();
			new LoadUserTask().execute();
		}
	}

	/**
	 * With no flag set, this simply defers to the superclass. Otherwise it first stores the member
	 * id and only the changed fields in a RESULT_OK intent. tribeUser is non-null here, because
	 * flags are set only by tasks started from click handlers that require it.
	 */
	@Override
	protected boolean isBackAllowed() {
		if (!forbidChanged && !quitted && !roleChanged) {
			return super.isBackAllowed();
		}

		Intent result = new Intent();
		// TribeUserListActivity matches this value against each row's getRank() to update or
		// remove that row.
		result.putExtra("userid", tribeUser.getRank());
		if (forbidChanged) {
			result.putExtra("forbad", tribeUser.isOnline());
		}
		if (quitted) {
			result.putExtra("quitted", true);
		}
		if (roleChanged) {
			result.putExtra("usertype", tribeUser.getPower());
		}
		setResult(RESULT_OK, result);

		return super.isBackAllowed();
	}

	@Override
	public void onClick(View view) {
		// Every control does nothing until tribeUser is known, since each branch reads its fields.
		if (tribeUser != null) {
			if (view.getId() == R.id.cell_tribe_user_profile) {
				Intent userIntent = new Intent();
				userIntent.putExtra(ViewUserActivity.EXTRA_USER_ID,
						tribeUser.getRank());
				userIntent.putExtra(ViewUserActivity.EXTRA_USER_NAME,
						tribeUser.getNickname());
				userIntent.putExtra(ViewUserActivity.EXTRA_SEX,
						tribeUser.getPoints());
				userIntent.setClass(context, ViewUserActivity.class);
				context.startActivity(userIntent);
			} else if (view.getId() == R.id.message_chat) {
				Intent msgIntent = new Intent();
				msgIntent.putExtra("userid", tribeUser.getRank());
				msgIntent.putExtra("username", tribeUser.getNickname());
				msgIntent.putExtra("usersex", tribeUser.getPoints());
				// getRegion() is sent as the head photo URL, and isstranger is always true from
				// this screen.
				msgIntent.putExtra("headphotourl", tribeUser.getRegion());
				msgIntent.putExtra("isstranger", true);

				msgIntent.setClass(context, FriendMessageActivity.class);
				context.startActivity(msgIntent);
			} else if (view.getId() == R.id.message_user_report) {
				Intent reportIntent = new Intent();
				// Report type 11 is passed as is. The report names the member by signature when
				// present and by nickname otherwise, matching the name updateView shows.
				reportIntent.putExtra("report_type", 11);
				reportIntent.putExtra("report_tribeid", tribeUser.getUserId());
				reportIntent.putExtra("report_userid", tribeUser.getRank());
				if(TextUtils.isEmpty(tribeUser.getSignature())){
					reportIntent.putExtra("report_username",
							tribeUser.getNickname());
				}else{
					reportIntent.putExtra("report_username",
							tribeUser.getSignature());
				}
				reportIntent.setClass(context, UserReportActivity.class);
				context.startActivity(reportIntent);
			} else if (view.getId() == R.id.cell_tribe_forbid_user) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// The prompt depends on the current flag, asking either to lift the forbid or to
				// impose it.
				if (tribeUser.isOnline()) {
					builder.setMessage(R.string.cancel_tribe_user_forbidden_confirm);
				} else {
					builder.setMessage(R.string.tribe_user_forbidden_confirm);
				}
				builder.setTitle(R.string.alert_title);
				builder.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// The cell stays disabled until ForbidUserTask finishes, so a
								// second request cannot start while one is running.
								forbidCell.setEnabled(false);

								TribeUserDetailActivity.this.showLoading();
								new ForbidUserTask().execute();
							}

						});
				builder.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling re-syncs the checkbox with the stored flag, in case
								// the tap toggled it.
								forbidCell.setChecked(tribeUser.isOnline());
								dialog.dismiss();
							}

						});
				builder.create().show();
			} else if (view.getId() == R.id.llsour_changetaste_leavetribe) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(R.string.quit_tribe_confirm);

				builder.setTitle(R.string.alert_title);
				builder.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								quitButton.setEnabled(false);

								TribeUserDetailActivity.this.showLoading();
								new QuitTribeTask().execute();
							}

						});
				builder.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
				builder.create().show();
			} else if (view.getId() == R.id.cell_tribe_set_admin) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// Power 0 asks to promote. Any other value asks to demote, which in practice is
				// power 1, since the cell is hidden for power 2.
				if (tribeUser.getPower() == 0) {
					builder.setMessage(R.string.tribe_user_set_admin_confirm);
				} else {
					builder.setMessage(R.string.cancel_tribe_user_set_admin_confirm);
				}
				builder.setTitle(R.string.alert_title);
				builder.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								adminCell.setEnabled(false);

								TribeUserDetailActivity.this.showLoading();
								new SetUserRoleTask().execute();
							}

						});
				builder.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								adminCell
										.setChecked(tribeUser.getPower() == 1);
								dialog.dismiss();
							}

						});
				builder.create().show();
			}
		}
	}

	/**
	 * Asks GetTribeUsersRequest for one record (offset 0, size 1) matching userId in tribeId with
	 * an empty keyword. It returns the first entry only when the result code is 0 and the list is
	 * non-empty, and null in every other case.
	 */
	private class LoadUserTask extends
			AsyncTask<Void, Void, TribeUserInfo> {

		protected TribeUserInfo loadTribeUser(Void... params) {
			GetTribeUsersRequest getTribeUsersRequest = new GetTribeUsersRequest();
			int result = getTribeUsersRequest.fetchTribeUsers(userId, tribeId,
					"", 0, 1);

			if (result == 0 && getTribeUsersRequest.getTotalResult() > 0
					&& getTribeUsersRequest.getUsers() != null
					&& getTribeUsersRequest.getUsers().size() > 0) {

				return (TribeUserInfo) getTribeUsersRequest.getUsers().get(0);
			}

			return null;
		}

		@Override
		protected TribeUserInfo doInBackground(Void... params) {
			return loadTribeUser(params);
		}

		/**
		 * A null result only hides the progress indicator, leaving the provisional header from
		 * onCreate in place.
		 */
		protected void onUserLoaded(TribeUserInfo latestInfo) {
			super.onPostExecute(latestInfo);

			TribeUserDetailActivity.this.dismissProgress();

			if (latestInfo != null) {
				tribeUser = latestInfo;

				updateView();
			}
		}

		@Override
		protected void onPostExecute(TribeUserInfo result) {
			onUserLoaded(result);
		}
	}

	private class ForbidUserTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Sends the opposite of the current flag: 1 when isOnline() is false and 0 when it is
		 * true, with 100 passed through unchanged.
		 */
		protected Integer forbidUser(Void... params) {
			UpdateTribeUserForbidRequest updateTribeUserForbidRequest = new UpdateTribeUserForbidRequest();
			int onlineState = 0;

			if (!tribeUser.isOnline()) {
				onlineState = 1;
			}

			return updateTribeUserForbidRequest
					.updateUserForbid(tribeUser.getUserId(),
							tribeUser.getRank(), onlineState, 100);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return forbidUser(params);
		}

		/**
		 * Code 0 flips the local flag and records the change, 4 shows a no-permission toast, and
		 * any other code shows a generic failure. In every case the cell is re-enabled and
		 * re-synced, so a failed request leaves the checkbox at its stored value.
		 */
		protected void onForbidChanged(Integer result) {
			super.onPostExecute(result);

			if (result == 0) {
				forbidChanged = true;
				tribeUser.setOnline(!tribeUser.isOnline());

				setTypeText(tribeUser.getPower(), tribeUser.isOnline());
			} else if (result == 4) {
				Toast.makeText(getApplicationContext(),
						R.string.error_nopermission, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.action_failed, Toast.LENGTH_SHORT).show();
			}

			TribeUserDetailActivity.this.dismissProgress();
			forbidCell.setEnabled(true);
			forbidCell.setChecked(tribeUser.isOnline());
		}

		@Override
		protected void onPostExecute(Integer result) {
			onForbidChanged(result);
		}
	}

	private class QuitTribeTask extends AsyncTask<Void, Void, Integer> {

		protected Integer quitTribe(Void... params) {
			UpdateTribeUserExitRequest updateTribeUserExitRequest = new UpdateTribeUserExitRequest();

			return updateTribeUserExitRequest.updateUserExit(
					tribeUser.getUserId(), tribeUser.getRank());
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return quitTribe(params);
		}

		protected void onTribeQuit(Integer result) {
			super.onPostExecute(result);

			TribeUserDetailActivity.this.dismissProgress();

			// Codes 0 and 3 both count as removed. Power -1 keeps the danger section hidden on any
			// later updateView, and isBackAllowed is called directly so the result intent is set
			// before finish.
			if (result == 0 || result == 3) {
				quitted = true;
				tribeUser.setPower(-1);

				Toast.makeText(getApplicationContext(),
						R.string.tribe_quited, Toast.LENGTH_SHORT).show();

				if (isBackAllowed()) {
					finish();
				}
			} else if (result == 4) {
				Toast.makeText(getApplicationContext(),
						R.string.error_nopermission, Toast.LENGTH_SHORT).show();

				// On no permission the button stays disabled, unlike a generic failure, which
				// re-enables it so the user can retry.
				quitButton.setEnabled(false);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.action_failed, Toast.LENGTH_SHORT).show();

				quitButton.setEnabled(true);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onTribeQuit(result);
		}
	}

	private class SetUserRoleTask extends AsyncTask<Void, Void, Integer> {

		protected Integer updateRole(Void... params) {
			// toggle between member (0) and moderator (1)
			int userType = tribeUser.getPower() == 0 ? 1
					: 0;

			UpdateTribeUserTypeRequest updateTribeUserTypeRequest = new UpdateTribeUserTypeRequest();

			return updateTribeUserTypeRequest.updateTribeUserType(
					tribeUser.getUserId(), tribeUser.getRank(), userType);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return updateRole(params);
		}

		/**
		 * On code 0 the same toggle is applied locally, so the label matches the server. On every
		 * outcome the cell is re-enabled and re-checked from power == 1.
		 */
		protected void onRoleUpdated(Integer result) {
			super.onPostExecute(result);

			if (result == 0) {
				roleChanged = true;

				if (tribeUser.getPower() == 0) {
					tribeUser.setPower(1);
				} else {
					tribeUser.setPower(0);
				}

				setTypeText(tribeUser.getPower(), tribeUser.isOnline());
			} else if (result == 4) {
				Toast.makeText(getApplicationContext(),
						R.string.error_nopermission, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.action_failed, Toast.LENGTH_SHORT).show();
			}

			TribeUserDetailActivity.this.dismissProgress();
			adminCell.setEnabled(true);
			adminCell
					.setChecked(tribeUser.getPower() == 1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onRoleUpdated(result);
		}
	}
}

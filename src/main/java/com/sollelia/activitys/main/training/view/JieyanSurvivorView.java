/*
 * Shows the user's survivor card, either an empty invitation state or a summary of the current
 * survivor record loaded in the background. refresh() reads the survivor id kept in the
 * application's measurement state. When that id changed or an hour has passed, it shows a
 * placeholder and starts SurvivorInfoLoadTask, whose result writes any new id back to that shared
 * state and fills the card. Tapping the add area opens the detail screen for a known id, or else a
 * confirmation popup whose confirm runs SurvivorSubmitTask. setActivity must be called before the
 * popup can show, because the popup background and the submit toasts use that activity.
 */
package com.sollelia.activitys.main.training.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;


import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.survivor.SurvivorListActivity;
import com.sollelia.activitys.survivor.SurvivorMessageActivity;
import com.sollelia.model.InvoiceLine;

import survivor.AddInSurvivorRequest;
import survivor.GetSurvivorByUserRequest;

public class JieyanSurvivorView extends LinearLayout {
	PopupWindow popupWindow;
	AddinSurvivorPopupView addinPopupView;
	/**
	 * Cached survivor id, where values at or below zero mean none. Because lastRefreshTime starts
	 * at 0, the first refresh() always loads whatever id is stored.
	 */
	int survivorId = -1;
	/**
	 * Set only when a non-null record is shown, so until a load succeeds every refresh() that
	 * finds no load running starts another one.
	 */
	long lastRefreshTime;
	/**
	 * Prevents overlapping load tasks. It is set in refresh() before the task starts and cleared
	 * in the task's onPostExecute.
	 */
	boolean loading = false;
	Activity activity;
	Context context;
	TextView hintText, primaryText, secondaryText;
	LinearLayout leftLayout, rightLayout;
	RelativeLayout addLayout;

	public JieyanSurvivorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.jieyan_survivor, this);
		primaryText = (TextView) findViewById(R.id.primaryText);
		secondaryText = (TextView) findViewById(R.id.secondaryText);
		addLayout = (RelativeLayout) findViewById(R.id.addLayout);
		hintText = (TextView) findViewById(R.id.hintText);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive id means a record exists, so the tap opens its detail screen;
				// otherwise the user is offered to create one.
				if (survivorId > 0) {
					openSurvivorMessage(survivorId);
				} else {
					showAddPopup();
				}
			}
		});
		findViewById(R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JieyanSurvivorView.this.context, SurvivorListActivity.class);
				JieyanSurvivorView.this.context.startActivity(intent);
			}
		});
		View.OnClickListener mcl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both day cells share this listener: the toDay cell sends 1 and the yesterday
				// cell sends 0 in the survivordaynumber extra.
				boolean end = v.getId() == R.id.toDay;
				Intent intent = new Intent();
				intent.setClass(JieyanSurvivorView.this.context, SurvivorMessageActivity.class);
				intent.putExtra("survivordaynumber", end == true ? 1 : 0);
				JieyanSurvivorView.this.context.startActivity(intent);
			}
		};
		leftLayout = (LinearLayout) findViewById(R.id.yesterday);
		rightLayout = (LinearLayout) findViewById(R.id.toDay);
		leftLayout.setOnClickListener(mcl);
		rightLayout.setOnClickListener(mcl);
	}
	/**
	 * Turns a string shaped like yyyy-MM-dd into localized month and day text; for example,
	 * xxxx-04-07 gives 4 and 7 joined with the month and day strings. Empty input, or input
	 * shorter than ten characters, gives an empty string. The day is parsed from index 8 to the
	 * end, so any extra trailing characters make parseInt throw NumberFormatException.
	 */
	private String formatSurvivorDate(String date) {
		String s = "";
		if (TextUtils.isEmpty(date) == false && date.length() >= 10) {
			int month = Integer.parseInt(date.substring(5, 7));
			int day = Integer.parseInt(date.substring(8));
			s = month + context.getString(R.string.month) + day + context.getString(R.string.day);
		}
		return s;
	}
	private void openSurvivorMessage(int id) {
		Intent intent = new Intent();
		intent.setClass(context, SurvivorMessageActivity.class);
		intent.putExtra("survivorid", id);
		context.startActivity(intent);
	}
	/**
	 * Does nothing until setActivity has supplied an activity. The popup content and window are
	 * built once and reused on later taps, and the window fills the screen with the mask color
	 * behind the content.
	 */
	private void showAddPopup() {
		if (activity == null) {
			return;
		}
		if (addinPopupView == null) {
			addinPopupView = new AddinSurvivorPopupView(context);
			addinPopupView.setOnPopupAddinSurvivorListener(new AddinSurvivorPopupView.PopupListener() {
				@Override
				public void onDismiss() {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}

				@Override
				public void onConfirm() {
					// Disabling the add area blocks a second submit while the task runs;
					// SurvivorSubmitTask re-enables it in onPostExecute.
					addLayout.setEnabled(false);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					new SurvivorSubmitTask().execute();
				}
			});
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(addinPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(activity,R.color.mask));
			popupWindow.setBackgroundDrawable(colorDrawable);
		} else {
			popupWindow.setContentView(addinPopupView);
		}
		popupWindow.showAtLocation(addLayout, Gravity.CENTER, 0, 0);
	}
	/**
	 * Shows the invitation text and disables the add area only for users whose dimension is 99.
	 * Every day cell and chevron is re-enabled, since an earlier record may have disabled one.
	 */
	private void showEmptyState() {
		hintText.setText(R.string.survivor_empty_hint);
		int userType = ((Declare) context.getApplicationContext()).getUserInfo().getDimension();
		if (userType == 99) {
			addLayout.setEnabled(false);
		} else {
			addLayout.setEnabled(true);
		}
		primaryText.setText(R.string.survivor_firstprice);
		secondaryText.setText(R.string.survivor_firstpricehint);
		primaryText.setVisibility(View.VISIBLE);
		secondaryText.setVisibility(View.VISIBLE);
		leftLayout.setEnabled(true);
		rightLayout.setEnabled(true);
		int chevronLeftId = R.id.chevronLeft;
		findViewById(chevronLeftId).setEnabled(true);
		int chevronRightId = R.id.chevronRight;
		findViewById(chevronRightId).setEnabled(true);
	}
	/**
	 * First resets the hint, add area, day cells and chevrons to enabled, then applies
	 * record-specific text and disabling. Passing null hides both texts and returns before
	 * lastRefreshTime is set, which refresh() uses as a loading placeholder.
	 */
	private void setViewBySurvivorInfo(InvoiceLine survivorInfo) {
		hintText.setText(R.string.survivor_fill_hint);
		addLayout.setEnabled(true);
		leftLayout.setEnabled(true);
		rightLayout.setEnabled(true);
		int chevronLeftId = R.id.chevronLeft;
		findViewById(chevronLeftId).setEnabled(true);
		int chevronRightId = R.id.chevronRight;
		findViewById(chevronRightId).setEnabled(true);
		if (survivorInfo != null) {
			primaryText.setText(String.format(context.getString(R.string.survivor_continuex), formatSurvivorDate(survivorInfo.getDescription()), survivorInfo.getDiscount()));
			String s = context.getString(R.string.survivor_todaymoney);
			s += AppUtils.formatDurationLong(context, survivorInfo.getLineTotal());
			secondaryText.setText(s);
			primaryText.setVisibility(VISIBLE);
			secondaryText.setVisibility(VISIBLE);
			// Counts days since the record's description date. Zero disables the yesterday cell
			// and its chevron, one disables the toDay cell and its chevron, and any other count
			// leaves both enabled.
			long days = AppUtils.daysSinceString(survivorInfo.getDescription());
			if (days == 0) {
				leftLayout.setEnabled(false);
				int chevronLeftId2 = R.id.chevronLeft;
				findViewById(chevronLeftId2).setEnabled(false);
			} else if (days == 1) {
				rightLayout.setEnabled(false);
				int chevronRightId2 = R.id.chevronRight;
				findViewById(chevronRightId2).setEnabled(false);
			}
		} else {
			primaryText.setVisibility(INVISIBLE);
			secondaryText.setVisibility(INVISIBLE);
			return;
		}
		lastRefreshTime = System.currentTimeMillis();
	}
	public void refresh() {
		// This local survivorId shadows the field and comes from shared application state.
		int survivorId = ((Declare) context.getApplicationContext()).getMeasurement().getScale();
		// Reloads only when no load is running and either the id changed or more than 3,600,000 ms
		// (one hour) passed since the last shown record. Before loading, the card shows the empty
		// state for ids at or below zero and a blank placeholder otherwise.
		if (loading == false && (this.survivorId != survivorId || (System.currentTimeMillis() - lastRefreshTime) > 1000 * 60 * 60)) {
			this.survivorId = survivorId;
			if (survivorId <= 0) {
				showEmptyState();
			} else {
				setViewBySurvivorInfo(null);
			}
			loading = true;
			new SurvivorInfoLoadTask().execute();
		}
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Fetches the user's survivor record off the main thread; any non-zero request code yields
	 * null.
	 */
	private class SurvivorInfoLoadTask extends AsyncTask<Void, Void, InvoiceLine> {
		@Override
		protected InvoiceLine doInBackground(Void... params) {
			GetSurvivorByUserRequest lgetsurvivorbyuser = new GetSurvivorByUserRequest();
			int err = lgetsurvivorbyuser.getSurvivorByUser();
			if (err == 0) {
				return lgetsurvivorbyuser.getSurvivor();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(InvoiceLine invoiceLine) {
			super.onPostExecute(invoiceLine);
			loading = false;
			// A null result leaves the card in whatever state refresh() put it. A server id that
			// differs from the cached one is written back to shared state, so the next refresh()
			// does not see it as a change.
			if (invoiceLine != null) {
				if (invoiceLine.getLineNumber() != survivorId) {
					survivorId = invoiceLine.getLineNumber();
					((Declare) context.getApplicationContext()).getMeasurement().setScale(survivorId);
				}
				if (survivorId > 0) {
					setViewBySurvivorInfo(invoiceLine);
				} else {
					showEmptyState();
				}
			}
		}
	}

	/**
	 * Submits a new survivor entry for the user's dimension and keeps the returned record in
	 * result for onPostExecute.
	 */
	private class SurvivorSubmitTask extends AsyncTask<Void, Void, Integer> {
		InvoiceLine result;

		@Override
		protected Integer doInBackground(Void... params) {
			int userType = ((Declare) context.getApplicationContext()).getUserInfo().getDimension();
			AddInSurvivorRequest laddinsurvivor = new AddInSurvivorRequest();
			int err = laddinsurvivor.addInSurvivor(userType);
			// Codes 0 and 5 both carry a record to read; every other code leaves result null.
			if (err == 0 || err == 5) {
				result = laddinsurvivor.getSurvivor();
			}
			return err;
		}

		@Override
		protected void onPostExecute(Integer err) {
			super.onPostExecute(err);
			// Re-enabled for every outcome, undoing the disable done on confirm. On success the
			// new id goes to the field and shared state, the card is filled and its detail screen
			// opened. Codes 4, 6 and 7, and all other codes, each show their own toast.
			addLayout.setEnabled(true);
			if ((err == 0 || err == 5) && result != null) {
				survivorId = result.getLineNumber();
				((Declare) context.getApplicationContext()).getMeasurement().setScale(survivorId);
				setViewBySurvivorInfo(result);
				openSurvivorMessage(survivorId);
			} else if (err == 4) {
				Toast.makeText(activity, R.string.survivor_grab_fail, Toast.LENGTH_LONG).show();
			} else if (err == 6) {
				Toast.makeText(activity, R.string.survivor_iscommit, Toast.LENGTH_LONG).show();
			} else if (err == 7) {
				Toast.makeText(activity, R.string.fail_network, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.survivor_new_fail, Toast.LENGTH_LONG).show();
			}
		}
	}
}

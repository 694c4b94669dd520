/*
 * Shows the detail of one entry chosen in the list: a section of DayLog rows loaded in the
 * background, a comments area handled by the base class, and a single like row. onCreate reads the
 * id, title and counts from the launching intent. An id above zero starts DetailLoader, enables
 * commenting and builds the like view; any other id hides the toolbar and loads nothing. A like
 * toggle or a new comment sets changed, and isBackAllowed then hands the id and counts back to the
 * caller so its list can update.
 */
package com.sollelia.activitys.cyvedex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.DayLog;
import com.sollelia.view.ListViewCellContentDesc;
import com.sollelia.view.SKAttitudeAndResultView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

import app.db.AttitudeStore;
import cyvedex.CyveDexDetailTask;
import util.AppUtils;
import util.BackgroundTasks;

public class CyveDexDetailActivity extends CommentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the name extra is missing, a fixed title string is used instead.
		if(getIntent().getStringExtra("cravingtimename") == null)
			toolbar.setTitle(R.string.private_time);
		else
			toolbar.setTitle(getIntent().getStringExtra("cravingtimename"));
		// Missing extras default to 0, and an id of 0 means nothing below is loaded.
		this.cyveDexId = getIntent().getIntExtra("cravingtimeid", 0);
		commentCount = getIntent().getIntExtra("commentqty", 0);
		hotCount = getIntent().getIntExtra("hotqty", 0);
		this.attitudeQty = getIntent().getIntExtra("attitudeqty", 0);
		
		// headType and headId are set before any loading starts, because the ad banner call in
		// DetailLoader passes headType.
		headType = 6;
		headId = cyveDexId;
		
		if(headId > 0) {
			new DetailLoader().execute();
			this.setToolbarVisible(View.VISIBLE);
			
			writeButton.setEnabled(true);
			setFooterVisible(true);
			updateCommentCount();
			// Comments are only requested when the caller reported at least one.
			if(commentCount > 0) {
				loadComments();
			}
			
			attitudeView = new SKAttitudeAndResultView(context);
			// The like row is fixed at 70dp tall with 10dp of bottom padding, converted to pixels
			// for this screen.
			attitudeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AppUtils.dpToPx(context, 70.0F)));
			attitudeView.setPadding(0, 0, 0, AppUtils.dpToPx(context, 10.0F));
			attitudeView.setBackgroundResource(R.color.item_bk_color);
			attitudeView.setValues(attitudeQty, getString(R.string.liked), getString(R.string.like));
			// The stored liked state is checked only when the count is positive; with zero likes
			// the button starts unchecked. The listener is attached after the initial state is
			// set, so this setChecked does not start a sync.
			if(attitudeQty > 0) {
				AttitudeStore store = new AttitudeStore(context);
				attitudeView.radioButton.setChecked(store.isLiked(cyveDexId, 34));
			} else {
				attitudeView.radioButton.setChecked(false);
			}
			attitudeView.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
							changed = true;
							// Each toggle is synced in the background and moves the local count by
							// one, so checking at 4 shows 5 and unchecking goes back to 4.
							BackgroundTasks.syncInBackground(context, 34, cyveDexId, 0, attitudeView.radioButton.isChecked());
							if(attitudeView.radioButton.isChecked())
								attitudeQty++;
							else
								attitudeQty--;
							attitudeView.setResultQty(attitudeQty);
						}
					});
		} else {
			this.setToolbarVisible(View.GONE);
		}
	}
	
	@Override
	protected View getFirstSectionView(int pos, View convertView, ViewGroup parent) {
		return null;
	}
	@Override
	protected int getFirstSectionCount() {
		return 0;
	}


	@Override
	protected View getSecondSectionView(int pos, View convertView, ViewGroup parent) {
		View v = null;
		if(convertView == null) {
			v = new ListViewCellContentDesc(context, screenWidth);
			v.setBackgroundResource(R.color.item_bk_color);
		} else
			v = convertView;
		
		// Each row of the second section binds the DayLog at the same position in comments2.
		DayLog Log = (DayLog) comments2.get(pos);
		ListViewCellContentDesc cellView = (ListViewCellContentDesc)v;
		cellView.bind(Log.getTitle(), Log.getNote(), Log.getStartMinute(), Log.getStartHour(), 
				Log.getDurationMinutes(), Log.getRating(), Log.getScore(), 
				Log.getEndHour(), Log.getCategory(), Log.getRepeatCount(), Log.getPriority(), Log.getTag(), 
				Log.getSummary(), Log.getSequence(), Log.getIndex());
	
		
		return v;		
	}
	@Override
	protected int getSecondSectionCount() {
		if(comments2 == null)
			return 0;
		return comments2.size();
	}

	@Override
	protected View getThirdSectionView(int pos, View convertView, ViewGroup parent) {
		if(cyveDexId <= 0)
			return null;
		return attitudeView;
	}
	@Override
	protected int getThirdSectionCount() {
		// The like row appears only after the detail has loaded, since comments2 stays null until
		// DetailLoader succeeds.
		if(cyveDexId <= 0 || comments2 == null)
			return 0;
		return 1;
	}


	@Override
	protected void onCommentAdded() {
		this.changed = true;
	}

	@Override
	protected void onActionClicked() {
	}

	@Override
	protected void onShareClicked() {
	}

	private class DetailLoader extends AsyncTask<Void, Void, Integer> {
		List items;
		private DetailLoader() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CyveDexDetailTask task = new CyveDexDetailTask();
			// Returns -1 when the fetch fails, leaving items unset.
			int ret = task.fetchCyveDexDetail(cyveDexId);
			if(ret == 0) {
				items = task.getItems();
			} else {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == 0) {
				// On success the ad banner is shown and resumed, then comments2 takes the fetched
				// items and the adapter refreshes.
				showAdBanner(headType, true, false, true);
				resumeAdBanner();
				comments2 = items;
				adapter.notifyDataSetChanged();				
				items = null;
			} else {
				if(!paused) {
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
			// The progress indicator is dismissed on success and on failure alike.
			dismissProgress();
		}
	}
	int cyveDexId;
	int attitudeQty;
	
	boolean changed = false;
	List comments2;
	SKAttitudeAndResultView attitudeView;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onBackPressed() {
		if (JCVideoPlayer.backPress()) {
			// When JCVideoPlayer.backPress() returns true, the back press ends here.
			return;
		}

		super.onBackPressed();
	}
	
	@Override
	protected boolean isBackAllowed() {
		// A result is set only if something changed here; otherwise no RESULT_OK is delivered and
		// the list keeps its values.
		if(changed) {
			Intent intent = new Intent();
			intent.putExtra("cravingtimeid", cyveDexId);
			intent.putExtra("commentqty", commentCount);
			intent.putExtra("attitudeqty", attitudeQty);
			
			setResult(RESULT_OK, intent);
		}
		return super.isBackAllowed();
	}
}

/*
 * Detail screen for one ShipmentInfo, built on CommentBaseActivity, with a MethodCellView header
 * as the only first-section row and comments below it. onCreate rebuilds the record from intent
 * extras when present; otherwise bindHeader starts LoadDetailTask to fetch it by id. Ratings
 * returned from the comment screen adjust the record's totals in place, and isBackAllowed hands
 * the changed totals back to the list.
 */
package com.sollelia.activitys.method;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.method.api.MethodListRequest;
import app.db.AttitudeStore;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.ShipmentInfo;

public class MethodDetailActivity extends CommentBaseActivity {
	int methodId;
	ShipmentInfo method;
	MethodCellView headerCell;
	boolean modified = false;

	/**
	 * With a record, this builds the header, seeds the comment and hot counts and loads comments
	 * only if there are any. Without a record it fetches only when loading is true; LoadDetailTask
	 * calls back with false, so that second bind cannot start another fetch. The 0 and 8 passed to
	 * setToolbarVisible equal View.VISIBLE and View.GONE.
	 */
	private void bindHeader(boolean loading) {
		if ((this.methodId > 0) && (this.method != null)) {
			setToolbarVisible(0);
			this.headerCell = new MethodCellView(this.context);
			this.headerCell.setData(this.method);
			this.adapter.notifyDataSetChanged();
			this.commentCount = this.method.getDepth();
			this.hotCount = this.method.getWeight();
			if (this.commentCount > 0)
				loadComments();
		} else {
			if ((this.methodId > 0) && (loading)) {
				showLoading();
				new LoadDetailTask().execute(new Void[0]);
			}
			setToolbarVisible(8);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a new comment (commenttype 0) carries a rating; a reply comes back with newscore 0.
		if ((requestCode == 11) && (resultCode == RESULT_OK) && (data.getIntExtra("commenttype", 0) == 0)) {
			float score = data.getFloatExtra("newscore", 0.0F);
			AttitudeStore db = new AttitudeStore(this.context);
			// a negative stored score means this method was not rated before
			float oldScore = db
					.getScore(this.method.getPackageCount(), 30);
			// A first rating of 4.0 adds one to depth and 4 to height. Changing 3.0 to 4.5 adds
			// (int) 1.5 = 1 to height. An unchanged score leaves everything as it is.
			if ((oldScore < 0.0F) || (score != oldScore)) {
				db.setScore(this.method.getPackageCount(), 30, score);
				this.modified = true;
				if (oldScore < 0.0F) {
					this.method.setDepth(1 + this.method.getDepth());
					this.method.setHeight((int) score + this.method
							.getHeight());
				} else {
					this.method.setHeight((int) (score - oldScore)
							+ this.method.getHeight());
				}
				this.headerCell.setData(this.method);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.toolbar.setTitle(R.string.shipment_detail);
		this.methodId = getIntent().getIntExtra("methodId", 0);
		// The content extra marks a caller that passed the whole record, so the header shows at
		// once; without it only methodId is known.
		if (getIntent().getStringExtra("content") != null) {
			this.method = new ShipmentInfo();
			this.method.setPackageCount(this.methodId);
			this.method.setTrackingNumber(getIntent().getStringExtra("content"));
			this.method.setCarrier(getIntent().getStringExtra("from"));
			this.method.setHeight(getIntent().getIntExtra("totalgrade", 0));
			this.method.setDepth(getIntent().getIntExtra("rtqty", 0));
			this.method.setWeight(getIntent().getIntExtra("hotqty", 0));
		}
		// headId and headType are set before bindHeader, which may call loadComments.
		this.headId = this.methodId;
		this.headType = 3;
		this.showScore = true;
		this.writeButton.setEnabled(true);
		this.writeButton.setText(R.string.write_comment);
		setFooterVisible(true);
		setHeadVisible(true);
		showAdBanner(this.headType, true, false, true);
		resumeAdBanner();
		bindHeader(true);
	}

	/**
	 * One header row once headerCell exists, none while the record is still loading.
	 */
	@Override
	protected int getFirstSectionCount() {
		int count = 0;
		if (this.headerCell != null)
			count++;
		return count;
	}

	@Override
	protected int getSecondSectionCount() {
		return 0;
	}

	@Override
	protected int getThirdSectionCount() {
		return 0;
	}

	@Override
	protected View getFirstSectionView(int position, View convertView,
			ViewGroup parent) {
		return this.headerCell;
	}

	@Override
	protected View getSecondSectionView(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	protected View getThirdSectionView(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	protected void onActionClicked() {
	}

	@Override
	protected void onCommentAdded() {
		this.modified = true;
	}

	@Override
	protected void onShareClicked() {
	}

	@Override
	protected boolean isBackAllowed() {
		// modified is set by a rating change or by onCommentAdded; the result carries the id and
		// new totals under the keys MethodActivity.onActivityResult reads.
		if (this.modified) {
			Intent intent = new Intent();
			intent.putExtra("symptomId", this.method.getPackageCount());
			intent.putExtra("totalgrade", this.method.getHeight());
			intent.putExtra("rtQty", this.method.getDepth());
			setResult(RESULT_OK, intent);
		}
		return super.isBackAllowed();
	}

	private class LoadDetailTask extends AsyncTask<Void, Integer, Boolean> {
		private LoadDetailTask() {
		}

		protected Boolean loadDetail(Void[] params) {
			MethodListRequest request = new MethodListRequest();
			// Success needs fetchById to return 0 and a nonzero total; the first returned record
			// replaces method.
			if ((request.fetchById(MethodDetailActivity.this.methodId) == 0)
					&& (request.getTotal() > 0)) {
				MethodDetailActivity.this.method = ((ShipmentInfo) request.getMethods()
						.get(0));
				return Boolean.valueOf(true);
			}
			return Boolean.valueOf(false);
		}

		/**
		 * Runs on the UI thread through onPostExecute; dismissProgress runs after success and
		 * failure alike.
		 */
		protected void onDetailLoaded(Boolean result) {
			super.onPostExecute(result);
			if (result.booleanValue())
				MethodDetailActivity.this.bindHeader(false);
			else if (!MethodDetailActivity.this.paused) {
				Toast.makeText(MethodDetailActivity.this.getApplicationContext(), R.string.toast_unknown_error,
						Toast.LENGTH_SHORT).show();
			}
			MethodDetailActivity.this.dismissProgress();
		}

		@Override
		protected Boolean doInBackground(Void[] params) {
			return loadDetail(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDetailLoaded(result);
		}
	}
}

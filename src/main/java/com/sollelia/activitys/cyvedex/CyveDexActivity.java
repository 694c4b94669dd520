/*
 * Shows a paged list of Reminder entries, fetched 25 at a time, and opens a detail screen for a
 * tapped entry. onCreate wires up the list and adapter and starts the first CyveDexLoader. Each
 * later load is triggered by the list's load-more callback. Every loader appends to the shared
 * cravingTimes list, which the adapter reads for its count and rows. Tapping an entry starts
 * CyveDexDetailActivity for a result, and onActivityResult writes the returned counts back into
 * the matching entry so its row refreshes without a reload.
 */
package com.sollelia.activitys.cyvedex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.cyvedex.view.CyveDexCellView;
import com.sollelia.model.Reminder;
import com.sollelia.view.PullRefreshListView;

import java.util.Iterator;
import java.util.List;

import cyvedex.CyveDexListTask;

public class CyveDexActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_list_no_button);
		
		initTitleBar();
		
		toolbar.setTitle(R.string.bigsale);
		listView = (PullRefreshListView) findViewById(R.id.list);
		
		// Only load-more paging is used; pull-to-refresh is off, so the list is never cleared and
		// reloaded from the start.
		listView.setPullToRefreshEnabled(false);
		listView.setSelected(true);
		listView.setDivider(true);

		listView.getRefreshableView().setOnItemClickListener(this);
		
		listView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_bk_color));
		
		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				new CyveDexLoader().execute();
			}
		});
		adapter = new CyveDexAdapter();
		listView.getRefreshableView().setAdapter(adapter);
		listView.setLoadMoreEnabled(true);
		// The first page is requested right away, with the loading indicator shown before the task
		// starts.
		listView.setLoadingMore(true);
		new CyveDexLoader().execute();
	}

	private class CyveDexLoader extends AsyncTask<Void, Void, Integer> {
		List items;
		private CyveDexLoader() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			int setCount = 0;
			if(cravingTimes != null)
				setCount = cravingTimes.size();
				
			CyveDexListTask task = new CyveDexListTask();
			int ret = task.fetchCravingTimes(setCount, 25);
			if(ret == 0) {
				items = task.getItems();
			} else {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			
			// Load-more is switched off before the result is checked and switched back on only
			// when a full page arrived: 25 items keeps paging on, while 10 items, an empty page or
			// a failure ends it.
			listView.setLoadMoreEnabled(false);
			
			if(result == 0) {
				if(items != null && items.size() > 0) {
					if(cravingTimes == null)
						cravingTimes = items;
					else
						cravingTimes.addAll(items);
					adapter.notifyDataSetChanged();
					if(items.size() >= 25)
						listView.setLoadMoreEnabled(true);
					items = null;
					
				}
			} else {
				// The error toast is skipped while the activity is paused.
				if(!paused) {
					Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}
	
	private class CyveDexAdapter extends BaseAdapter {
		public CyveDexAdapter() {
		}
		
		@Override
		public int getCount() {
			if(cravingTimes == null)
				return 0;
			return cravingTimes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if(convertView == null)
				v = new CyveDexCellView(context);
			else
				v = convertView;
			
			// Rows are read straight from cravingTimes by position; the cell gets the label,
			// repeat days and minute as its two counts, and the ringtone as its image source.
			Reminder itemNews = (Reminder)cravingTimes.get(position);
			CyveDexCellView cellItem = (CyveDexCellView)v;
			cellItem.bind(itemNews.getLabel(), itemNews.getRepeatDays(), itemNews.getMinute(), itemNews.getRingtone());
			
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position is shifted down by one, so position 1 maps to the first entry.
		Reminder itemNews = (Reminder)cravingTimes.get(position - 1);
		
		Intent intent = new Intent();
		// CyveDexDetailActivity reads these keys; the value under "cravingtimeid" is getAlarmHour,
		// which onActivityResult later uses to find the entry again.
		intent.putExtra("cravingtimeid", itemNews.getAlarmHour());
		intent.putExtra("cravingtimename", itemNews.getLabel());
		intent.putExtra("commentqty", itemNews.getRepeatDays());
		intent.putExtra("hotqty", itemNews.getReminderId());
		intent.putExtra("attitudeqty", itemNews.getMinute());

		intent.setClass(this, CyveDexDetailActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the first entry whose getAlarmHour equals the returned id is updated; its repeat
		// days and minute take the returned comment and attitude counts.
		if(requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
			int newsId = data.getIntExtra("cravingtimeid", 0);
			int commentCount = data.getIntExtra("commentqty", 0);
			int attitudeCount = data.getIntExtra("attitudeqty", 0);
			Iterator<Reminder> ni = cravingTimes.iterator();
			while(ni.hasNext()) {
				Reminder itemNews = ni.next();
				if(itemNews.getAlarmHour() == newsId) {
					itemNews.setRepeatDays(commentCount);
					itemNews.setMinute(attitudeCount);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Shared by startActivityForResult and the check in onActivityResult, so both use the same
	 * value.
	 */
	int requestCode = 1;
	CyveDexAdapter adapter;
	List cravingTimes;
	PullRefreshListView listView;
}

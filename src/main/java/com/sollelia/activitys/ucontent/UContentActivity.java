/*
 * Shows a pull-to-refresh list of user content rows, loads them in pages of 25 from a local
 * UserContentStore and pulls newer rows from a server with RefreshTask, which saves them to the
 * store and puts them at the top of the list. The lists items and itemDetails are shared by the
 * adapter, both loaders and the listeners; each row's sub-items are picked from itemDetails by the
 * row's wind speed. shownIds and clickedIds collect row ids while the screen is open, and
 * onDestroy reports them from a separate thread. Taps go to openDetail, which picks a detail
 * screen by a numeric type code.
 */
package com.sollelia.activitys.ucontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import util.ReminderScheduler;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.change.ChangeDetailActivity;
import com.sollelia.activitys.comment.CommentDetailActivity;
import com.sollelia.activitys.method.MethodDetailActivity;
import com.sollelia.activitys.news.NewsDetailActivity;
import com.sollelia.activitys.rt.ViewRtActivity;
import com.sollelia.activitys.symptom.SymptomDetailActivity;
import com.sollelia.activitys.ucontent.view.UContentInforCell;
import com.sollelia.activitys.ucontent.view.UContentUserRtCell;
import com.sollelia.activitys.wsr.WsrActivity;
import com.sollelia.model.ExtendedRankedItem;
import com.sollelia.model.WeatherReading;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.UContentRequest;

import app.db.UserContentStore;

public class UContentActivity extends baseActivityWithTitlebar{
	PullRefreshListView listView;
	ContentAdapter adapter;
	List items;
	List itemDetails;
	List shownIds;// ids of contents that have been scrolled into view
	/**
	 * Ids of tapped rows, without duplicates; created on the first click.
	 */
	List clickedIds;
	
	/**
	 * Registered as the list's scroll listener, not as a refresh listener. List positions run one
	 * ahead of indices into items, so visible positions 1 to 4 map to items 0 to 3.
	 */
	private PullRefreshListView.OnRefreshListener scrollListener = new PullRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			int start = listView.getRefreshableView().getFirstVisiblePosition() - 1 ;
			int end = listView.getRefreshableView().getLastVisiblePosition() - 1;
			if (start < 0) start = 0;
		
			// An end below zero means only the row before the first item is visible, so there is
			// nothing to record.
			if (items!=null && items.size() >= start && end >= 0) {
				if (shownIds == null) shownIds = new ArrayList();
				
				// The bound on items.size() stops the loop at the last item when trailing rows
				// past it are visible.
				while (start <= end && start < items.size()) {
					// A row's wind speed is its id, both here and as the bonus key used by
					// filterSubItems.
					int newid = ((WeatherReading) items.get(start)).getWindSpeed();					
					boolean isExist = false;
					for (int i=0;i<shownIds.size();i++) {
						if (((Integer) shownIds.get(i)).intValue() == newid) {
							isExist = true; 
							break;
						}
					}
					if (!isExist) {
						shownIds.add(Integer.valueOf(newid));
					}
					start++;
				}				
			}
		}		
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {			
			
			// Same one-position offset as in the scroll listener.
			WeatherReading item = (WeatherReading) items.get(position - 1);
			
			
			if (clickedIds != null) {
				boolean isExist = false;
				// Scans backwards, so ids tapped recently are found first.
				for (int i=clickedIds.size()-1;i>=0;i--) {
					if (((Integer) clickedIds.get(i)).intValue() == item.getWindSpeed()) {
						isExist = true; 
						break;
					}
				}
				if (!isExist) {
					clickedIds.add(Integer.valueOf(item.getWindSpeed()));
				}
			} else {
				clickedIds = new ArrayList();
				clickedIds.add(Integer.valueOf(item.getWindSpeed()));
			}
			
			// The wind direction is the type code and the dew point is the target id.
			openDetail(item.getWindDirection(), item.getDewPoint());
		}
		
	};
	
	private UContentUserRtCell.OnCellClickListener cellClickListener = new UContentUserRtCell.OnCellClickListener() {
		@Override
		public void onCellClick(int type, int id) {
			openDetail(type, id);
		}
	};
	
	/**
	 * Returns the entries of itemDetails whose bonus equals the given bonus, keeping only the
	 * first entry seen for each rank, then sorts them. For example, entries (bonus 7, rank 2), (7,
	 * 2), (7, 1), (8, 1) with bonus 7 give two entries, ranks 2 and 1. The rank argument only has
	 * to be positive; if either argument is zero or less, the result is empty.
	 */
	public List filterSubItems(int bonus, int rank) {
		List filterList = new ArrayList();
		if (bonus > 0 && rank > 0) {
			for (int i=0;i<itemDetails.size();i++) {
				ExtendedRankedItem item = (ExtendedRankedItem) itemDetails.get(i);
				if (item.getBonus() == bonus) {
					// check if new item is in filter already
					boolean isExist = false;
					for (int j=0,len=filterList.size();j<len;j++) {
						ExtendedRankedItem filterItem = (ExtendedRankedItem) filterList.get(j);
						if (filterItem.getRank() == item.getRank()) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						filterList.add(item);
					}
				}
			}
			
			// ExtendedRankedItem must be Comparable, or this throws ClassCastException.
			Collections.sort(filterList);
		}
		
		return filterList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ai_recommendation);
		toolbar.setTitle(R.string.recommendation);
		// Without a contact, none of the list setup or loading below happens.
		if (!util.AppUtils.hasAnyContact(app.getMeasurement())) return;
		
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setDivider(false);
		listView.getRefreshableView().setOnItemClickListener(itemClickListener);
		listView.setOnListScrollListener(scrollListener);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {			
			@Override
			public void onRefresh() {		
				new RefreshTask().execute();
			}
		});
		
		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		
		// Tapping the toolbar starts a refresh only when none is in progress, so two tasks are not
		// started at once.
		toolbar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (!listView.isRefreshing()) {
					listView.setRefreshing(true);
					new RefreshTask().execute();
				}			 
			}
		});
		
		adapter = new ContentAdapter();
		listView.getRefreshableView().setAdapter(adapter);
		// The adapter must be set before loadMore, which calls notifyDataSetChanged; cached rows
		// show before the server refresh ends.
		loadMore();
		listView.setPullToRefreshEnabled(true);
		listView.setRefreshing(true);
		new RefreshTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Reports only when something was collected, off the main thread, and then empties both
		// lists.
		if ((clickedIds != null && clickedIds.size() > 0) || (shownIds != null && shownIds.size() > 0)) {
			new Thread() {
				@Override
				public void run() {
					api.UContentStatsRequest uState = new api.UContentStatsRequest();
					uState.report(shownIds, clickedIds);
					
					if (shownIds != null) shownIds.clear();
					if (clickedIds != null) clickedIds.clear();
				}
			}.start();
		}
	}
	
	private class ContentAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			WeatherReading item = (WeatherReading) items.get(position);
			// Type 0 is a row with visibility above zero and wind direction 10 or 20; any other
			// row is type 1. For example, visibility 3 with direction 20 gives 0, and direction 30
			// gives 1.
			if (item.getVisibility() <= 0 || (item.getWindDirection() != 10 && item.getWindDirection() != 20)) {
				return 1;
			}
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// getItemViewType only returns 0 or 1, both below this count.
			return 5;
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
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
			int type = getItemViewType(position);
			
			// Recycled views come back for the same row type, so the casts below match the view's
			// class.
			if (convertView == null) {
				if (type == 0) {
					convertView = new UContentUserRtCell(context, screenWidth);
					((UContentUserRtCell) convertView).setOnCellClickListener(cellClickListener);
				} else {
					convertView = new UContentInforCell(context, screenWidth);
				}
			}
			
			WeatherReading item = (WeatherReading) items.get(position);
			// Sub-items are filtered again each time a row is bound.
			List subIntems = filterSubItems(item.getWindSpeed(), item.getMaxTemperature());
					
			if (type == 0) {
				((UContentUserRtCell) convertView).bindUser(item, subIntems);
			} else {
				((UContentInforCell) convertView).bindInfo(item, subIntems);
			}
		
			// Only the last row gets bottom padding; the others reset it because views are reused.
			if ((position + 1) == items.size()) {
				convertView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.padding_normal));		
			} else {
				convertView.setPadding(0, 0, 0, 0);		
			}
			return convertView;
		}
	}
		
	/**
	 * Reads the next page from the store, starting at the number of rows already held. With 50
	 * rows loaded, it asks for rows 50 to 74. This runs on the calling thread.
	 */
	private void loadMore() {
		int start = items != null ? items.size() : 0;
		
		UserContentStore idb = new UserContentStore(context);
		List list = idb.loadContents(start, 25);
		// Reads the details that belong to this page's rows.
		List details = idb.loadPhotos(list);
		
		if (list.size() > 0) {
			if (items == null) {
				items = list;
				itemDetails = details;
			} else {
				items.addAll(list);
				itemDetails.addAll(details);
			}
			adapter.notifyDataSetChanged();
		}
		
		// A short page means the store has no more rows, so loading more is turned off.
		if (list.size() < 25) {
			listView.setLoadMoreEnabled(false);
		} else {
			listView.setLoadMoreEnabled(true);
		}
		if (listView.isLoadingMore()) listView.stopLoadingMore();
	}
	
	/**
	 * Fetches content newer than the last timestamp and saves it in doInBackground; onPostExecute
	 * merges it into the lists on the UI thread.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Boolean> {
		List newItems;
		List newDetails;
		@Override
		protected Boolean doInBackground(Void... params) {
			UContentRequest uContent = new UContentRequest();
			int state = uContent.fetch(app.getMeasurement().getSequence(), ReminderScheduler.getLastTimestamp(app.getTrainingInfo()));
			
			// State 0 is success, even when no new items came back.
			if (state == 0) {
				if (uContent.getItemCount() > 0) {
					newItems = uContent.getItems();
					if (uContent.getDetailCount() > 0 && uContent.getDetails() != null) {
						newDetails = uContent.getDetails();
					} else {
						newDetails = new ArrayList();
					}
					
					UserContentStore idb = new UserContentStore(context);
					idb.saveContentsAndPhotos(newItems, newDetails);						
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			super.onPostExecute(result);

			if (result) {
				if (newItems != null && newItems.size() != 0) {
					if (items == null) {
						items = newItems;
						itemDetails = newDetails;
					} else {
						// New rows go to the top, while details are appended; order in itemDetails
						// does not matter, because lookups filter by bonus.
						items.addAll(0, newItems);
						itemDetails.addAll(newDetails);
					}
					adapter.notifyDataSetChanged();
					String msg = String.format(getString(R.string.success_recommendation_update), newItems.size());
					Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.success_recommendation_noupdate, Toast.LENGTH_SHORT).show();
				}
			} else {
				// The failure message shows only while the refresh indicator is visible and the
				// activity is not paused; pull-to-refresh stays off after a failure.
				if (listView.isRefreshing() && !paused) {
					Toast.makeText(getApplicationContext(), R.string.fail_recommendation_update, Toast.LENGTH_SHORT).show();
				}
				listView.setPullToRefreshEnabled(false);
			}
			
			// Ends the refresh indicator whether the task succeeded or not.
			if (listView.isRefreshing()) listView.refreshList();
		}		
	}
	
	/**
	 * Type codes: 10 opens a topic, 20 a comment, 30 a method, 31 a symptom, 32 a change, 40 a wsr
	 * and 50 a news item. Other codes, or a type or id of zero or less, open nothing.
	 */
	private void openDetail(int type, int id) {
		if (type > 0 && id > 0) {
			if (type != 10) {
				if (type == 20) {
					Intent intent = new Intent();
					intent.putExtra("commentid", id);
					intent.setClass(context, CommentDetailActivity.class);
					context.startActivity(intent);
				} else if (type == 40) {
					Intent intent = new Intent();
					intent.putExtra("wsrid", id);
					intent.setClass(context, WsrActivity.class);
					context.startActivity(intent);
				} else if (type == 50) {
					Intent intent = new Intent();
					intent.putExtra("newsid", id);
					intent.setClass(context, NewsDetailActivity.class);
					context.startActivity(intent);
				} else {
					switch (type) {
					case 30:
						Intent intent = new Intent();
						intent.putExtra("methodId", id);
						intent.setClass(context, MethodDetailActivity.class);
						context.startActivity(intent);
						break;
						
					case 31:
						intent = new Intent();
						intent.putExtra("symptomId", id);
						intent.setClass(context, SymptomDetailActivity.class);
						context.startActivity(intent);
						break;
						
					case 32:
						intent = new Intent();
						intent.putExtra("changeid", id);
						intent.setClass(context, ChangeDetailActivity.class);
						context.startActivity(intent);
						break;
					}					
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("topicid", id);
				intent.setClass(context, ViewRtActivity.class);
				context.startActivity(intent);
			}
		}
	}
}

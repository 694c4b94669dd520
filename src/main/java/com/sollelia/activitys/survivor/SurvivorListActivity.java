/*
 * Shows survivor data as month calendars, loading five months per page and going back in time each
 * time the user pulls at the top. LoadMonthsTask.onPreExecute builds empty day entries for the
 * next five older months, appends them to monthLists and records the date range they cover.
 * doInBackground requests the current user's records for that range and copies values into the
 * matching day entries. onPostExecute clears the loading flag, decides whether older data can
 * still be requested and refreshes the adapter. MonthAdapter reads monthLists in reverse, so the
 * oldest month sits at the top.
 */
package com.sollelia.activitys.survivor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.SurvivorMonthDateView;
import com.sollelia.model.InvoiceLine;
import com.sollelia.view.message.SKMessageListView;

import app.config.ViewConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import survivor.GetSurvivorByDateRequest;

public class SurvivorListActivity extends baseActivityWithTitlebar {

	SKMessageListView messageListView;

	/**
	 * Keys run from 0 upward in insertion order: index 0 holds the newest month and the last index
	 * holds the oldest.
	 */
	SparseArray monthLists;
	MonthAdapter monthAdapter;

	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a top pull cannot start a second task
	 * while one is running.
	 */
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setNavigationBarColorStyle(4);
		setContentView(R.layout.activity_survivor_list);

		toolbar.setTitle(R.string.sk_survivor_list);

		monthAdapter = new MonthAdapter();

		messageListView = (SKMessageListView) findViewById(R.id.listView);
		messageListView.setAdapter(monthAdapter);
		messageListView.setClickable(false);

		monthLists = new SparseArray();

		new LoadMonthsTask().execute();

		messageListView.setOnLoadMoreDataListener(new SKMessageListView.OnLoadMoreDataListener() {

			@Override
			public void onScrollPosition(int lastVisibleItemPosition) {}

			@Override
			public void onLoadMoreBottom() {}

			@Override
			public void onLoadMoreTop() {

				if (!loading) {

					new LoadMonthsTask().execute();

					// execute() calls onPreExecute on this thread before returning, so the empty
					// month grids are already added when the top indicator ends; record values
					// fill in later.
					messageListView.finishTopLoading();
				}
			}
		});
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return null == monthLists ? 0 : monthLists.size();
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

			if (null == convertView) {

				convertView = new SurvivorMonthDateView(context, screenWidth);
			}

			((SurvivorMonthDateView) convertView).setData((List) monthLists.valueAt(monthLists.size() - position - 1));

			return convertView;
		}
	}

	private class LoadMonthsTask extends AsyncTask<Void, Void, Boolean> {

		final int monthsPerPage = 5;

		String oldestDate;
		String newestDate;
		int recordCount = 0;

		boolean wasEmpty;

		@Override
		protected Boolean doInBackground(Void... params) {

			GetSurvivorByDateRequest request = new GetSurvivorByDateRequest();

			int returnCode = request.getSurvivorByDate(app.getCurrentUser().getSequence(), oldestDate, newestDate);

			if (0 == returnCode) {

				recordCount = request.getTotalResult();

				if (request.getTotalResult() > 0) {

					boolean canBeClosed;

					for (int i = request.getSurvivors().size() - 1; i >= 0; i--) {

						InvoiceLine line = (InvoiceLine) request.getSurvivors().get(i);

						// The description must start with a yyyy-MM-dd date: characters 0–4 give
						// the year, 5–7 the month and 8–10 the day. A shorter or non-numeric
						// description throws here.
						int year = Integer.valueOf(line.getDescription().substring(0, 4)).intValue();
						int month = Integer.valueOf(line.getDescription().substring(5, 7)).intValue();
						int day = Integer.valueOf(line.getDescription().substring(8, 10)).intValue();

						// Marks a match so that both the inner and outer loops stop at the first
						// matching day.
						canBeClosed = false;

						for (int j = 0; j < monthLists.size(); j++) {

							Iterator it = ((List) monthLists.valueAt(j)).iterator();

							while (it.hasNext()) {

								ViewConfig config = (ViewConfig) it.next();

								// Each ViewConfig stands for one day: row height holds the year,
								// column count the month (1–12), page width the day of the month.
								// Every loaded month is searched, not only the new page.
								if (year == config.getRowHeight() && month == config.getColumnCount() && day == config.getPageWidth()) {

									config.setGapSize(line.getLineNumber());
									config.setMaxItems(line.getTaxAmount());
									config.setPadding(line.getLineTotal());

									// A quantity of zero or less gives a scale of 0 rather than an
									// infinite or NaN ratio.
									if (line.getQuantity() <= 0) {

										config.setScale(0.0F);
									} else {

										// The scale is the discount as a percentage of quantity;
										// for example, discount 3 and quantity 12 give 25.0.
										config.setScale(line.getDiscount() * 100.0F / line.getQuantity());
									}

									canBeClosed = true;

									break;
								}
							}

							if (canBeClosed)
								break;
						}
					}
				}

				return true;
			} else {

				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			loading = false;

			// The threshold is 5 × 18 = 90. A page with 89 results turns off further top loading,
			// while one with 90 or more leaves it on.
			if (recordCount < monthsPerPage * 18) {

				messageListView.setHasMoreTopData(false);
			} else {

				messageListView.setHasMoreTopData(true);
			}

			if (result) {

				monthAdapter.notifyDataSetChanged();
			} else {

				Toast.makeText(context, R.string.sk_network_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loading = true;

			// On the first load the calendar starts at the current month; after that it starts one
			// month before the oldest month already loaded.
			wasEmpty = monthLists == null || monthLists.size() == 0;

			Calendar cal = Calendar.getInstance();

			int year, month, day, dayCount;

			// start one month before the oldest month already loaded
			if (!wasEmpty) {

				List list = (List) monthLists.valueAt(monthLists.size() - 1);

				ViewConfig config = (ViewConfig) list.get(0);
				year = config.getRowHeight();
				month = config.getColumnCount();

				// The day is set to 1 before the year and month change, so a current day such as
				// the 31st cannot roll over into the following month.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month - 1);
				cal.add(Calendar.MONTH, -1);
			}

			// Builds five months in turn, going back one month each time; starting at month M, it
			// produces M, M-1, M-2, M-3 and M-4.
			for (int i = 0; i < monthsPerPage; i++) {

				if (i > 0) {

					cal.add(Calendar.MONTH, -1);
				}

				List list = new ArrayList();

				dayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				for (day = 1; day <= dayCount; day++) {

					cal.set(Calendar.DAY_OF_MONTH, day);

					ViewConfig config = new ViewConfig();
					config.setRowHeight(cal.get(Calendar.YEAR));
					config.setColumnCount(cal.get(Calendar.MONTH) + 1);
					config.setPageWidth(day);
					// The page height holds the day of the week, which the month view uses to
					// place the day.
					config.setPageHeight(cal.get(Calendar.DAY_OF_WEEK));
					config.setGapSize(0);
					config.setScale(0.0F);

					list.add(config);

					// newestDate is the last day of the first month built, and oldestDate is day 1
					// of the fifth month. Together they bound the request made in doInBackground.
					if (i == 0 && day == dayCount) {

						newestDate = AppUtils.formatDate(config.getRowHeight(), config.getColumnCount(), config.getPageWidth());
					}

					if (i == monthsPerPage - 1 && day == 1) {

						oldestDate = AppUtils.formatDate(config.getRowHeight(), config.getColumnCount(), config.getPageWidth());
					}
				}

				// Using size() as the key appends each new, older month at the next index.
				monthLists.put(monthLists.size(), list);
			}

			monthAdapter.notifyDataSetChanged();

			// After a later page loads, the five new months take positions 0–4, so position 5 is
			// the month that was at the top before. This keeps the view in place before the 50dp
			// smooth scroll.
			messageListView.setSelection(monthsPerPage);

			if (!wasEmpty) {

				messageListView.smoothScrollToPositionFromTop(monthsPerPage, AppUtils.dpToPx(context, 50.0F));
			}
		}
	}
}

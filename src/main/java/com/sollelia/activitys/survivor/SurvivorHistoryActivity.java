/*
 * Shows one survivor's history records in a list, or an error panel when there is not enough data.
 * onCreate reads the survivor id, total quantity and day number from the intent. A day number of 1
 * or less goes straight to the error panel and makes no request. Otherwise loadHistory runs the
 * request on a worker thread and posts a success or failure code to the Handler, so handleMessage
 * updates views on the main thread. HistoryAdapter binds each record, together with totalQty, into
 * a HistoryCellView.
 */
package com.sollelia.activitys.survivor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.HistoryCellView;
import com.sollelia.model.SimpleToken;
import com.sollelia.view.SKLoadingView;

import java.util.List;

import survivor.GetSurvivorHistoryRequest;

public class SurvivorHistoryActivity extends baseActivityWithTitlebar implements Handler.Callback {

	ListView listView;

	int survivorId;
	int totalQty;
	int survivorDayNumber;
	List<SimpleToken> records;

	Handler handler;
	/**
	 * handleMessage checks only for loadSuccessWhat, so any other what value is treated as a
	 * failure.
	 */
	int loadSuccessWhat = 0;
	int loadFailureWhat = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setNavigationBarColorStyle(4);
		setContentView(R.layout.activity_survivor_history);

		toolbar.setTitle(R.string.sk_survivor_history);

		survivorId = getIntent().getIntExtra("survivorid", 0);
		totalQty = getIntent().getIntExtra("totalqty", 0);
		// The default of 1 when the extra is absent sends the screen to the error panel without
		// loading anything.
		survivorDayNumber = getIntent().getIntExtra("survivordaynumber", 1);

		handler = new Handler(this);

		listView = (ListView) findViewById(R.id.listView);

		if (survivorDayNumber <= 1) {

			showLoading2();
		} else {

			listView.setSelector(R.color.full_color_index);
			listView.setClickable(false);
			listView.setDividerHeight(0);
			listView.setAdapter(null);

			loadHistory();
		}
	}

	private void showLoading2() {

		listView.setVisibility(View.GONE);

		SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loadingView);

		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(R.mipmap.error_msg, R.string.sk_survi_not_enough);
	}

	private void loadHistory() {

		showLoading();

		new Thread() {

			@Override
			public void run() {

				GetSurvivorHistoryRequest request = new GetSurvivorHistoryRequest();

				// A return code of 0 means success. records is set only when the total result is
				// positive, so it can stay null, and handleMessage treats null the same as an
				// empty list.
				int returnCode = request.getSurvivorHistory(survivorId, -1, -1, 200);

				if (returnCode == 0) {

					if (request.getTotalResult() > 0) {

						records = request.getHistories();
					}

					handler.sendEmptyMessage(loadSuccessWhat);
				} else {

					handler.sendEmptyMessage(loadFailureWhat);
				}
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Progress is dismissed before the paused check, so the spinner that loadHistory started
		// is cleared even when the result is dropped.
		dismissProgress();

		if (paused)
			return false;

		if (msg.what == loadSuccessWhat) {

			if (records != null && records.size() > 0) {

				listView.setAdapter(new HistoryAdapter());
			} else {

				showLoading2();
			}
		} else {

			Toast.makeText(getApplicationContext(), R.string.sk_network_error, Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return null == records ? 0 : records.size();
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

				// ListView hands back used cells as convertView, so a cell is only built when none
				// is available; bind replaces the cell's content each time.
				convertView = new HistoryCellView(context);
			}

			((HistoryCellView) convertView).bind(records.get(position), totalQty);

			return convertView;
		}
	}
}

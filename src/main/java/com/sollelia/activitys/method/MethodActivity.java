/*
 * Shows a paged list of ShipmentInfo rows and opens a detail screen for the one tapped.
 * initListView wires the click and load-more listeners, installs MethodAdapter over items and
 * starts the first loadNextPage. Each page is fetched on a new thread into pendingItems, and the
 * Handler passes the outcome back through handleMessage, which appends the rows and decides
 * whether more pages may be requested. When the detail screen returns, onActivityResult finds the
 * row by getPackageCount and copies the new totals into it.
 */
package com.sollelia.activitys.method;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.method.api.MethodListRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.ShipmentInfo;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MethodActivity extends baseActivityWithTitlebar implements
		Handler.Callback {
	PullRefreshListView listView;
	MethodAdapter adapter;
	Handler handler;
	/**
	 * Message codes the fetch thread posts to handleMessage; the two values must differ.
	 */
	int loadOkWhat = 0;
	int loadFailWhat = 1;
	/**
	 * Rows backing MethodAdapter, appended in handleMessage; the last row's getWidth value is the
	 * cursor for the next page.
	 */
	List items;
	/**
	 * Result of the latest fetch, set by the worker thread before it posts loadOkWhat and cleared
	 * by handleMessage once used.
	 */
	List pendingItems;
	final int defaultState = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the item click uses to open MethodDetailActivity; the loop
		// stops at the first row whose id matches, so with duplicate ids only one row is updated.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (null != data) {
				int methodId = data.getIntExtra("symptomId", 0);
				for (Iterator localIterator = this.items.iterator(); localIterator
						.hasNext();) {
					ShipmentInfo info = (ShipmentInfo) localIterator.next();
					if (info.getPackageCount() == methodId) {
						info.setHeight(data.getIntExtra("totalgrade",
								info.getHeight()));
						info.setDepth(data.getIntExtra("rtQty",
								info.getDepth()));
						this.adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_method);
		this.toolbar.setTitle(R.string.shipment_detail);
		this.listView = ((PullRefreshListView) findViewById(R.id.list));
		this.listView.setPullToRefreshEnabled(false);
		this.listView.setSelected(true);
		this.listView.setDivider(true);
		this.listView.setFastScrollEnabled(false);
		this.listView.setBackgroundColor(ContextCompat.getColor(this.context,
				R.color.white));
		// Built on the thread running onCreate, so messages posted by the fetch thread are handled
		// there, where the views may be touched.
		this.handler = new Handler(this);
		initListView();
	}

	private void initListView() {
		this.listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent,
							View view, int position, long id) {
						// The clicked list position is reduced by one to index items.
						ShipmentInfo info = (ShipmentInfo) MethodActivity.this.items
								.get(position - 1);
						Intent intent = new Intent();
						// These extras let MethodDetailActivity draw its header without fetching
						// the record again.
						intent.putExtra("methodId", info.getPackageCount());
						intent.putExtra("content",
								info.getTrackingNumber());
						intent.putExtra("from", info.getCarrier());
						intent.putExtra("totalgrade", info.getHeight());
						intent.putExtra("rtqty", info.getDepth());
						intent.putExtra("hotqty", info.getWeight());
						intent.setClass(MethodActivity.this,
								MethodDetailActivity.class);
						MethodActivity.this.startActivityForResult(intent, 1);
					}
				});
		this.listView
				.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						MethodActivity.this.loadNextPage();
					}
				});
		this.items = new ArrayList();
		this.adapter = new MethodAdapter();
		this.listView.getRefreshableView().setAdapter(this.adapter);
		// Load-more is shown as in progress before the first page is requested; handleMessage ends
		// it with stopLoadingMore on success and on failure.
		this.listView.setLoadMoreEnabled(true);
		this.listView.setLoadingMore(true);
		loadNextPage();
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == this.loadOkWhat) {
			if (this.pendingItems.size() > 0) {
				this.items.addAll(this.pendingItems);
				this.adapter.notifyDataSetChanged();
			}
			// A short page marks the end: a page of 25 rows keeps load-more on, 12 rows turns it
			// off, and an empty page turns it off too.
			if (this.pendingItems.size() < 25)
				this.listView.setLoadMoreEnabled(false);
			else
				this.listView.setLoadMoreEnabled(true);
			this.pendingItems = null;
		} else if (message.what == this.loadFailWhat) {
			this.listView.setLoadMoreEnabled(false);
			// The error toast is skipped while the activity is paused; load-more stays off after a
			// failure.
			if (!this.paused)
				Toast.makeText(getApplicationContext(), R.string.toast_unknown_error,
						Toast.LENGTH_SHORT).show();
		}
		this.listView.stopLoadingMore();
		return false;
	}

	private void loadNextPage() {
		new Thread() {
			@Override
			public void run() {
				// -1 asks for the first page; otherwise the cursor is the last row's getWidth
				// value.
				int lastId = -1;
				if (MethodActivity.this.items.size() > 0)
					lastId = ((ShipmentInfo) MethodActivity.this.items
							.get(MethodActivity.this.items.size() - 1)).getWidth();
				MethodListRequest request = new MethodListRequest();
				// A return of 0 is treated as success; a zero total still counts as success with
				// an empty page, so handleMessage ends paging.
				if (request.fetchPage(lastId, 25) == 0) {
					if (request.getTotal() > 0)
						MethodActivity.this.pendingItems = request.getMethods();
					else {
						MethodActivity.this.pendingItems = new ArrayList();
					}
					MethodActivity.this.handler
							.sendEmptyMessage(MethodActivity.this.loadOkWhat);
				} else {
					MethodActivity.this.handler
							.sendEmptyMessage(MethodActivity.this.loadFailWhat);
				}
			}
		}.start();
	}

	private class MethodAdapter extends BaseAdapter {
		private MethodAdapter() {
		}

		@Override
		public int getCount() {
			return MethodActivity.this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return MethodActivity.this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views come back as convertView; this adapter only ever creates
			// MethodCellView, so the cast holds for them.
			MethodCellView methodview = (MethodCellView) convertView;
			if (methodview == null) {
				methodview = new MethodCellView(MethodActivity.this.context);
			}
			methodview.setData((ShipmentInfo) MethodActivity.this.items
					.get(position));
			return methodview;
		}
	}
}

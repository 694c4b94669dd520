/*
 * Shows the signed-in user's shop orders as a paged list and lets the user cancel, refund, pay for
 * or open the detail of each order. Orders are fetched 25 at a time on a background thread, each
 * page keyed by the created time of the last loaded order, and the result is posted back to
 * handleMessage, which appends it to the shared orders list. Cancel and refund requests follow the
 * same pattern: a worker thread sets the outcome as a message, and handleMessage updates the
 * matching row on the UI thread. The busy flag blocks a second cancel or refund while one is in
 * flight. Results from the detail and payment screens come back through onActivityResult and patch
 * the matching row in place.
 */
package com.sollelia.activitys.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.shop.view.ConfirmOrderRefundPopupView;
import com.sollelia.activitys.shop.view.ShopOrderCellView;
import com.sollelia.model.Profile;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import shop.ShopOrderCloseRequest;
import shop.ShopOrderListRequest;
import shop.ShopOrderRefundRequest;

public class ShopOrderListActivity extends baseActivityWithTitlebar implements Handler.Callback {
	PullRefreshListView listView;
	OrderListAdapter adapter;
	SKLoadingView loadingView;
	Handler handler;
	/**
	 * orders holds every loaded Profile row and is only changed on the UI thread; fetchedOrders
	 * carries one page from the loader thread to handleMessage.
	 */
	List orders, fetchedOrders;
	/**
	 * True from the start of a cancel or refund request until its result message is handled; while
	 * set, new cancel and refund taps are ignored.
	 */
	boolean busy;
	PopupWindow popupWindow;
	ConfirmOrderRefundPopupView refundPopupView;
	/**
	 * Kept in a field because the refund listener is created once and reused, so it must read the
	 * order of the most recent popup.
	 */
	long refundOrderId;
	final int requestDetail = 1;
	final int requestPay = 2;

	final int msgLoadOk = 1;
	final int msgLoadFailed = 2;
	final int msgRefundOk = 3;
	final int msgRefundFailed = 4;
	final int msgCancelOk = 5;
	final int msgCancelFailed = 6;
	final String orderIdKey = "orderid";

	/**
	 * Rows come straight from orders; getItem and getItemId both return the position itself, not
	 * the order.
	 */
	private class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orders.size();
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
			if (convertView == null) {
				convertView = new ShopOrderCellView(context);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				((ShopOrderCellView) convertView)
						.setOnOrderCellClickedListener(orderCellListener);
			}

			ShopOrderCellView cell = (ShopOrderCellView) convertView;
			cell.setData((Profile) orders.get(position));
			// Only the last row gets extra bottom spacing; other rows reset to zero because
			// recycled cells may still carry that padding.
			if (position + 1 == orders.size()) {
				convertView.setPadding(0, 0, 0, context.getResources()
						.getDimensionPixelSize(R.dimen.margin_distant));
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}
	}

	/**
	 * Shows the full-screen loader only when nothing is listed yet, so paging further keeps the
	 * existing rows visible.
	 */
	private void loadOrders() {
		if (orders == null || orders.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
		}
		new Thread() {
			@Override
			public void run() {
				// -1 requests the first page; otherwise the created time of the last loaded row is
				// the paging cursor.
				long lastId = -1;
				if (orders.size() > 0) {
					lastId = ((Profile) orders.get(orders.size() - 1))
							.getCreatedTime();
				}
				// order statuses to fetch
				StringBuilder sb = new StringBuilder();
				sb.append(1);
				sb.append(",").append(3);
				sb.append(",").append(2);
				sb.append(",").append(8);

				// The filter string sent here is "1,3,2,8,0".
				sb.append(",").append(0);

				ShopOrderListRequest request = new ShopOrderListRequest();
				int result = request.fetchShopOrders(-1, lastId,
						sb.toString(), "", 25);
				// A zero result with no total is treated as an empty page, so handleMessage still
				// sees a list and ends paging.
				if (result == 0) {
					if (request.getTotalResult() > 0)
						fetchedOrders = request.getOrders();
					else
						fetchedOrders = new ArrayList();
					handler.sendEmptyMessage(msgLoadOk);
				} else
					handler.sendEmptyMessage(msgLoadFailed);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_order_list);
		toolbar.setTitle(R.string.pagetitle_my_orders);

		loadingView = (SKLoadingView) findViewById(R.id.loading_container);
		listView = (PullRefreshListView) findViewById(R.id.shop_order_list);
		listView.setPullToRefreshEnabled(false);
		listView.setDivider(false);
		listView.setSelected(false);

		// Messages are handled on the thread that creates the Handler, so the worker threads below
		// never touch views directly.
		handler = new Handler(this);

		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadOrders();
			}
		});

		orders = new ArrayList();
		adapter = new OrderListAdapter();
		listView.getRefreshableView().setAdapter(adapter);

		loadOrders();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes return the order id under the same "orderid" key, since orderIdKey
		// holds that value.
		if ((requestCode == requestDetail || requestCode == requestPay)
				&& resultCode == RESULT_OK && data != null) {
			long modifiedOrderId = 0;
			if (requestCode == requestDetail) {
				modifiedOrderId = data.getLongExtra(orderIdKey, 0);
			} else
				modifiedOrderId = data.getLongExtra("orderid", 0);
			for (int i = 0; i < orders.size(); i++) {
				Profile profile = (Profile) orders.get(i);
				if (profile.getCreatedTime() == modifiedOrderId) {
					// The detail screen sends back order status, refund status and payment date;
					// missing status extras keep the current values.
					if (requestCode == requestDetail) {
						profile.setAge(data.getIntExtra("orderStatus",
								profile.getAge()));
						profile.setGender(data.getIntExtra("refundStatus",
								profile.getGender()));

						profile.setBirthday(data.getStringExtra("paymentDate"));
					} else {
						profile.setAge(1);
						profile.setBirthday(AppUtils.formatDateTime(true, null));
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case msgLoadOk:
			app.setShopOrderUpdated(false);
			for (int i = 0; i < fetchedOrders.size(); i++) {
				orders.add((Profile) fetchedOrders.get(i));
			}
			if (fetchedOrders.size() > 0) {
				adapter.notifyDataSetChanged();
			}
			// A page shorter than 25 means no more data; for example 25 rows keeps load-more on,
			// 10 rows turns it off.
			if (fetchedOrders.size() < 25) {
				listView.setLoadMoreEnabled(false);
			} else {
				listView.setLoadMoreEnabled(true);
			}

			listView.stopLoadingMore();
			// An empty list after a successful load shows the "no orders" state instead of an
			// error.
			if (orders == null || orders.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				loadingView.showError(R.drawable.loading_empty,
						R.string.shop_no_order);
			} else {
				loadingView.setVisibility(View.GONE);
			}
			break;
		case msgLoadFailed:
			listView.setLoadMoreEnabled(false);
			listView.stopLoadingMore();
			// A failure with rows already shown keeps them and only shows a toast, skipped while
			// the activity is paused.
			if (orders == null || orders.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				loadingView.showError(R.drawable.loading_error,
						R.string.error_page_loading);
			} else {
				loadingView.setVisibility(View.GONE);
				if (!paused) {
					Toast.makeText(getApplicationContext(),
							R.string.error_loading_page_video_later,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case msgRefundOk:
		case msgCancelOk:
			Bundle bundle = msg.getData();
			long orderId = bundle.getLong(orderIdKey);
			for (int i = 0; i < orders.size(); i++) {
				Profile profile = (Profile) orders.get(i);
				if (profile.getCreatedTime() == orderId) {
					// Refund success sets refund status to 1; cancel success sets order status to
					// 9. Both match the row by its created time as id.
					if (msg.what == msgRefundOk) {
						profile.setGender(1);
					} else {
						profile.setAge(9);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
			busy = false;
			break;
		case msgRefundFailed:
		case msgCancelFailed:
			if (!paused) {
				Toast.makeText(getApplicationContext(),
						R.string.operation_failed_later, Toast.LENGTH_SHORT)
						.show();
			}
			busy = false;
			break;
		}

		// Load results hide the title bar progress; cancel and refund results dismiss the dialog
		// shown by showLoading.
		if (msg.what == msgLoadOk || msg.what == msgLoadFailed) {
			hideProgressBar();
		} else {
			dismissProgress();
		}
		return false;
	}

	ShopOrderCellView.OnOrderCellClickListener orderCellListener = new ShopOrderCellView.OnOrderCellClickListener() {
		@Override
		public void onCancelOrder(final long orderId) {
			// Ignored while another cancel or refund is pending.
			if (busy)
				return;

			AlertDialog.Builder alt_bld = null;
			alt_bld = new AlertDialog.Builder(context);
			alt_bld.setMessage(R.string.shop_confirm_cancel_order);
			alt_bld.setTitle(R.string.shop_cancel_order_title);

			alt_bld.setPositiveButton(
					context.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancelOrder(orderId);
							dialog.dismiss();
						}
					});

			alt_bld.setNegativeButton(context.getResources().getString(
					R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = alt_bld.create();
			alert.show();
		}

		@Override
		public void onRowClick(long orderId) {
			for (int i = 0; i < orders.size(); i++) {
				Profile profile = (Profile) orders.get(i);
				if (profile.getCreatedTime() == orderId) {
					Intent intent = new Intent();
					intent.putExtra(orderIdKey, profile.getCreatedTime());
					intent.putExtra("totalFee", profile.getWeight());
					intent.putExtra("shipFee", profile.getHeight());
					intent.putExtra("receiverName", profile.getFirstName());
					intent.putExtra("receiverPhone", profile.getLastName());
					intent.putExtra("receiverState", profile.getEmail());
					intent.putExtra("receiverCity", profile.getPhone());
					intent.putExtra("receiverTown", profile.getCity());
					intent.putExtra("receiverZip", profile.getCountry());
					intent.putExtra("receiverAddress", profile.getAvatarUrl());
					intent.putExtra("buyerComment", profile.getNickname());
					intent.putExtra("orderStatus", profile.getAge());
					intent.putExtra("refundStatus", profile.getGender());
					intent.putExtra("paymentDate", profile.getBirthday());
					intent.putExtra("shipCompany", profile.getBio());
					intent.putExtra("shipNo", profile.getOccupation());
					intent.putExtra("shipStatus", profile.getPoints());
					intent.putExtra("shipDate", profile.getWebsite());
					intent.putExtra("shipResultUrl", profile.getLanguage());
					intent.putExtra("creDate", profile.getTimezone());
					intent.putParcelableArrayListExtra("orderItems",
							(ArrayList) profile.getFriends());
					intent.putParcelableArrayListExtra("orderShips",
							(ArrayList) profile.getTags());

					intent.setClass(ShopOrderListActivity.this,
							ShopOrderDetailActivity.class);
					startActivityForResult(intent, requestDetail);
				}
			}
		}

		@Override
		public void onConfirmReceipt(long orderId) {
			if (busy)
				return;
			showRefundPopup(orderId);
		}

		@Override
		public void onPayOrder(long orderId) {
			for (int i = 0; i < orders.size(); i++) {
				Profile profile = (Profile) orders.get(i);
				if (profile.getCreatedTime() == orderId) {
					Intent intent = new Intent();
					intent.putExtra("orderid", orderId);
					intent.putExtra("totalfee", profile.getWeight());
					intent.putExtra("shipfee", profile.getHeight());
					intent.putParcelableArrayListExtra("orderitems",
							(ArrayList) profile.getFriends());
					intent.putExtra("fromorderpage", true);
					intent.setClass(ShopOrderListActivity.this,
							ShopPaymentActivity.class);
					startActivityForResult(intent, requestPay);
					break;
				}
			}
		}
	};

	/**
	 * The popup view and window are built once and reused; each call clears the previous reason
	 * choice and records the new order id.
	 */
	private void showRefundPopup(final long orderId) {
		refundOrderId = orderId;
		if (refundPopupView == null) {
			refundPopupView = new ConfirmOrderRefundPopupView(context);
			refundPopupView
					.setOnConfirmRefundListener(new ConfirmOrderRefundPopupView.OnConfirmRefundListener() {

						@Override
						public void onDismiss() {
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}

						@Override
						public void onConfirm(int reason) {
							// Uses the field, not the orderId parameter, because this listener was
							// created for the first popup and is reused.
							applyRefund(refundOrderId, reason);
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
						}
					});
		}
		refundPopupView.clearReasonSelection();

		if (popupWindow == null) {
			popupWindow = new PopupWindow(refundPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					ContextCompat.getColor(context, R.color.black_75alpha)));
		} else {
			popupWindow.setContentView(refundPopupView);
		}
		popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sets busy before the thread starts so a second tap can't start another request before this
	 * one finishes.
	 */
	private void cancelOrder(final long orderId) {
		showLoading();
		busy = true;
		new Thread() {
			@Override
			public void run() {
				// The order id is DES-encrypted with the measurement sequence as key; an empty
				// result fails the request without contacting the server.
				String orderKey = AppUtils.encryptDes(
						String.valueOf(orderId),
						String.valueOf(app.getMeasurement().getSequence()));
				if (!TextUtils.isEmpty(orderKey)) {
					ShopOrderCloseRequest closeRequest = new ShopOrderCloseRequest();
					if (closeRequest.closeShopOrder(orderKey) == 0) {
						Bundle bundle = new Bundle();
						bundle.putLong(orderIdKey, orderId);
						Message message = new Message();
						message.what = msgCancelOk;
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(msgCancelFailed);
					}
				} else {
					handler.sendEmptyMessage(msgCancelFailed);
				}
			}
		}.start();
	}

	private void applyRefund(final long orderId, final int reason) {
		showLoading();
		busy = true;
		// Same key derivation and message flow as cancelOrder, with the chosen reason sent to the
		// refund request.
		new Thread() {
			@Override
			public void run() {
				String orderKey = AppUtils.encryptDes(
						String.valueOf(orderId),
						String.valueOf(app.getMeasurement().getSequence()));
				if (!TextUtils.isEmpty(orderKey)) {
					ShopOrderRefundRequest refundRequest = new ShopOrderRefundRequest();
					if (refundRequest.refundShopOrder(app.getMeasurement().getName(), orderKey,
							reason) == 0) {
						Bundle bundle = new Bundle();
						bundle.putLong(orderIdKey, orderId);
						Message message = new Message();
						message.what = msgRefundOk;
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(msgRefundFailed);
					}
				} else {
					handler.sendEmptyMessage(msgRefundFailed);
				}
			}
		}.start();
		// Runs right after the thread starts, whether or not the refund succeeds.
		BackgroundTasks.uploadInBackground(5, 0, 0, orderId);
	}
}

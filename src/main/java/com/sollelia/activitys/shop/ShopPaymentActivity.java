/*
 * Takes payment for one shop order through either Alipay or WeChat Pay and then confirms the
 * payment with the shop server. Order id, amounts and items arrive as intent extras from the order
 * list. Each path first fetches payment data from the server on a worker thread, caches it in
 * fields, and posts a message to handleMessage, which starts the payment SDK. A successful SDK
 * result leads to queryPayResult, whose message opens the result screen and, on success, returns
 * the order id to the caller.
 */
package com.sollelia.activitys.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import payment.PayResultParser;

import com.alipay.sdk.app.PayTask;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.shop.view.ShopOrderItemCellView;
import com.sollelia.model.ShopOrderItemInfo;

import util.AppUtils;
import util.BackgroundTasks;

import app.api.AlipayOrderInfoRequest;
import app.api.WxPayPrepayRequest;

import java.util.List;
import java.util.Map;

import shop.ShopOrderPayRequest;

import picker.PhonePicker;

@SuppressLint("DefaultLocale")
public class ShopPaymentActivity extends baseActivityWithTitlebar implements
		Handler.Callback, CompoundButton.OnCheckedChangeListener {
	TextView totalFeeView, shipFeeView;
	RadioButton alipayRadio, wxRadio;
	Button payButton;
	Handler handler;
	long orderId;
	float totalFee, shipFee;
	/**
	 * Filled by the prepare requests and reused on later taps: payOrderInfo for Alipay, and
	 * payTradeNo, paySignature and payKey for WeChat.
	 */
	String payKey, payTradeNo, paySignature, payOrderInfo;
	boolean fromOrderPage;
	List orderItems;

	final int msgPrepareOk = 1;
	final int msgPrepareFailed = 2;
	final int msgAlipayResult = 3;
	final int msgWxPrepareOk = 4;
	final int msgWxPrepareFailed = 5;
	final int msgPaySuccess = 10;
	final int msgPayFailed = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_payment);
		toolbar.setTitle(R.string.pagetitle_pay);

		totalFeeView = (TextView) findViewById(R.id.shop_payment_total_fee);
		shipFeeView = (TextView) findViewById(R.id.shop_payment_ship_fee);
		payButton = (Button) findViewById(R.id.shop_payment_pay_button);

		handler = new Handler(this);

		orderId = getIntent().getLongExtra("orderid", 0);
		totalFee = getIntent().getFloatExtra("totalfee", 0);
		shipFee = getIntent().getFloatExtra("shipfee", 0);
		fromOrderPage = getIntent().getBooleanExtra("fromorderpage", false);

		totalFeeView.setText(getString(R.string.shop_amount_shown) + "  "
				+ AppUtils.formatDecimal(totalFee, 2) + " "
				+ getString(R.string.currency));
		shipFeeView.setText(String.format(getString(R.string.shop_ship_fee_hint),
				shipFee));

		// With no valid order id the item list is hidden and setup stops here, so the radios and
		// pay button get no listeners.
		if (orderId <= 0) {
			findViewById(R.id.shop_payment_order_items).setVisibility(
					View.GONE);
			return;
		}

		LinearLayout orderItemsLayout = (LinearLayout) findViewById(R.id.shop_payment_order_items_layout);
		orderItems = getIntent().getParcelableArrayListExtra("orderitems");
		for (int i = 0; i < orderItems.size(); i++) {
			ShopOrderItemCellView itemCellView = new ShopOrderItemCellView(
					context);
			itemCellView.setData((ShopOrderItemInfo) orderItems.get(i));
			orderItemsLayout.addView(itemCellView);
		}

		alipayRadio = (RadioButton) findViewById(R.id.shop_payment_alipay);
		wxRadio = (RadioButton) findViewById(R.id.shop_payment_wechat);

		alipayRadio.setChecked(true);
		wxRadio.setChecked(false);
		alipayRadio.setOnCheckedChangeListener(this);
		wxRadio.setOnCheckedChangeListener(this);

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The first tap fetches payment data; once it is cached, later taps go straight to
				// the SDK.
				if (alipayRadio.isChecked()) {
					if (TextUtils.isEmpty(payOrderInfo)) {
						createWxOrder();
					} else
						startAlipayPay();
				} else if (wxRadio.isChecked()) {
					if (TextUtils.isEmpty(paySignature)) {
						startWxPay();
					} else
						onWechatPay();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message ends the title bar progress; the paths that keep working turn it back on.
		setProgressBarIndeterminateVisibility(false);
		switch (msg.what) {
		case msgPrepareOk:
			startAlipayPay();
			break;
		case msgPrepareFailed:
			Toast.makeText(this, R.string.shop_order_prepare_failed, Toast.LENGTH_SHORT).show();
			payButton.setEnabled(true);
			break;
		case msgAlipayResult:
			PayResultParser payResult = new PayResultParser((Map<String, String>) msg.obj);
			String resultStr = payResult.getResultStatus();

			// Only status "9000" goes on to the server check; any other status leaves the screen
			// as it is.
			if (!TextUtils.equals(resultStr, "9000")) {
				break;
			}

			BackgroundTasks.uploadInBackground(6, 0, 0, orderId);
			// Mode 0 is used for the Alipay path and mode 1 for the WeChat path.
			queryPayResult(0);
			break;
		case msgWxPrepareOk:
			onWechatPay();
			break;
		case msgWxPrepareFailed:
			Toast.makeText(ShopPaymentActivity.this,
					R.string.shop_wx_order_prepare_failed, Toast.LENGTH_SHORT)
					.show();
			setProgressBarIndeterminateVisibility(false);
			payButton.setEnabled(true);
			break;
		case msgPayFailed:
			Intent faIntent = new Intent();
			faIntent.putExtra("isProblem", true);
			faIntent.putExtra("resultDescription",
					getString(R.string.pay_failed_description));
			faIntent.setClass(ShopPaymentActivity.this,
					ShopPaymentResultActivity.class);
			startActivity(faIntent);
			finish();
			break;
		case msgPaySuccess:
			Intent intent = new Intent();
			intent.putExtra("isProblem", false);
			intent.putExtra("totalfee", totalFee);
			intent.putExtra("resultDescription",
					getString(R.string.pay_success_description));
			intent.setClass(ShopPaymentActivity.this,
					ShopPaymentResultActivity.class);
			startActivity(intent);
			// The order list matches this id to mark the row as paid.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("orderid", orderId);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		}
		return false;
	}

	/**
	 * PayTask blocks until the Alipay flow ends, so it runs on its own thread and posts the result
	 * map back.
	 */
	private void startAlipayPay() {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopPaymentActivity.this);
				Map<String, String> result = alipay.payV2(payOrderInfo, true);
				Message msg = new Message();
				msg.what = msgAlipayResult;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Same encrypted key as the order list uses, derived from the order id and the measurement
	 * sequence.
	 */
	private String buildTradeKey() {
		return AppUtils.encryptDes(String.valueOf(orderId),
				String.valueOf(app.getMeasurement().getSequence()));
	}

	/**
	 * Joins product names with two spaces; for example items "Cup" and "Mug" give "Cup  Mug".
	 */
	private String buildItemSubject() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderItems.size(); i++) {
			if (i > 0) {
				sb.append("  ");
			}
			sb.append(((ShopOrderItemInfo) orderItems.get(i)).getProductName());
		}
		return sb.toString();
	}

	/**
	 * Each item adds its name, optional SKU and image URL in parentheses, then the formatted
	 * quantity, for example "Cup(Blue)" followed by the quantity text.
	 */
	private String buildItemDetails() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderItems.size(); i++) {
			if (i > 0) {
				sb.append("  ");
			}
			ShopOrderItemInfo item = (ShopOrderItemInfo) orderItems.get(i);
			sb.append(item.getProductName());
			if (!TextUtils.isEmpty(item.getSkuName()))
				sb.append("(" + item.getSkuName() + ")");
			if (!TextUtils.isEmpty(item.getImageUrl()))
				sb.append("(" + item.getImageUrl() + ")");
			sb.append(String.format(
					getString(R.string.shop_order_quantity_format),
					item.getQuantity()));
		}
		return sb.toString();
	}

	/**
	 * Requests Alipay order info; success caches it in payOrderInfo and posts msgPrepareOk, which
	 * starts startAlipayPay.
	 */
	private void createWxOrder() {
		setProgressBarIndeterminateVisibility(true);
		payButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				AlipayOrderInfoRequest request = new AlipayOrderInfoRequest();
				if (request.requestAlipayOrderInfo(buildTradeKey(),
						totalFee, buildItemSubject(), buildItemDetails()) == 0
						&& !TextUtils.isEmpty(request.getOrderInfo())) {
					payOrderInfo = request.getOrderInfo();
					handler.sendEmptyMessage(msgPrepareOk);
				} else {
					handler.sendEmptyMessage(msgPrepareFailed);
				}
			}
		}.start();
	}

	private void startWxPay() {
		setProgressBarIndeterminateVisibility(true);
		payButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				String ip = "127.0.0.1";
				try {
					String ip0 = AppUtils.getLocalIpAddress();
					if (!TextUtils.isEmpty(ip0))
						ip = ip0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				WxPayPrepayRequest prepayRequest = new WxPayPrepayRequest();
				if (prepayRequest.requestPrepay(ip, buildTradeKey(), totalFee,
						buildItemSubject(), buildItemDetails()) == 0
						&& !TextUtils.isEmpty(prepayRequest.getPrepayId())) {
					// These three values are exactly what onWechatPay passes to buildPayRequest.
					payTradeNo = prepayRequest.getPartnerId();
					paySignature = prepayRequest.getPrepayId();
					payKey = prepayRequest.getApiKey();
					handler.sendEmptyMessage(msgWxPrepareOk);
				} else {
					handler.sendEmptyMessage(msgWxPrepareFailed);
				}
			}
		}.start();
	}

	/**
	 * The button stays disabled because both outcomes finish this screen.
	 */
	private void queryPayResult(final int payMode) {
		setProgressBarIndeterminateVisibility(true);
		payButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				ShopOrderPayRequest payRequest = new ShopOrderPayRequest();
				if (payRequest.payShopOrder(buildTradeKey(), payMode) == 0) {
					handler.sendEmptyMessage(msgPaySuccess);
				} else {
					handler.sendEmptyMessage(msgPayFailed);
				}
			}
		}.start();
	}

	private void onWechatPay() {
		setProgressBarIndeterminateVisibility(true);
		payButton.setEnabled(false);
		// The WeChat helper calls this back once the WeChat flow ends; failure and cancel
		// re-enable the button so the user can retry.
		PhonePicker.WechatPayCallback payCallback = new PhonePicker.WechatPayCallback() {
			@Override
			public void onFailure() {
				Toast.makeText(context, R.string.report_failed_later, android.widget.Toast.LENGTH_SHORT).show();
				setProgressBarIndeterminateVisibility(false);
				payButton.setEnabled(true);
			}

			@Override
			public void onSuccess() {
				BackgroundTasks.uploadInBackground(7, 0, 0, orderId);
				queryPayResult(1);
			}

			@Override
			public void onCancel() {
				setProgressBarIndeterminateVisibility(false);
				payButton.setEnabled(true);
			}
		};
		app.getWechatHelper().setPayCallback(payCallback);
		app.getWechatHelper().getWxApi().sendReq(PhonePicker.buildPayRequest(payTradeNo, paySignature, payKey));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When one radio becomes checked the other is unchecked; the resulting unchecked callback
		// matches neither branch, so there is no loop.
		if (buttonView.getId() == alipayRadio.getId() && alipayRadio.isChecked()) {
			wxRadio.setChecked(false);
		} else if (buttonView.getId() == wxRadio.getId() && wxRadio.isChecked()) {
			alipayRadio.setChecked(false);
		}

	}
}

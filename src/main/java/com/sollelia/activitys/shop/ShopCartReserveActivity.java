/*
 * Collects a delivery address and remark for the cart items passed in, shows an order summary, and
 * submits the order on a background thread. onCreate reads the cartItems extra, adds one
 * ShopOrderItemCellView per item with quantity and amount totals, and preselects the first stored
 * address. Submitting joins item fields into comma lists, calls
 * ShopOrderCreateRequest.addShopOrder, deletes the items locally when it returns 0 or 9, and posts
 * a result code to handler. handleMessage then runs on the main thread: it opens the payment
 * screen or the payment result screen and finishes with RESULT_OK, or it shows an error toast and
 * re-enables the button.
 */
package com.sollelia.activitys.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.BackgroundTasks;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.myinfo.MyAddressActivity;
import com.sollelia.activitys.shop.view.ShopOrderItemCellView;
import com.sollelia.model.CustomerAccount;
import com.sollelia.model.ShopCartInfo;
import com.sollelia.model.ShopOrderItemInfo;

import java.util.ArrayList;
import java.util.List;

import shop.ShopOrderCreateRequest;

import app.db.ReceiverAddressDao;
import app.db.ShopCartDao;

/**
 * 购物车预定页面Activity
 */

public class ShopCartReserveActivity extends baseActivityWithTitlebar implements Handler.Callback,View.OnClickListener {

	
	/**
	 * Only requestAddressCode is handled in onActivityResult; this activity finishes right after
	 * starting the payment screen.
	 */
	final int requestAddressCode = 1;	//获得地址返回的请求码
	final int requestPaymentCode = 2;	//获得支付结果返回的请求码

	//返回状态码
	final int resultOrderOk = 0;
	final int resultFailed = 1;
	final int resultError = 2;
	final int resultPaid = 3;

	//返回字段
	final String extraOrderId = "orderid";
	final String extraTotalFee = "totalfee";
	final String extraShipFee = "shipfee";

	/**
	 * Created in onCreate with this as its callback, so messages posted from the worker thread are
	 * handled on the UI thread.
	 */
	Handler handler;			//消息处理
	Button submitButton;		//确认提交按钮
	/**
	 * Submit reads item 0 directly; onCreate leaves the confirm button disabled with no listener
	 * when the list is empty.
	 */
	List cartItems;				//购物车列表

	/**
	 * Stays null until showAddress runs; onClick refuses to submit while it is null.
	 */
	CustomerAccount selectedAddress;		//收货地址
	TextView addressHint;					//收货地址提示
	TextView addressNameText;
	TextView addressDetailText;
	EditText remarkEdit;					//备注


	/**
	 * 显示收货地址
	 */
	private void showAddress(CustomerAccount address) {

		selectedAddress = address;

		// An address whose account number is not positive counts as none, and only the hint is
		// shown.
		if(address==null || address.getAccountNumber() <= 0) {

			addressHint.setVisibility(View.VISIBLE);
			addressNameText.setVisibility(View.GONE);
			addressDetailText.setVisibility(View.GONE);
		}
		else {
			addressHint.setVisibility(View.GONE);
			addressNameText.setVisibility(View.VISIBLE);
			addressDetailText.setVisibility(View.VISIBLE);

			// The detail line appends the non-empty state, city and phone parts, each followed by
			// two spaces, and then always the notes.
			addressNameText.setText(address.getFirstName() + " ,  " + address.getLastName());
			String detailAddress = "";
			if(!TextUtils.isEmpty(address.getIban()))
				detailAddress += address.getIban() + "  ";
			if(!TextUtils.isEmpty(address.getAddress()))
				detailAddress += address.getAddress() + "  ";
			if(!TextUtils.isEmpty(address.getPhone()))
				detailAddress += address.getPhone();

			detailAddress += "  " + address.getNotes();

			addressDetailText.setText(detailAddress);
		}
	}


	/**
	 * 自定义handler回调处理消息
	 */
	public boolean handleMessage(Message msg) {
		

		switch(msg.what)
		{
			//创建订单成功
			case resultOrderOk:
			{
				long orderId = msg.getData().getLong(extraOrderId);
				float totalFee = msg.getData().getFloat(extraTotalFee);
				float shipFee = msg.getData().getFloat(extraShipFee);

				// Builds one ShopOrderItemInfo per cart item for the payment screen, pairing
				// getters to setters as written; getShopId becomes the order quantity, the same
				// count used in the totals.
				ArrayList orderItems = new ArrayList();
				for(int i=0; i<cartItems.size(); i++) {
					ShopOrderItemInfo item = new ShopOrderItemInfo();
					ShopCartInfo cartItem = (ShopCartInfo)cartItems.get(i);

					item.setOrderItemId(cartItem.getQuantity());
					item.setProductCode(cartItem.getSkuCode());
					item.setUnitPrice(cartItem.getPrice());
					item.setSkuName(cartItem.getImageUrl());
					item.setImageUrl(cartItem.getSpecText());
					item.setProductName(cartItem.getTitle());
					item.setQuantity(cartItem.getShopId());

					orderItems.add(item);
				}

				Intent intent = new Intent();
				intent.putExtra(extraOrderId, orderId);
				intent.putExtra(extraTotalFee, totalFee);
				intent.putExtra(extraShipFee, shipFee);
				intent.putParcelableArrayListExtra("orderitems", (ArrayList)orderItems);
				intent.setClass(ShopCartReserveActivity.this, ShopPaymentActivity.class);
				// finish() only marks the activity to close, so the payment screen still opens,
				// RESULT_OK lets the cart screen close too, and the upload below still runs.
				startActivityForResult(intent, requestPaymentCode);

				app.setLoggedIn(true);

				setResult(RESULT_OK);
				finish();

				BackgroundTasks.uploadInBackground(2, 0, 0, orderId);
			}
			break;
			//预定失败
			case resultFailed:
			{
				Toast.makeText(getApplicationContext(), R.string.str_order_failed, Toast.LENGTH_SHORT).show();
			}
			break;
			//发生错误
			case resultError:
			{
				Toast.makeText(getApplicationContext(), R.string.str_order_error, Toast.LENGTH_SHORT).show();
			}
			break;
			//已提交订单状态转到跳转支付结果页面
			case resultPaid:
			{
				float totalFee = msg.getData().getFloat(extraTotalFee);

				Intent intent = new Intent();
				intent.putExtra("isProblem", false);
				intent.putExtra(extraTotalFee, totalFee);
				intent.putExtra("resultDescription", getString(R.string.str_order_created));
				intent.setClass(ShopCartReserveActivity.this, ShopPaymentResultActivity.class);
				startActivity(intent);

				app.setLoggedIn(true);

				setResult(RESULT_OK);
				finish();
			}
			break;
		}

		//停止转菊花
		dismissProgress();
		//确定按钮设为可点击状态
		submitButton.setEnabled(true);

		// Returning false passes the message on to the Handler's own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从添加、编辑地址界面返回的结果
		if (requestCode == requestAddressCode && resultCode==RESULT_OK) {
			// Rebuilds the address from the address screen's extras, in the same field pairing
			// that showAddress and addShopOrder read back; receiverid becomes the account number
			// that showAddress tests.
			CustomerAccount address = new CustomerAccount();
			address.setAccountNumber(data.getIntExtra("receiverid", 0));
			address.setFirstName(data.getStringExtra("receivername"));
			address.setLastName(data.getStringExtra("receiverphone"));
			address.setCreditLimit(data.getIntExtra("receiverstateid", 0));
			address.setIban(data.getStringExtra("receiverstate"));
			address.setOpenedYear(data.getIntExtra("receivercityid", 0));
			address.setAddress(data.getStringExtra("receivercity"));
			address.setAge(data.getIntExtra("receivertownid", 0));
			address.setPhone(data.getStringExtra("receivertown"));
			address.setNotes(data.getStringExtra("receiveraddress"));
			address.setEmail(data.getStringExtra("receiverzip"));

			showAddress(address);
		}
	}


	/**
	 * 当用户确认预定，提交订单
	 */
	public void onClick(View v) {

		// 点击了选择地址
		if(v.getId() == R.id.layoutAddress) {

			Intent intent = new Intent();
			intent.putExtra("opentype", 1);
			intent.setClass(ShopCartReserveActivity.this, MyAddressActivity.class);
			startActivityForResult(intent, requestAddressCode);
		}
		// 点击了提交
		else if(v.getId() == R.id.btnConfirm) {
		
			// If app.isBusy() reports true, the request is refused before any UI state changes.
			if(app.isBusy()) {
				Toast.makeText(getApplicationContext(), R.string.hint_server_busy, Toast.LENGTH_SHORT).show();
				return;
			}
	
			if (selectedAddress == null) {
				Toast.makeText(getApplicationContext(), R.string.hint_input_address, Toast.LENGTH_SHORT).show();
				return;
			}
	
			// The button stays disabled until handleMessage re-enables it, which blocks a second
			// submit while the thread runs.
			showLoading();
			submitButton.setEnabled(false);
	
			(new Thread() {
				public void run() {
					
					// Each field is a comma-joined list in cart order starting with item 0; for
					// example, two items with getShopId 2 and 1 give unitPrices "2,1".
					String productIds = String.valueOf(((ShopCartInfo)cartItems.get(0)).getQuantity());
					String products = String.valueOf(((ShopCartInfo)cartItems.get(0)).getChecked());
					String quantitys = String.valueOf(((ShopCartInfo)cartItems.get(0)).getWarehouseId());
					String unitPrices = String.valueOf(((ShopCartInfo)cartItems.get(0)).getShopId());

					for(int i=1; i<cartItems.size(); i++) {

						ShopCartInfo item = (ShopCartInfo)cartItems.get(i);
						productIds += "," + item.getQuantity();
						products += "," + item.getChecked();
						quantitys += "," + item.getWarehouseId();
						unitPrices += "," + item.getShopId();

					}

					//调用api提交订单
					ShopOrderCreateRequest request = new ShopOrderCreateRequest();
					// Blocking network call on this worker thread; its return code alone chooses
					// the message sent below.
					int retcode = request.addShopOrder(app.getSessionId(), productIds, products, quantitys, unitPrices,
							selectedAddress.getFirstName(), selectedAddress.getLastName(),selectedAddress.getCreditLimit(), selectedAddress.getIban(), selectedAddress.getOpenedYear(),
							selectedAddress.getAddress(),selectedAddress.getAge(),selectedAddress.getPhone(),selectedAddress.getEmail(),selectedAddress.getNotes(),
							remarkEdit.getText().toString());

					//如果服务器已经接受订单，清除本地购物车项
					if (retcode == 0 || retcode == 9) {
						
						ShopCartDao shopCartDao = new ShopCartDao(context);
						for(int i=0; i<cartItems.size(); i++) {
							shopCartDao.deleteById(((ShopCartInfo)cartItems.get(i)).getCartItemId());
						}
	
						Bundle data = new Bundle();
						data.putLong(extraOrderId, request.getOrderId());
						data.putFloat(extraTotalFee, request.getTotalFee());
						data.putFloat(extraShipFee, request.getShipFee());
	
						Message msg = new Message();
						msg.setData(data);
						if(retcode == 0)
							msg.what = resultOrderOk;
						else				
							msg.what = resultPaid;
						handler.sendMessage(msg);
					}
					//提交订单出错
					else if (retcode == 4) {
	
						handler.sendEmptyMessage(resultError);
					}
					else {
	
						handler.sendEmptyMessage(resultFailed);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			super.setNavigationBarColorStyle(1);

			setContentView(R.layout.shop_activity_cart_reserve);
			toolbar.setTitle(R.string.action_book_product);

			handler = new Handler(this);

			//获得购物车项列表数据
			Intent intent = getIntent();
			cartItems = intent.getParcelableArrayListExtra("cartItems");

			// With no items, only the confirm button is disabled and no views or listeners are
			// wired, so the submit path cannot start.
			if(cartItems==null || cartItems.size()==0 ) {

				findViewById(R.id.btnConfirm).setEnabled(false);			
			}
			else {

				addressHint = (TextView) findViewById(R.id.txtAddressHint);
				addressNameText = (TextView) findViewById(R.id.txtReceiverName);
				addressDetailText = (TextView) findViewById(R.id.txtReceiverAddress);

				remarkEdit = (EditText) findViewById(R.id.edtRemark2);

				submitButton = (Button) findViewById(R.id.btnConfirm);
				submitButton.setOnClickListener(this);

				findViewById(R.id.layoutAddress).setOnClickListener(this);
				
				//动态添加购买项到layout
				LinearLayout rootContainer = (LinearLayout)findViewById(R.id.linear_main);
				
				// Totals use getShopId as the count; for example, two items priced 3 with counts 2
				// and 1 give a quantity of 3 and an amount of 9.
				float totalAmount = 0;
				int totalQuantity = 0;
				for(int i=0; i<cartItems.size(); i++){

					ShopCartInfo cartInfo = (ShopCartInfo)cartItems.get(i);
					
					ShopOrderItemCellView orderItemCell = new ShopOrderItemCellView(context);
					orderItemCell.bind(cartInfo.getQuantity(), cartInfo.getTitle(), cartInfo.getSkuCode(), cartInfo.getPrice(), cartInfo.getShopId(), cartInfo.getImageUrl(), cartInfo.getSpecText());

					rootContainer.addView(orderItemCell);

					totalQuantity += cartInfo.getShopId();
					totalAmount += cartInfo.getShopId() * cartInfo.getPrice();
					
				}
				
				TextView productTotalFeeText = (TextView) findViewById(R.id.txtMoneyTotal);
				productTotalFeeText.setText(context.getString(R.string.total_amount) + " " + AppUtils.formatDecimal(totalAmount, 2));
				
				TextView productTotalText = (TextView) findViewById(R.id.txtCountTotal);
				productTotalText.setText(String.format(context.getString(R.string.str_cart_amount), totalQuantity));

				// 加载最新使用的收货地址
				List addresses = new ReceiverAddressDao(context).queryAll(1);
				if(addresses.size() > 0) {
					showAddress((CustomerAccount)addresses.get(0));
				}
				else
					showAddress(null);
				
				
			}
	}

}

/*
 * Order screen for a single item with two modes picked by the "type" extra: 0 submits an order on
 * a worker thread, and any other value saves the item to the local cart. Up to two spec views add
 * surcharges to the unit price and can lower the stock limit, and the plus/minus buttons are
 * enabled or disabled to keep the quantity in range. The receiver address is loaded from the local
 * database or picked in MyAddressActivity. The worker thread reports back through a Handler built
 * on the main thread, so handleMessage updates the UI and starts the payment screens.
 */
package com.sollelia.activitys.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.myinfo.MyAddressActivity;
import com.sollelia.activitys.shop.view.ShopItemSpecView;
import com.sollelia.model.CustomerAccount;
import com.sollelia.model.ShopItemSpecInfo;
import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.view.imageview.SKTouchedImageView;

import java.util.ArrayList;
import java.util.List;

import shop.ShopOrderCreateRequest;

import app.db.ReceiverAddressDao;
import app.db.ShopCartDao;

public class ShopReserveActivity extends ShopBaseActivity
implements ShopItemSpecView.OnSelectChangedListener, View.OnClickListener, Handler.Callback {

	/**
	 * 0 means checkout, any other value means add to cart; read once in onCreate.
	 */
	int type;
	int itemId;
	String itemTitle;
	String iconUrl;
	float stdPrice;
	int warehouseQty;
	/**
	 * Per-order cap from the caller; the default of -1 means no cap, because only values of 0 or
	 * more are applied.
	 */
	int maxOrderQty;
	ShopItemSpecInfo itemSpec1;
	ShopItemSpecInfo itemSpec2;
	/**
	 * Address data reuses CustomerAccount fields, as onActivityResult shows: first name is the
	 * receiver name, last name the phone, iban the state, address the city, phone the town, notes
	 * the street line, email the zip, and credit limit, opened year and age the state, city and
	 * town ids.
	 */
	CustomerAccount receiverAddress;
	
	
	/**
	 * Starts at the field default of 0, so the first setQuantity(1) is not skipped by its equality
	 * check.
	 */
	int quantity;
	/**
	 * Lowest of the warehouse stock and the selected specs' stock, recomputed by
	 * updateMaxQuantity.
	 */
	int maxQuantity;
	/**
	 * Standard price plus the surcharges of the visible spec selections.
	 */
	float unitPrice;
	
	RelativeLayout addressLayout;
	TextView noAddressView;
	TextView addressView;
	TextView addressDetailView;
	SKTouchedImageView itemImageView;
	TextView titleView2;
	TextView priceView;
	TextView maxQtyView;
	ShopItemSpecView specView1;
	ShopItemSpecView specView2;
	
	Button plusButton;
	Button minusButton;
	TextView quantityView;
	
	RelativeLayout remarkLayout;
	EditText remarkEdit ;
	TextView totalLabelView;
	TextView subtotalView;
	Button submitButton;
	
	/**
	 * Created on the main thread in onCreate, so messages sent from the order thread are handled
	 * there.
	 */
	Handler handler;
	
	final int REQUEST_ADDRESS = 1;
	
	final int MSG_ORDER_OK = 0;
	final int MSG_ORDER_FAILED = 1;
	final int MSG_ORDER_ERROR = 2;
	final int MSG_PAY_RESULT = 3;
	
	final String KEY_ORDER_ID = "orderid";
	final String KEY_TOTAL_FEE = "totalfee";
	final String KEY_SHIP_FEE = "shipfee";
	
	/**
	 * Does not clamp the value itself; callers rely on the buttons being disabled at the limits.
	 */
	private void setQuantity(int vaule) {
		// An unchanged value returns early, leaving the button states as they are.
		if (quantity != vaule) {
			quantity = vaule;
			quantityView.setText(String.valueOf(vaule));
			
			if (vaule <= 1) {
				minusButton.setEnabled(false);
			}
			else {
				minusButton.setEnabled(true);
			}
			
			// Example: maxQuantity 5 and maxOrderQty -1 disable plus at 5; with maxOrderQty 3 it
			// is disabled at 3 instead.
			if (vaule >= maxQuantity
			|| (maxOrderQty >= 0 && vaule >= maxOrderQty)) {
				plusButton.setEnabled(false);
			}
			else {
				plusButton.setEnabled(true);
			}
			
			// Only visible spec views receive the quantity, so hidden ones are left alone.
			if (specView1.getVisibility() == View.VISIBLE) {
				specView1.setReserveQty(vaule);
			}
			if (specView2.getVisibility() == View.VISIBLE) {
				specView2.setReserveQty(vaule);
			}
		}
	}
	
	/**
	 * A null address or one with an id of 0 or less shows the no-address prompt.
	 */
	private void setAddress(CustomerAccount address) {
		// Stored before the check, so a non-null address with id 0 is kept while the prompt is
		// shown; submit tests only for null.
		receiverAddress = address;
		if (address != null && address.getAccountNumber() > 0) {
			noAddressView.setVisibility(View.GONE);
			addressView.setVisibility(View.VISIBLE);
			addressDetailView.setVisibility(View.VISIBLE);
			
			// Given the field mapping, this shows the receiver name and phone.
			addressView.setText(address.getFirstName() + " ,  " + address.getLastName());
			String addressDetail = "";
			if (!TextUtils.isEmpty(address.getIban())) {
				addressDetail = address.getIban() + "  ";
			}
			if (!TextUtils.isEmpty(address.getAddress())) {
				addressDetail = addressDetail + address.getAddress() + "  ";
			}
			if (!TextUtils.isEmpty(address.getPhone())) {
				addressDetail = addressDetail + address.getPhone();
			}
			// Notes, which hold the street line, are appended without an emptiness check; Java
			// concatenation writes a null as the text "null".
			addressDetail = addressDetail + "  " + address.getNotes();
			addressDetailView.setText(addressDetail);
		}
		else {
			noAddressView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.GONE);
			addressDetailView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: standard price 10.00 with a visible spec1 surcharge of 2.50 and spec2 hidden gives
	 * 12.50.
	 */
	private void updateItemPrice() {
		unitPrice = stdPrice;
		if (specView1.getVisibility() == View.VISIBLE) {
			unitPrice = unitPrice + specView1.getSelectedPrice();
		}
		if (specView2.getVisibility() == View.VISIBLE) {
			unitPrice = unitPrice + specView2.getSelectedPrice();
		}
		priceView.setText(getString(R.string.money_logo) + " " + AppUtils.formatDecimal(unitPrice, 2));
	}
	
	/**
	 * Only checkout mode shows a subtotal; in cart mode the views are hidden. Example: 12.50 × 3
	 * gives 37.50.
	 */
	private void updateTotal() {
		if (type == 0) {
			float total = unitPrice * quantity;
			subtotalView.setText(getString(R.string.money_logo) + " " + AppUtils.formatDecimal(total, 2));
		}
	}
	
	/**
	 * A spec view counts when it is visible or when its selected stock is positive. Example:
	 * warehouse 20 and spec1 stock 8 give 8.
	 */
	private void updateMaxQuantity() {
		maxQuantity = warehouseQty;
		if (specView1.getVisibility() == View.VISIBLE
		|| specView1.getSelectedQuantity() > 0) {
			int q1 = specView1.getSelectedQuantity();
			if (q1 < maxQuantity) {
				maxQuantity = q1;
			}
		}
		if (specView2.getVisibility() == View.VISIBLE
		|| specView2.getSelectedQuantity() > 0) {
			int q2 = specView2.getSelectedQuantity();
			if (q2 < maxQuantity) {
				maxQuantity = q2;
			}
		}
			
		// When the limit comes out as 0, for example a sold-out spec, the label falls back to the
		// warehouse figure, while plus stays disabled because quantity is at least 0.
		if (maxQuantity > 0) {
			maxQtyView.setText(getString(R.string.shopping_item_max_order_qty) + " " + maxQuantity);
		}
		else {
			maxQtyView.setText(getString(R.string.shopping_item_max_order_qty) + " " + warehouseQty);
		}
		
		// Repeats setQuantity's button rule because the limit can move while quantity does not;
		// the quantity itself is never lowered to fit a smaller limit.
		if (quantity >= maxQuantity
		|| (maxOrderQty >= 0 && quantity >= maxOrderQty)) {
			plusButton.setEnabled(false);
		}
		else {
			plusButton.setEnabled(true);
		}
	}
	
	/**
	 * The arguments are ignored and everything is re-read from the views. Price comes before total
	 * because updateTotal uses unitPrice.
	 */
	@Override
	public void onSpecSelected(View view, int group, int position, String levelText,
							   float price, int quantity) {

		updateItemPrice();
		updateMaxQuantity();
		updateTotal();
	}

	
	/**
	 * Runs on the main thread. Each branch re-enables the submit button and hides the progress
	 * indicator at the end.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what == MSG_ORDER_OK) {

        	long orderId = msg.getData().getLong(KEY_ORDER_ID);
        	float totalFee = msg.getData().getFloat(KEY_TOTAL_FEE);
        	float shippingFee = msg.getData().getFloat(KEY_SHIP_FEE);
        	
        	// The payment screen gets a one-item list built from this screen's state, not from the
        	// server reply.
        	ArrayList<ShopOrderItemInfo> orderItems = new ArrayList<ShopOrderItemInfo>();
        	ShopOrderItemInfo myItem = new ShopOrderItemInfo();
        	myItem.setOrderItemId(itemId);
        	myItem.setProductName(itemTitle);
        	// Fields carry other data here: the icon URL goes in the product code, spec1's
        	// description in the SKU name and spec2's description in the image URL.
        	myItem.setProductCode(iconUrl);
        	myItem.setUnitPrice(unitPrice);
        	myItem.setSkuName(specView1.getSelectedDescription());
        	myItem.setImageUrl(specView2.getSelectedDescription());
        	myItem.setQuantity(quantity);
        	orderItems.add(myItem);
        	
        	Intent intent = new Intent();
        	intent.putExtra("orderid", orderId);
        	intent.putExtra("totalfee", totalFee);
        	intent.putExtra("shipfee", shippingFee);
        	intent.putParcelableArrayListExtra("orderitems", orderItems);
        	intent.setClass(this, ShopPaymentActivity.class);
    		startActivity(intent);
    		
    		BackgroundTasks.uploadInBackground(2, 0, itemId, orderId);
        	
    		// Marks orders as changed and returns RESULT_OK; finishing after startActivity means
    		// going back skips this screen.
    		app.setOrderChanged(true);
	    	this.setResult(RESULT_OK);
	    	finish();
        }
        else if (msg.what == MSG_ORDER_FAILED) {
        	Toast.makeText(getApplicationContext(), 
        					R.string.shopping_checkout_error_failed, Toast.LENGTH_SHORT).show();
        }
        else if (msg.what == MSG_ORDER_ERROR) {
        	Toast.makeText(getApplicationContext(), 
        					R.string.shopping_checkout_error_exception, Toast.LENGTH_SHORT).show();
        }
        else if (msg.what == MSG_PAY_RESULT) {
        	// Only the total fee from the bundle is used; the order id and shipping fee are
        	// ignored on this path.
        	float totalFee = msg.getData().getFloat(KEY_TOTAL_FEE);
        	Intent intent = new Intent();
        	intent.putExtra("isProblem", false);
        	intent.putExtra("totalfee", totalFee);
        	intent.putExtra("resultDescription", getString(R.string.title_pay_result_description_ok));
        	intent.setClass(this, ShopPaymentResultActivity.class);
    		startActivity(intent);
    		
    		app.setOrderChanged(true);
        	this.setResult(RESULT_OK);
    		finish();
        }
		
		// Runs for failures too, so the user can submit again after an error toast.
		dismissProgress();
		submitButton.setEnabled(true);
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is read without a null check, so RESULT_OK must come with an intent.
		if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK) {
	    	CustomerAccount tmpAddr = new CustomerAccount();
	    	// A missing receiver id gives 0, which makes setAddress show the no-address prompt.
	    	tmpAddr.setAccountNumber(data.getIntExtra("receiverid", 0));
	        
	    	tmpAddr.setFirstName(data.getStringExtra("receivername"));
	    	tmpAddr.setLastName(data.getStringExtra("receiverphone"));

	    	tmpAddr.setCreditLimit(data.getIntExtra("receiverstateid", 0));
	    	tmpAddr.setIban(data.getStringExtra("receiverstate"));

	    	tmpAddr.setOpenedYear(data.getIntExtra("receivercityid", 0));
	    	tmpAddr.setAddress(data.getStringExtra("receivercity"));

	    	tmpAddr.setAge(data.getIntExtra("receivertownid", 0));
	    	tmpAddr.setPhone(data.getStringExtra("receivertown"));

	    	tmpAddr.setNotes(data.getStringExtra("receiveraddress"));
	    	tmpAddr.setEmail(data.getStringExtra("receiverzip"));
			
			setAddress(tmpAddr);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Views are matched by id; clicks from any other view fall through without action.
		if (view.getId() == addressLayout.getId()) {
			Intent intent = new Intent();
    		intent.putExtra("opentype", 1);
    		intent.setClass(this, MyAddressActivity.class);
    		startActivityForResult(intent, REQUEST_ADDRESS);
    		return;
		}
		else if (view.getId() == plusButton.getId()) {
			// No range check here; the button's enabled state is what keeps quantity within the
			// limits.
			setQuantity(quantity + 1);
			updateTotal();
			return;
		}
		else if (view.getId() == minusButton.getId()) {
			setQuantity(quantity - 1);
			updateTotal();
			return;
		}
		else if (view.getId() == submitButton.getId()) {
			// Checks run in order: spec1 chosen, spec2 chosen, then login and address in checkout
			// mode only.
			if (specView1.getVisibility() == View.VISIBLE
			&& specView1.getSelectedIndex() < 0) {
				String msg = String.format(getString(R.string.shopping_order_error_no_select_sku), 
										   specView1.getTitle());
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				return;
			}
			if (specView2.getVisibility() == View.VISIBLE
			&& specView2.getSelectedIndex() < 0) {
				String msg = String.format(getString(R.string.shopping_order_error_no_select_sku), 
										   specView2.getTitle());
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				return;
			}
						
			if (type == 0) {
				if (app.needsLogin()) {
					Toast.makeText(getApplicationContext(), R.string.tip_login_first, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (receiverAddress == null) {
					Toast.makeText(getApplicationContext(), R.string.shopping_order_error_no_address, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Disabling submit blocks a second order until handleMessage re-enables it.
				showLoading();
				submitButton.setEnabled(false);
				
				// The network call runs off the main thread. It reads the spec selections,
				// quantity and remark text directly from the views and fields.
				new Thread() {
		    		public void run() {
		    			ShopOrderCreateRequest request = new ShopOrderCreateRequest();
		    			
		    			int error = request.addShopOrder(
		    					app.getDeviceToken(), String.valueOf(itemId), 
		    					String.valueOf(specView1.getSelectedIndex()), String.valueOf(specView2.getSelectedIndex()),
		    					String.valueOf(quantity), 
		    					receiverAddress.getFirstName(), receiverAddress.getLastName(), 
		    					receiverAddress.getCreditLimit(), receiverAddress.getIban(), receiverAddress.getOpenedYear(), 
		    					receiverAddress.getAddress(), receiverAddress.getAge(), 
		    					receiverAddress.getPhone(), receiverAddress.getEmail(), 
		    					receiverAddress.getNotes(),
		    					remarkEdit.getText().toString());
		    			
		    			// Codes 0 and 9 both carry the order id and fees. 0 opens the payment
		    			// screen, 9 goes straight to a success result, 4 shows the exception
		    			// toast, and any other code shows the failure toast.
		    			if (error == 0 || error == 9) {
		    				Bundle bundle = new Bundle();
			            	bundle.putLong(KEY_ORDER_ID, request.getOrderId());
			            	bundle.putFloat(KEY_TOTAL_FEE, request.getTotalFee());
			            	bundle.putFloat(KEY_SHIP_FEE, request.getShipFee());
			            	
			            	Message msgMessage = new Message();
			            	msgMessage.setData(bundle);
			            	
			            	if (error == 0) {
			            		msgMessage.what = MSG_ORDER_OK;
			            	}
			            	else {
			            		msgMessage.what = MSG_PAY_RESULT;
			            	}
			            	
		    				handler.sendMessage(msgMessage);
		    			}
		    			else if (error == 4) {
		    				handler.sendEmptyMessage(MSG_ORDER_ERROR);
		    			}
		    			else {
		    				handler.sendEmptyMessage(MSG_ORDER_FAILED);
		    			}
		    		}
		    	}.start();
			}
			else {
				// Cart mode needs neither login nor address; the item is stored locally with both
				// spec descriptions and indexes at the current unit price and quantity.
				ShopCartDao cartSql = new ShopCartDao(context);
				cartSql.insertItem(itemId, itemTitle, iconUrl, 
								   specView1.getSelectedDescription(), specView1.getSelectedIndex(), 
								   specView2.getSelectedDescription(), specView2.getSelectedIndex(), 
								   unitPrice, quantity);
				
				Toast.makeText(getApplicationContext(), R.string.shopping_item_added, Toast.LENGTH_SHORT).show();
				
				finish();
				
				BackgroundTasks.uploadInBackground(1, 0, itemId, 0L);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setNavigationBarColorStyle(1);
		
		setContentView(R.layout.activity_shop_reserve);
		
		// A missing extra gives 0, so checkout is the default mode.
		type = getIntent().getIntExtra("type", 0);
		
		itemId = getIntent().getIntExtra("itemid", 0);
		itemTitle = getIntent().getStringExtra("itemtitle");
		iconUrl = getIntent().getStringExtra("iconurl");
		stdPrice = getIntent().getFloatExtra("stdprice", 0);
		warehouseQty = getIntent().getIntExtra("whqty", 0);
		itemSpec1 = getIntent().getParcelableExtra("itemspec1");
		itemSpec2 = getIntent().getParcelableExtra("itemspec2");
		// A default of -1 means no per-order cap.
		maxOrderQty = getIntent().getIntExtra("maxorderqty", -1);
		
		if (type == 0) {
			toolbar.setTitle(R.string.title_shopping_payment);
		}
		else {
			toolbar.setTitle(R.string.title_shopping_reserve);
		}
		
		addressLayout = (RelativeLayout) findViewById(R.id.address_holder);
		noAddressView = (TextView) findViewById(R.id.no_address);
		addressView = (TextView) findViewById(R.id.address);
		addressDetailView = (TextView) findViewById(R.id.address_detail);
		
		itemImageView = (SKTouchedImageView) findViewById(R.id.poster);
		titleView2 = (TextView) findViewById(R.id.title);
		priceView = (TextView) findViewById(R.id.price);
		maxQtyView = (TextView) findViewById(R.id.qty);
		specView1 = (ShopItemSpecView) findViewById(R.id.spec1);
		specView2 = (ShopItemSpecView) findViewById(R.id.spec2);
		
		plusButton = (Button) findViewById(R.id.plus);
		minusButton = (Button) findViewById(R.id.minus);
		quantityView = (TextView) findViewById(R.id.quantity);
		
		remarkLayout = (RelativeLayout) findViewById(R.id.comment_holder);
		remarkEdit = (EditText) findViewById(R.id.comment);
		totalLabelView = (TextView) findViewById(R.id.total_holder);
		subtotalView = (TextView) findViewById(R.id.total);
		submitButton = (Button) findViewById(R.id.button);
		
		itemImageView.setClickable(false);
		specView1.setOnSelectChangedListener(this);
		specView2.setOnSelectChangedListener(this);
		addressLayout.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// Created before any click can start an order, so the worker thread always has a handler.
		handler = new Handler(this);
		
		if (type == 0) {
			submitButton.setText(R.string.tip_btn_shopping_checkout);
		}
		else {
			submitButton.setText(R.string.shopping_btn_put_into_cart);
			
			// Hiding the address layout in cart mode also skips the address lookup at the end of
			// onCreate.
			totalLabelView.setVisibility(View.GONE);
			subtotalView.setVisibility(View.GONE);
			addressLayout.setVisibility(View.GONE);
			remarkLayout.setVisibility(View.GONE);
		}
		

		// Without an item, the controls are disabled and the specs, price and quantity are left
		// unset.
		if (itemId == 0) {
			plusButton.setEnabled(false);
			minusButton.setEnabled(false);
			submitButton.setEnabled(false);
		}
		else {
			itemImageView.bindImage(false, "", iconUrl, 0, 0);
			
			titleView2.setText(itemTitle);
			
			// A spec with no name is hidden, so updateItemPrice and updateMaxQuantity skip it
			// unless it reports positive stock.
			if (itemSpec1 == null || TextUtils.isEmpty(itemSpec1.getSpecName())) {
				specView1.setVisibility(View.GONE);
			}
			else {
				specView1.populate(itemSpec1, 1);
			}
			if (itemSpec2 == null || TextUtils.isEmpty(itemSpec2.getSpecName())) {
				specView2.setVisibility(View.GONE);
			}
			else {
				specView2.populate(itemSpec2, 1);
			}
			
			// Order matters: specs must be populated before price and limit are read, maxQuantity
			// must be set before setQuantity decides the plus state, and unitPrice and quantity
			// must be set before the total is computed.
			updateItemPrice();
			updateMaxQuantity();
			
			setQuantity(1);
			updateTotal();
		}
		
		if (addressLayout.getVisibility() == View.VISIBLE) {
			ReceiverAddressDao addressSql = new ReceiverAddressDao(context);
			// The first record returned becomes the default address; an empty list shows the
			// prompt.
			List<CustomerAccount> addressList = addressSql.queryAll(1);
			if (addressList.size() > 0) {
				setAddress(addressList.get(0));
			}
			else {
				setAddress(null);
			}
		}
	}

}

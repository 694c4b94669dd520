/*
 * Renders one shop order line as a card: bind fills the inflated shop_order_item_cell layout with
 * image, title, option text, price and quantity, and setData passes a ShopOrderItemInfo's getters
 * into bind by position. Tapping the image opens ShopItemActivity for the order item and queues a
 * background upload for the same id.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.shop.ShopItemActivity;
import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.view.imageview.SKTouchedImageView;

public class ShopOrderItemCellView extends RelativeLayout {

	Context context;
	public ShopOrderItemCellView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with this as root attaches the layout's views to this cell, which is what lets
		// bind find them by id.
		inflater.inflate(R.layout.shop_order_item_cell, this);
	}
	
	public void bind(final int orderItemId, String productName, String imageUrl, float unitPrice, int quantity, String skuName, String productCode){
		SKTouchedImageView iv = (SKTouchedImageView)this.findViewById(R.id.imageView);
		iv.bindImage(false, "", imageUrl, 0, 0);
		// The listener captures orderItemId, so each rebind installs a fresh listener carrying the
		// new id.
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("itemid", orderItemId);
				it.setClass(context, ShopItemActivity.class);
				context.startActivity(it);
				BackgroundTasks.uploadInBackground(0, 9, orderItemId, 0L);
			}
		});
		TextView tv = (TextView)this.findViewById(R.id.textViewTitle);
		tv.setText(productName);
		// The info line is shown when either field is non-empty and joins them with three spaces,
		// e.g. "Red" and "A12" give "Red   A12".
		if (!TextUtils.isEmpty(skuName) || !TextUtils.isEmpty(productCode)){
			this.findViewById(R.id.textViewInfo).setVisibility(View.VISIBLE);
			tv = (TextView)this.findViewById(R.id.textViewInfo);
			tv.setText(skuName + "   " + productCode);
		}
		else
			this.findViewById(R.id.textViewInfo).setVisibility(View.GONE);
		double price = unitPrice;
		tv = (TextView)this.findViewById(R.id.textViewAmount);
		// The price is formatted with 2 as the decimal-count argument and appended directly after
		// the price label.
		String str = context.getString(R.string.shop_price_tag) + AppUtils.formatDecimal((float)price, 2);
		tv.setText(str);
		tv = (TextView)this.findViewById(R.id.textViewQTY);
		str = context.getString(R.string.shop_quantity) + " " +quantity;
		tv.setText(str);
	}
	
	public void setData(ShopOrderItemInfo order){
		bind(order.getOrderItemId(), order.getProductName(), order.getProductCode(), order.getUnitPrice(), order.getQuantity(), order.getSkuName(), order.getImageUrl());
	}

}

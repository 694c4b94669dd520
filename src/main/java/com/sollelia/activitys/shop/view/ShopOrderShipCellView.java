/*
 * Shows the delivery details of an order in one cell: the constructor caches the title and info
 * views, and setData writes the receiver address into the title and the receiver name into the
 * info line.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.ShopOrderShipInfo;

public class ShopOrderShipCellView extends RelativeLayout {
	
	TextView nameView, detailView;

	public ShopOrderShipCellView(Context context) {
		super(context);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.shop_order_ship_cell, this);
		nameView = (TextView)this.findViewById(R.id.textViewTitle);
		detailView = (TextView)this.findViewById(R.id.textViewInfo);
	}
	
	
	public void setData(ShopOrderShipInfo order){
		if (order==null){
			nameView.setText(R.string.info_not_set);
			// With no data the info line is made INVISIBLE rather than GONE, so it keeps its space
			// in the layout.
			detailView.setVisibility(View.INVISIBLE);
			return;
		}
		nameView.setText(order.getReceiverAddress());
		detailView.setText(order.getReceiverName());
		detailView.setVisibility(View.VISIBLE);
	}

}

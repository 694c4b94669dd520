/*
 * Header row for the shop list whose two buttons open the order list screen and the cart screen,
 * each labelled by a text view whose left icon shows state. updateCartIcon picks the filled cart
 * icon when the cart DAO counts at least one item and then calls updateOrderIcon, so one call
 * refreshes both icons. updateOrderIcon on its own reads the new-order flag from the application
 * object, which must be a Declare instance.
 */
package com.sollelia.activitys.main.shop.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.db.ShopCartDao;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.shop.ShopCartActivity;
import com.sollelia.activitys.shop.ShopOrderListActivity;

public class ShopListHeaderView extends LinearLayout {
    Context context;

    public ShopListHeaderView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_shop_header, this);

        // Both buttons start their screen with an explicit Intent on the stored context and put no
        // extras on it, so the target activity gets no data from this header.
        findViewById(R.id.btn_order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopOrderListActivity.class);
                context.startActivity(intent);
            }
        });

        findViewById(R.id.btn_shop_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopCartActivity.class);
                context.startActivity(intent);
            }
        });
    }

    public void updateCartIcon() {
        int items = new ShopCartDao(context).countItems();

        Drawable icon;
        if (items > 0) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_cart_full);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_cart);
        }
        // setCompoundDrawables draws nothing for a drawable that has no bounds, so the icon is
        // sized to its own minimum width and height before it is attached.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

        TextView shopCartTv = findViewById(R.id.shop_cart_tv);
        shopCartTv.setCompoundDrawables(icon, null, null, null);

        updateOrderIcon();
    }

    public void updateOrderIcon() {
        // The cast requires the application class to be Declare; with any other application class
        // this line throws ClassCastException.
        boolean hasOrder = ((Declare)context.getApplicationContext()).hasNewOrder();

        Drawable icon;
        if (hasOrder) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_order_full);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_order_list);
        }
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

        TextView orderTv = findViewById(R.id.order_list_tv);
        orderTv.setCompoundDrawables(icon, null, null, null);
    }
}

/*
 * One row of the shopping cart. setData fills in the name, spec line, price, image and quantity
 * from a ShopCartInfo. The minus, plus and delete buttons report to OnCartCellListener with the
 * stored cart item id. The quantity is kept in this view and changed here before the listener is
 * told, so the host receives the new value. setData has to run before the buttons are used,
 * because cartId and quantity start at 0.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.BackgroundTasks;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.shop.ShopItemActivity;
import com.sollelia.model.ShopCartInfo;
import com.sollelia.view.imageview.SKTouchedImageView;

public class ShopCartCellView extends RelativeLayout {

    public interface OnCartCellListener {
        public void onQuantityChanged(int id, int qty);
        public void onRemove(int id);
    }

    Context context;
    Button decreaseButton, increaseButton;
    int cartId, quantity;
    OnCartCellListener cartListener;

    public ShopCartCellView(Context context) {
        super(context);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shopping_cart_cell, this);

        decreaseButton = findViewById(R.id.id_decrease);
        decreaseButton.setOnClickListener(quantityClickListener);
        increaseButton = findViewById(R.id.id_increase);
        increaseButton.setOnClickListener(quantityClickListener);
        findViewById(R.id.id_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cartListener != null) { cartListener.onRemove(cartId); }
            }
        });
    }

    private View.OnClickListener quantityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.id_decrease) {
                // Pre-decrement: going from 2 to 1 disables minus, so the button stops at 1 once
                // setData has set a value of at least 1.
                if(--quantity <= 1) {
                    decreaseButton.setEnabled(false);
                }
                // Any decrease leaves room to increase, so plus is re-enabled if it was disabled.
                if(!increaseButton.isEnabled()) { increaseButton.setEnabled(true); }
            }
            else if(v.getId() == R.id.id_increase) {
                // No upper limit is applied here. Going from 1 to 2 re-enables minus.
                if(++quantity > 1) {
                    decreaseButton.setEnabled(true);
                }
            }
            TextView ordinaryText = findViewById(R.id.id_quantity);
            ordinaryText.setText(String.valueOf(quantity));
            // The listener gets the quantity after the change; for example, pressing plus at 2
            // reports 3.
            if(cartListener != null) { cartListener.onQuantityChanged(cartId, quantity); }
        }
    };

    public void setData(final ShopCartInfo detail) {
        cartId = detail.getCartItemId();
        // The quantity is read from detail.getShopId(), and the same getter fills id_quantity
        // further down.
        quantity = detail.getShopId();
        SKTouchedImageView imageView = (SKTouchedImageView)findViewById(R.id.id_image);
        imageView.bindImage(false, "", detail.getSkuCode(),  0, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The itemid extra comes from detail.getQuantity(). The same value is passed to
                // BackgroundTasks.uploadInBackground after the activity starts.
                intent.putExtra("itemid", detail.getQuantity());
                intent.setClass(context, ShopItemActivity.class);
                context.startActivity(intent);
                BackgroundTasks.uploadInBackground(0, 9, detail.getQuantity(), 0L);
            }
        });

        TextView ordinaryText = findViewById(R.id.id_name);
        ordinaryText.setText(detail.getTitle());
        // The spec line is hidden only when getImageUrl() and getSpecText() are both empty or
        // null. Otherwise the two are shown joined by three spaces.
        if(TextUtils.isEmpty(detail.getImageUrl()) && TextUtils.isEmpty(detail.getSpecText())) {
            findViewById(R.id.id_spec).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.id_spec).setVisibility(View.VISIBLE);
            ordinaryText = findViewById(R.id.id_spec);
            ordinaryText.setText(detail.getImageUrl() + "   " + detail.getSpecText());
        }

        ordinaryText = findViewById(R.id.id_price);
        // The price text is the money_logo string followed by detail.getPrice() passed to
        // AppUtils.formatDecimal with 2.
        ordinaryText.setText(context.getString(R.string.money_logo) + AppUtils.formatDecimal(detail.getPrice(), 2));

        ordinaryText = findViewById(R.id.id_quantity);
        ordinaryText.setText(String.valueOf(detail.getShopId()));
        // Minus starts disabled at a quantity of 1 or less, the same rule the click listener
        // keeps.
        if(detail.getShopId() <= 1) {
            decreaseButton.setEnabled(false);
        }
        else {
            decreaseButton.setEnabled(true);
        }
    }

    public void setOnCartCellListener(OnCartCellListener listener) {
        cartListener = listener;
    }
}

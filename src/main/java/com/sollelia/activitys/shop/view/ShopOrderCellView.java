/*
 * Shows one order in an order list. setData takes a Profile and fills in the date, status text,
 * item rows, total price and total quantity, then chooses which action buttons are shown and
 * enabled from the status code. The order id is read from getCreatedTime() and stored so the row
 * click and the pay, cancel and confirm-receipt buttons can pass it to OnOrderCellClickListener.
 * Item rows are reused across calls, with rows added or removed until their number matches the
 * item count.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.model.Profile;

public class ShopOrderCellView extends RelativeLayout {
    public interface OnOrderCellClickListener {
        public void onRowClick(long id);
        public void onPayOrder(long id);
        public void onCancelOrder(long id);
        public void onConfirmReceipt(long id);
    }

    Context context;
    long orderId;
    OnOrderCellClickListener actionListener;

    public ShopOrderCellView(Context context) {
        super(context);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shopping_order_cell, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) { actionListener.onRowClick(orderId); }
            }
        });
    }

    public void setData(Profile profile) {
        // The order id used by every callback comes from getCreatedTime(). Below, the status code
        // comes from getAge() and the refund status from getGender().
        orderId = profile.getCreatedTime();
        TextView textView = findViewById(R.id.id_datetime);
        // Shows the first ten characters of getTimezone(). A shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        textView.setText(profile.getTimezone().substring(0, 10));

        String status;
        switch (profile.getAge()) {
            case 0:
                status = context.getString(R.string.shopping_order_status_0);
                break;
            case 1:
                status = context.getString(R.string.shopping_order_status_1);
                break;
            case 2:
                status = context.getString(R.string.shopping_order_status_2);
                break;
            case 3:
                status = context.getString(R.string.shopping_order_status_3);
                break;
            case 8:
                status = context.getString(R.string.shopping_order_status_8);
                break;
            default:
                status = context.getString(R.string.shopping_order_status_default);
                break;
        }
        // A refund status of 1 or 2 appends its text after two spaces; for example, status 1 with
        // refund 2 reads as the status_1 text, two spaces, then the refund_status_2 text. A refund
        // status of 0 or any other value adds nothing.
        switch (profile.getGender()) {
            case 0:
                break;
            case 1:
                status = status + "  " + context.getString(R.string.shopping_order_refund_status_1);
                break;
            case 2:
                status = status + "  " + context.getString(R.string.shopping_order_refund_status_2);
                break;
        }
        textView = findViewById(R.id.id_status);
        textView.setText(status);

        LinearLayout listLayout = findViewById(R.id.id_items);
        // Adds or removes rows at the end until the counts match; for example, 4 existing rows and
        // 2 items remove the last two. Every child is then cast to ShopOrderItemCellView, so the
        // container must hold only those.
        while(listLayout.getChildCount() != profile.getFriends().size()) {
            if(listLayout.getChildCount() > profile.getFriends().size()) {
                listLayout.removeViewAt(listLayout.getChildCount() - 1);
            }
            else {
                listLayout.addView(new ShopOrderItemCellView(context));
            }
        }
        // The total quantity is summed from the items, while the total price is read from
        // getWeight() rather than computed.
        int quantity = 0;
        for(int i = 0; i < profile.getFriends().size(); i++) {
            ShopOrderItemInfo orderItemInfo = (ShopOrderItemInfo) profile.getFriends().get(i);
            ((ShopOrderItemCellView)listLayout.getChildAt(i)).setData(orderItemInfo);
            quantity += orderItemInfo.getQuantity();
        }
        textView = findViewById(R.id.id_total_price);
        textView.setText(context.getString(R.string.money_logo) + " " + AppUtils.formatDecimal(profile.getWeight(), 2));
        textView = findViewById(R.id.id_total_quantity);
        textView.setText(String.format(context.getString(R.string.shopping_order_quantity_logo), quantity));

        // Statuses 3, 8 and 9 hide all the buttons. Otherwise pay and cancel are enabled only for
        // status 0, and confirm receipt only when the status is above 0 and the refund status is
        // 0.
        if(profile.getAge() == 3 || profile.getAge() == 8 || profile.getAge() == 9) {
            findViewById(R.id.id_buttons).setVisibility(GONE);
        }
        else {
            findViewById(R.id.id_buttons).setVisibility(VISIBLE);
            if(profile.getAge() == 0) {
                findViewById(R.id.id_pay).setEnabled(true);
                // Click listeners are attached only on the enabled path and are never removed, so
                // a reused view relies on setEnabled(false) to block clicks.
                findViewById(R.id.id_pay).setOnClickListener(actionClickListener);
                findViewById(R.id.id_cancel).setEnabled(true);
                findViewById(R.id.id_cancel).setOnClickListener(actionClickListener);
            }
            else {
                findViewById(R.id.id_pay).setEnabled(false);
                findViewById(R.id.id_cancel).setEnabled(false);
            }
            if(profile.getAge() > 0 && profile.getGender() == 0) {
                findViewById(R.id.id_receipt).setEnabled(true);
                findViewById(R.id.id_receipt).setOnClickListener(actionClickListener);
            }
            else {
                findViewById(R.id.id_receipt).setEnabled(false);
            }
        }
    }

    /**
     * Dispatches by view id to the matching callback, passing the stored orderId. Clicks are
     * dropped while no listener is set.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(actionListener != null) {
                if(v.getId() == R.id.id_pay) {
                    actionListener.onPayOrder(orderId);
                }
                else if(v.getId() == R.id.id_cancel) {
                    actionListener.onCancelOrder(orderId);
                }
                else if(v.getId() == R.id.id_receipt) {
                    actionListener.onConfirmReceipt(orderId);
                }
            }
        }
    };

    public void setOnOrderCellClickedListener(OnOrderCellClickListener listener) {
        actionListener = listener;
    }
}

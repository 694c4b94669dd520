/*
 * Shows one shop order received through intent extras and lets the user pay, cancel or request a
 * refund for it. onCreate copies the extras into a Profile object, whose generic fields hold the
 * order values, and showOrderDetail fills the layout from it once. Cancel and refund run their
 * requests on worker threads and post result codes to messageHandler. Its handleMessage updates
 * the Profile on the UI thread and calls refreshStatusAndButtons. Payment is handed to
 * ShopPaymentActivity through startActivityForResult, and on back the current order id and status
 * fields are returned to the caller as the activity result.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.shop.view.ConfirmOrderRefundPopupView;
import com.sollelia.activitys.shop.view.ShopOrderItemCellView;
import com.sollelia.activitys.shop.view.ShopOrderShipCellView;
import com.sollelia.model.Profile;
import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.model.ShopOrderShipInfo;

import java.util.ArrayList;

import shop.ShopOrderCloseRequest;
import shop.ShopOrderRefundRequest;

public class ShopOrderDetailActivity extends baseActivityWithTitlebar implements Handler.Callback, View.OnClickListener{
    /**
     * Holds the order. onCreate stores the "orderStatus" extra in age, "refundStatus" in gender,
     * "paymentDate" in birthday, "shipDate" in website and "shipResultUrl" in language, and the
     * rest of the code reads those fields under those names.
     */
    Profile order;
    Button payButton;
    Button refundButton;
    Button cancelButton;
    /**
     * Request code passed to startActivityForResult for the payment screen and checked again in
     * onActivityResult.
     */
    final int requestPayment = 1;

    /**
     * Created in onCreate on the UI thread, so messages posted from the worker threads in
     * cancelOrder and applyRefund are handled on that thread.
     */
    Handler messageHandler;
    /**
     * Values for Message.what sent by the worker threads; they only need to differ from each
     * other.
     */
    final int msgRefundSuccess = 3;
    final int msgRefundFailed = 4;
    final int msgCancelSuccess = 5;
    final int msgCancelFailed = 6;

    /**
     * The popup and its view are created on the first refund click and reused after that.
     */
    PopupWindow refundPopup;
    ConfirmOrderRefundPopupView refundView;

    /**
     * Fills the layout from order and is called once from onCreate, so item and shipment cells are
     * appended to containers assumed to be empty. It ends with refreshStatusAndButtons so the
     * buttons match the status.
     */
    private void showOrderDetail() {
        ((TextView) findViewById(R.id.t_shipreceiver_firstname)).setText(order.getFirstName());
        ((TextView) findViewById(R.id.t_shipreceiver_lastname)).setText(order.getLastName());
        ((TextView) findViewById(R.id.t_shipreceiver_address)).setText(order.getEmail() + " " + order.getPhone() + " "
                + order.getCity() + " " + order.getAvatarUrl());

        // Total units across all items; for example, items with quantities 2 and 3 give 5 for the
        // summary line.
        int nCount = 0;
        ShopOrderItemInfo oi;
        LinearLayout layout_orderitems = (LinearLayout) findViewById(R.id.shoppingcart_items);
        // getFriends must be non-null here; it comes from the "orderItems" extra.
        for(int i = 0; i < order.getFriends().size(); i++) {
            oi = (ShopOrderItemInfo) order.getFriends().get(i);
            ShopOrderItemCellView oicv = new ShopOrderItemCellView(context);
            oicv.setData(oi);
            layout_orderitems.addView(oicv);

            nCount += oi.getQuantity();
        }
        ((TextView) findViewById(R.id.t_shipreceiver_weight)).setText(context.getString(R.string.weight) + " "
                +AppUtils.formatDecimal(order.getWeight(),2));
        ((TextView) findViewById(R.id.t_ordersummary_detail)).setText(String.format(context.getString(R.string.ordersummary_detail),
                nCount));

        if(!TextUtils.isEmpty(order.getNickname()))
            ((TextView) findViewById(R.id.t_payment_paymentcardholder)).setText(order.getNickname());
        ((TextView) findViewById(R.id.t_payment_paymentdate)).setText(String.valueOf(order.getCreatedTime()));
        // The payment date is shown only when the status is neither 0 nor 9, where 9 is what a
        // successful cancel sets. substring needs at least ten characters.
        if(order.getAge() != 0 && order.getAge() != 9 && !TextUtils.isEmpty(order.getBirthday()))
            ((TextView) findViewById(R.id.t_payment_paymentstatus)).setText(order.getBirthday().substring(0,10));

        // Without a ship date, the summary, the shipment list and the tracking code are all
        // hidden.
        if(TextUtils.isEmpty(order.getWebsite())) {
            (findViewById(R.id.l_ordersummary)).setVisibility(View.GONE);
            (findViewById(R.id.l_shipinfo_summary)).setVisibility(View.GONE);
            (findViewById(R.id.t_shipinfo_shipcode)).setVisibility(View.GONE);
        }
        else {
            (findViewById(R.id.l_ordersummary)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.t_ordersummary_subtotal)).setText(order.getBio());
            ((TextView) findViewById(R.id.t_ordersummary_shipfee)).setText(order.getOccupation());
            ((TextView) findViewById(R.id.t_ordersummary_created)).setText(order.getWebsite().substring(0,10));

            LinearLayout layout_shipments = null;
            ShopOrderShipCellView oscView;
            ShopOrderShipInfo os;

            // A tracking URL replaces the shipment list with a clickable code text, which onClick
            // opens in MyChrome.
            if(!TextUtils.isEmpty(order.getLanguage())) {
                (findViewById(R.id.l_shipinfo_summary)).setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.t_shipinfo_shipcode);
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);
            }
            else {
                (findViewById(R.id.t_shipinfo_shipcode)).setVisibility(View.GONE);
                layout_shipments = (LinearLayout) findViewById(R.id.l_shipinfo_summary);
                layout_shipments.setVisibility(View.VISIBLE);

                // A null list and an empty list both give nSize 0.
                int nSize = order.getTags() == null? 0: order.getTags().size();
                // With no shipments, a single cell with null data is still added, so the area is
                // not left blank.
                if(nSize == 0) {
                    oscView = new ShopOrderShipCellView(context);
                    oscView.setData(null);
                    layout_shipments.addView(oscView);
                }
                else {
                    // newest shipment first
                    for (int i = nSize - 1; i >= 0; i--) {
                        os = (ShopOrderShipInfo) order.getTags().get(i);
                        oscView = new ShopOrderShipCellView(context);
                        oscView.setData(os);
                        layout_shipments.addView(oscView);
                    }
                }
            }
        }

        refreshStatusAndButtons();
    }

    /**
     * Builds the refund reason view and popup on first use and reuses them afterwards.
     * clearReasonSelection drops any choice left from an earlier opening. Both listener callbacks
     * dismiss the popup, but onConfirm first starts the refund with the chosen reason id.
     */
    private void showRefundPopup() {
        if (refundView == null) {
            refundView = new ConfirmOrderRefundPopupView(context);
            refundView.setOnConfirmRefundListener(new ConfirmOrderRefundPopupView.OnConfirmRefundListener() {
                @Override
                public void onDismiss() {
                    if (refundPopup != null) {
                        refundPopup.dismiss();
                    }
                }

                @Override
                public void onConfirm(int reasonId) {
                    applyRefund(reasonId);
                    if (refundPopup != null) {
                        refundPopup.dismiss();
                    }
                }
            });
        }
        refundView.clearReasonSelection();
        if (refundPopup == null) {
            // Sized to match the parent in both directions, with the dark_mask color as its
            // background.
            refundPopup = new PopupWindow(refundView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            refundPopup.setFocusable(true);
            refundPopup.setOutsideTouchable(true);
            refundPopup.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, R.color.dark_mask)));
        } else {
            refundPopup.setContentView(refundView);
        }
        // refundButton only supplies the window to show in; Gravity.CENTER with zero offsets
        // centers the popup.
        refundPopup.showAtLocation(refundButton, Gravity.CENTER, 0, 0);
    }

    /**
     * Rebuilds the status text and button states from age and gender alone, so callers change
     * those fields first and then call this. Statuses 0, 1, 2, 3 and 8 have their own labels, and
     * every other value, 9 included, shows as canceled. A gender of 1 or 2 appends a refund label.
     */
    private void refreshStatusAndButtons() {
        String status;
        switch (order.getAge()) {
            case 0: status = context.getString(R.string.shippingstatus_null); break;
            case 1: status = context.getString(R.string.shippingstatus_toship); break;
            case 2: status = context.getString(R.string.shippingstatus_shipped); break;
            case 3: status = context.getString(R.string.shippingstatus_failure); break;
            case 8: status = context.getString(R.string.shippingstatus_recovered); break;
            default: status = context.getString(R.string.shippingstatus_canceled);    break;
        }
        switch (order.getGender()) {
            case 1: status += "  " + context.getString(R.string.refundstatus_toapply);break;
            case 2: status += "  " + context.getString(R.string.refundstatus_isapplied);break;
        }
        ((TextView) findViewById(R.id.t_payment_paymentamount)).setText(status);
        // All three buttons start disabled, so a status outside 0 to 2 leaves none of them usable.
        payButton.setEnabled(false);
        cancelButton.setEnabled(false);
        refundButton.setEnabled(false);
        // For example, age 0 enables pay and cancel only, age 2 with gender 0 enables refund only,
        // and age 2 with gender 1 enables nothing.
        if(order.getAge() == 0 || order.getAge() == 1 || order.getAge() == 2) {
            if (order.getAge() == 0) {  //Order is just created
                payButton.setEnabled(true);
                cancelButton.setEnabled(true);
            }
            if(order.getAge() > 0 && order.getGender() == 0) { //Has been paid and refund has not been applied yet
                refundButton.setEnabled(true);
            }
        }
    }

    /**
     * Disables cancel and refund at once so a second tap cannot send another request while this
     * one runs. Pay keeps its state until handleMessage refreshes the buttons.
     */
    private void cancelOrder() {
        cancelButton.setEnabled(false);
        refundButton.setEnabled(false);
        showLoading();

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The token is encryptDes of the order id with the current user's sequence. An
                // empty result counts as failure, and no request is sent.
                String token = AppUtils.encryptDes(String.valueOf(order.getCreatedTime()), String.valueOf(app.getCurrentUser().getSequence()));
                if(TextUtils.isEmpty(token)) {
                    messageHandler.sendEmptyMessage(msgCancelFailed);
                } else {
                    ShopOrderCloseRequest shopOrderCloseRequest = new ShopOrderCloseRequest();
                    // A return value of 0 means success. The call waits for the request, which is
                    // why it runs off the UI thread.
                    if(shopOrderCloseRequest.closeShopOrder(token) == 0)
                        messageHandler.sendEmptyMessage(msgCancelSuccess);
                    else
                        messageHandler.sendEmptyMessage(msgCancelFailed);
                }
            }
        };
        thread.start();
    }

    /**
     * Follows the same flow as cancelOrder, but refundShopOrder also takes the user's name and the
     * reason id chosen in the popup.
     */
    private void applyRefund(final int reasonId) {
        cancelButton.setEnabled(false);
        refundButton.setEnabled(false);
        showLoading();

        Thread thread = new Thread() {
            @Override
            public void run() {
                String token = AppUtils.encryptDes(String.valueOf(order.getCreatedTime()), String.valueOf(app.getCurrentUser().getSequence()));
                if(TextUtils.isEmpty(token))
                    messageHandler.sendEmptyMessage(msgRefundFailed);
                else {
                    ShopOrderRefundRequest sorRequest = new ShopOrderRefundRequest();
                    if (sorRequest.refundShopOrder(app.getCurrentUser().getName(), token, reasonId) == 0)
                        messageHandler.sendEmptyMessage(msgRefundSuccess);
                    else
                        messageHandler.sendEmptyMessage(msgRefundFailed);
                }
            }
        };
        thread.start();

        // Runs right after the thread starts, without waiting for the refund result.
        BackgroundTasks.uploadInBackground(5, 0, 0, order.getCreatedTime());
    }

    /**
     * On success, updates the order fields (gender 1 after a refund, age 9 after a cancel) and
     * sets dataChanged. On failure, only shows a toast, skipped while paused. Either way, the
     * buttons are refreshed from the order and the progress started by showLoading is dismissed.
     * Returning false lets Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case msgRefundSuccess:
                order.setGender(1);
                dataChanged = true;
                break;
            case msgCancelSuccess:
                order.setAge(9);
                dataChanged = true;
                break;
            case msgRefundFailed:
            case msgCancelFailed:
                if(!paused)
                    Toast.makeText(getApplicationContext(), R.string.savedatafailed, Toast.LENGTH_SHORT).show();
                break;
        }
        refreshStatusAndButtons();
        dismissProgress();
        return false;
    }

    /**
     * A successful payment moves age to 1 and sets the payment date to now, so with gender 0 the
     * refresh enables only refund. Any other result code leaves the order unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestPayment) {
            if(resultCode == RESULT_OK) {
                order.setAge(1);
                order.setBirthday(AppUtils.formatDateTime(true, null));
                ((TextView) findViewById(R.id.t_payment_paymentstatus)).setText(order.getBirthday().substring(0, 10));
                refreshStatusAndButtons();
                dataChanged = true;
            }
        }
    }

    /**
     * Set whenever this screen changes the order.
     */
    boolean dataChanged = false;
    @Override
    public void onClick(View view) {
        // View ids are compared because one listener serves all four clickable views.
        if(view.getId() == payButton.getId()) {   //response to Pay/Cancel/Refund button click event
            Intent intent = new Intent();
            intent.putExtra("orderid", order.getCreatedTime());
            intent.putExtra("totalfee", order.getWeight());
            intent.putExtra("shipfee", order.getHeight());
            // Cast to ArrayList because putParcelableArrayListExtra takes only that type.
            intent.putParcelableArrayListExtra("orderitems", (ArrayList) order.getFriends());
            intent.putExtra("fromorderpage", true);
            intent.setClass(this, ShopPaymentActivity.class);
            startActivityForResult(intent, requestPayment);
        }
        else if(view.getId() == cancelButton.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.cfm_cancelorder);
            builder.setTitle(R.string.Confirm);
            // The order is cancelled only after the user confirms with Yes; No just closes the
            // dialog.
            builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancelOrder();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else if(view.getId() == refundButton.getId()) {
            showRefundPopup();
        }
        else if(view.getId() == R.id.t_shipinfo_shipcode) {
            // Opens the tracking URL in MyChrome only when one is set.
            if (!TextUtils.isEmpty(order.getLanguage())) {
                Intent intent = new Intent();
                intent.putExtra("url", order.getLanguage());
                intent.setClass(this, MyChrome.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_shop_order_detail);
        toolbar.setTitle(R.string.orderdetail);

        // Missing extras become 0 or null, and the later reads must cope with those values.
        order = new Profile();
        order.setCreatedTime(getIntent().getLongExtra("orderid", 0));
        order.setWeight(getIntent().getFloatExtra("totalFee", 0));
        order.setHeight(getIntent().getFloatExtra("shipFee", 0));
        order.setFirstName(getIntent().getStringExtra("receiverName"));
        order.setLastName(getIntent().getStringExtra("receiverPhone"));
        order.setEmail(getIntent().getStringExtra("receiverState"));
        order.setPhone(getIntent().getStringExtra("receiverCity"));
        order.setCity(getIntent().getStringExtra("receiverTown"));
        order.setCountry(getIntent().getStringExtra("receiverZip"));
        order.setAvatarUrl(getIntent().getStringExtra("receiverAddress"));
        order.setNickname(getIntent().getStringExtra("buyerComment"));
        order.setAge(getIntent().getIntExtra("orderStatus", 0));
        order.setGender(getIntent().getIntExtra("refundStatus", 0));
        order.setBirthday(getIntent().getStringExtra("paymentDate"));
        order.setBio(getIntent().getStringExtra("shipCompany"));
        order.setOccupation(getIntent().getStringExtra("shipNo"));
        order.setPoints(getIntent().getIntExtra("shipStatus", 0));
        order.setWebsite(getIntent().getStringExtra("shipDate"));
        order.setLanguage(getIntent().getStringExtra("shipResultUrl"));
        order.setTimezone(getIntent().getStringExtra("creDate"));

        ArrayList<ShopOrderItemInfo> orderItems = getIntent().getParcelableArrayListExtra("orderItems");
        ArrayList<ShopOrderShipInfo> orderShips = getIntent().getParcelableArrayListExtra("orderShips");
        order.setFriends(orderItems);
        order.setTags(orderShips);

        payButton = (Button) findViewById(R.id.button_paywithcreditcard);
        refundButton = (Button) findViewById(R.id.button_docheckout);
        cancelButton = (Button) findViewById(R.id.button_continueshopping);
        // The buttons stay disabled until refreshStatusAndButtons runs, which never happens when
        // no order id was passed.
        payButton.setEnabled(false);
        refundButton.setEnabled(false);
        cancelButton.setEnabled(false);

        payButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Must exist before showOrderDetail runs, because the buttons it enables can start
        // requests that post to this handler.
        messageHandler = new Handler(this);
        // An order id of 0 means none was passed, and the layout is then left unfilled.
        if(order.getCreatedTime() > 0)
            showOrderDetail();
    }

    /**
     * Sets RESULT_OK with the order id, status, refund status and payment date so the caller can
     * update its copy. This happens on every back, whether or not dataChanged is set.
     */
    @Override
    protected boolean isBackAllowed() {
        Intent intent = new Intent();
        intent.putExtra("orderid", order.getCreatedTime());
        intent.putExtra("orderStatus", order.getAge());
        intent.putExtra("refundStatus", order.getGender());
        intent.putExtra("paymentDate", order.getBirthday());
        setResult(RESULT_OK, intent);
        return super.isBackAllowed();
    }
}

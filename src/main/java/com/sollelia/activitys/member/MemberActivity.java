/*
 * Shows membership plans loaded from the server, lets the user pick one, and takes payment through
 * Alipay or WeChat Pay. On create, a MemberLoadTask loads the plan list and membership state,
 * fills a horizontal list and preselects the first plan. Tapping subscribe either sends a user
 * without contact details to the login page or asks the server to prepare a purchase, whose order
 * id and amount feed the payment popup. Each network step runs on its own thread and reports back
 * by posting a message code to handler, so UI changes happen in handleMessage on the main thread.
 * Order fields written by one step are read by the next, so the steps must run in that order.
 */
package com.sollelia.activitys.member;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import payment.PayResultParser;

import app.api.AlipayOrderInfoRequest;
import app.api.WxPayPrepayRequest;

import com.alipay.sdk.app.PayTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.view.MemberItemView;
import com.sollelia.activitys.member.view.PopupPaymentView;
import com.sollelia.model.PriceQuote;

import membership.MemberListLoader;
import membership.PayConfirmClient;
import membership.PurchaseClient;

import util.AppUtils;
import util.FileUtils;
import util.PreferenceStore;

import picker.PhonePicker;

import java.util.List;
import java.util.Map;

public class MemberActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {
    /**
     * Request code passed to startActivityForResult for LoginPage and matched again in
     * onActivityResult.
     */
    final int REQUEST_CODE_LOGIN = 1;
    /**
     * Message codes posted by worker threads and switched on in handleMessage; each value from 3
     * to 11 is distinct.
     */
    final int MSG_SHOW_PAY_POPUP = 3;
    final int MSG_LOAD_FAILED = 4;
    final int MSG_ALIPAY_ORDER_READY = 5;
    final int MSG_ALIPAY_ORDER_FAILED = 6;
    final int MSG_ALIPAY_RESULT = 7;
    final int MSG_WECHAT_ORDER_READY = 8;
    final int MSG_WECHAT_ORDER_FAILED = 9;
    final int MSG_PURCHASE_DONE = 10;
    final int MSG_PURCHASE_FAILED = 11;

    TextView expiryTextView;
    Button subscribeButton;
    /**
     * Raw list whose elements are cast to PriceQuote wherever they are read; null until the first
     * successful load.
     */
    List memberList;
    MemberListAdapter memberAdapter;
    /**
     * Holds the selected plan's getRevision value, not its list position; 0 means nothing is
     * selected, and onClick then ignores subscribe.
     */
    int selectedMemberId;
    /**
     * Plan that purchaseOrderId was created for; onClick compares it with selectedMemberId to
     * decide whether the existing order can be reused.
     */
    int purchasedMemberId;
    /**
     * Server order id from PurchaseClient; stays 0 until a purchase is prepared, and is also an
     * input to buildTradeNo.
     */
    long purchaseOrderId;
    float payAmount;
    /**
     * Alipay order string; emptied on MSG_SHOW_PAY_POPUP, and an empty value makes the popup
     * request a new one before paying.
     */
    String payOrderString;
    /**
     * Filled in requestWechatOrder from the partner id, prepay id and api key, in that order; an
     * empty prepayNonce makes the popup request them again.
     */
    String prepayTradeNo;
    String prepayNonce;
    String prepayPackage;

    PopupWindow paymentPopup;
    PopupPaymentView paymentView;
    Handler handler;

    /**
     * payV2 runs on a new thread rather than the main thread, and its result map goes back to the
     * main thread as MSG_ALIPAY_RESULT.
     */
    private void startAlipayPayment() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberActivity.this);
                Map<String, String> result = alipay.payV2(payOrderString, true);
                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread alipayThread = new Thread(payRunnable);
        alipayThread.start();
    }

    /**
     * Used by both order requests and by confirmPurchase, so all of them send a value built from
     * the same order id and measurement sequence.
     */
    private String buildTradeNo() {
        return AppUtils.encryptDes(String.valueOf(purchaseOrderId), String.valueOf(app.getMeasurement().getSequence()));
    }

    /**
     * Linear search by revision that returns null when no plan matches; callers use the result
     * directly, so selectedMemberId must match a loaded plan.
     */
    private PriceQuote findSelectedMember() {
        for (int i = 0; i < memberList.size(); i++) {
            if (((PriceQuote) memberList.get(i)).getRevision() == selectedMemberId) {
                return (PriceQuote) memberList.get(i);
            }
        }

        return null;
    }

    /**
     * The view and the popup are built once and reused, and the listener reads the activity fields
     * at tap time, so it always sees the current order state.
     */
    private void showPaymentPopup() {
        if (paymentView == null) {
            paymentView = new PopupPaymentView(context);
            paymentView.setOnPopupPaymentViewListener(new PopupPaymentView.PopupPaymentListener() {
                @Override
                public void onTouched() {
                    paymentPopup.dismiss();
                }

                // Starts the Alipay path: it fetches an order string only when none is cached for
                // this purchase, otherwise it pays again with the cached one.
                @Override
                public void onCancel() {
                    showLoading();
                    if (TextUtils.isEmpty(payOrderString)) {
                        requestAlipayOrder();
                    } else {
                        startAlipayPayment();
                    }
                }

                @Override
                public void onConfirm() {
                    // Starts the WeChat path in the same way, keyed on whether prepayNonce has
                    // been filled.
                    showLoading();
                    if (TextUtils.isEmpty(prepayNonce)) {
                        requestWechatOrder();
                    } else {
                        startWechatPayment();
                    }
                }
            });
        }

        // Focusable and outside-touchable, so a tap outside closes it; the half-transparent
        // background covers the whole screen behind the content.
        if (paymentPopup == null) {
            paymentPopup = new PopupWindow(paymentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paymentPopup.setFocusable(true);
            paymentPopup.setOutsideTouchable(true);
            paymentPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.clrHalfTrans)));
        } else {
            paymentPopup.setContentView(paymentView);
        }

        // The title depends on the current valid flag, and the second text comes from the selected
        // plan's getVendor.
        String title = app.getMeasurement().getValid() ? getString(R.string.str_member_subscribe_renew) : getString(R.string.str_member_subscribe_confirm);
        paymentView.setTexts(title, findSelectedMember().getVendor());
        paymentPopup.showAtLocation(subscribeButton, Gravity.CENTER, 0, 0);
    }

    /**
     * Picks one of four labels. An empty price gives a plain label, while a non-empty price is
     * joined to the yuan symbol and formatted into the renew or first-purchase template. For
     * example, "30" for a valid member fills the renew template with "30" plus the symbol.
     */
    private void updateSubscribeButton(String price) {
        if (TextUtils.isEmpty(price)) {
            if (app.getMeasurement().getValid()) {
                subscribeButton.setText(R.string.str_member_subscribe_normal);
            } else {
                subscribeButton.setText(R.string.str_member_subscribe_first_membership);
            }
        } else {
            if (app.getMeasurement().getValid()) {
                subscribeButton.setText(String.format(getString(R.string.str_member_subscribe_renew_price), price + getString(R.string.str_yuan_symbol)));
            } else {
                subscribeButton.setText(String.format(getString(R.string.str_member_subscribe_first), price + getString(R.string.str_yuan_symbol)));
            }
        }
    }

    private void updateExpiryText(String date) {
        if (app.getMeasurement().getValid()) {
            // A member with no expiry string is shown the lifelong text.
            if (TextUtils.isEmpty(date)) {
                expiryTextView.setText(R.string.str_member_lifelong_membership);
            } else {
                // A longer value is cut to its first ten characters, and a shorter one is shown
                // whole.
                if (date.length() >= 10) {
                    expiryTextView.setText(getString(R.string.str_prefix_expiry_date) + date.substring(0, 10));
                } else {
                    expiryTextView.setText(getString(R.string.str_prefix_expiry_date) + date);
                }
            }
        } else {
            expiryTextView.setText(R.string.str_member_pending_membership);
        }
    }

    /**
     * Runs on a worker thread. Success needs result 0 and non-empty order info; payOrderString is
     * written before MSG_ALIPAY_ORDER_READY is posted, so the main thread reads the new value.
     */
    private void requestAlipayOrder() {
        new Thread() {
            @Override
            public void run() {
                AlipayOrderInfoRequest request = new AlipayOrderInfoRequest();
                PriceQuote selectedPq = findSelectedMember();
                int result = request.requestAlipayOrderInfo(buildTradeNo(), payAmount, selectedPq.getRegion(), selectedPq.getCurrency());

                if (result == 0 && !TextUtils.isEmpty(request.getOrderInfo())) {
                    payOrderString = request.getOrderInfo();
                    handler.sendEmptyMessage(MSG_ALIPAY_ORDER_READY);
                } else {
                    handler.sendEmptyMessage(MSG_ALIPAY_ORDER_FAILED);
                }
            }
        }.start();
    }

    private void requestWechatOrder() {
        new Thread() {
            @Override
            public void run() {
                // Loopback fallback, kept when the local address lookup returns empty or throws,
                // then passed to requestPrepay.
                String ip = "127.0.0.1";

                try {
                    String wifiip = AppUtils.getLocalIpAddress();
                    if (!TextUtils.isEmpty(wifiip)) {
                        ip = wifiip;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WxPayPrepayRequest request = new WxPayPrepayRequest();
                PriceQuote selectedPq = findSelectedMember();
                int result = request.requestPrepay(ip, buildTradeNo(), payAmount, selectedPq.getRegion(), selectedPq.getCurrency());
                // The three stored values are the ones startWechatPayment later hands to
                // buildPayRequest.
                if (result == 0 && !TextUtils.isEmpty(request.getPrepayId())) {
                    prepayTradeNo = request.getPartnerId();
                    prepayNonce = request.getPrepayId();
                    prepayPackage = request.getApiKey();
                    handler.sendEmptyMessage(MSG_WECHAT_ORDER_READY);
                } else {
                    handler.sendEmptyMessage(MSG_WECHAT_ORDER_FAILED);
                }
            }
        }.start();
    }

    /**
     * Requests quantity 1 of the selected plan. On success it records the plan, order id and price
     * that buildTradeNo and both order requests read later.
     */
    private void preparePurchase() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                PurchaseClient purchaseClient = new PurchaseClient();
                if (purchaseClient.requestPurchase(selectedMemberId, 1) == 0) {
                    purchasedMemberId = selectedMemberId;
                    purchaseOrderId = purchaseClient.getOrderId();
                    payAmount = purchaseClient.getPrice();
                    handler.sendEmptyMessage(MSG_SHOW_PAY_POPUP);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    /**
     * Callers pass 0 after Alipay success and 1 after WeChat success. The button is disabled so no
     * second subscribe starts while confirming, and handleMessage finishes the activity on either
     * outcome.
     */
    private void confirmPurchase(final int payType) {
        showLoading();
        subscribeButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                PayConfirmClient pc = new PayConfirmClient();
                int result = pc.confirmPayment(buildTradeNo(), payType, "", "");
                if (result == 0) {
                    handler.sendEmptyMessage(MSG_PURCHASE_DONE);
                } else {
                    handler.sendEmptyMessage(MSG_PURCHASE_FAILED);
                }
            }
        }.start();
    }

    /**
     * The callback is registered on app.getNetwork() before the request is sent, so the payment
     * outcome can reach it; on success it closes the popup and confirms with type 1.
     */
    private void startWechatPayment() {
        PhonePicker.WechatPayCallback callback = new PhonePicker.WechatPayCallback() {
            @Override
            public void onSuccess() {
                if (paymentPopup.isShowing()) {
                    paymentPopup.dismiss();
                }

                confirmPurchase(1);
            }

            @Override
            public void onFailure() {
                // Failure and cancel only hide the progress, leaving the popup and the cached
                // prepay values in place, so a retry sends the same request.
                dismissProgress();
                Toast.makeText(context, R.string.wechat_payment_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                dismissProgress();
            }
        };
        app.getNetwork().setPayCallback(callback);
        app.getNetwork().getWxApi().sendReq(PhonePicker.buildPayRequest(prepayTradeNo, prepayNonce, prepayPackage));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides progress first, because each step that posts a message showed it.
        dismissProgress();

        switch (msg.what) {
            case MSG_ALIPAY_ORDER_READY:
                startAlipayPayment();
                break;
            case MSG_ALIPAY_ORDER_FAILED:
                Toast.makeText(this, R.string.str_member_error_get_order_id, Toast.LENGTH_SHORT).show();
                break;
            case MSG_ALIPAY_RESULT:
                // Any status other than the success value does nothing further, so the popup stays
                // open for another try.
                PayResultParser parser = new PayResultParser((Map) msg.obj);
                String result = parser.getResultStatus();

                // "9000" is the status Alipay reports for a successful payment
                if (TextUtils.equals(result, "9000")) {
                    confirmPurchase(0);
                    if (paymentPopup.isShowing()) {
                        paymentPopup.dismiss();
                    }
                }
                break;
            case MSG_WECHAT_ORDER_READY:
                startWechatPayment();
                break;
            case MSG_WECHAT_ORDER_FAILED:
                Toast.makeText(this, R.string.str_member_error_get_order_id_wxpay, Toast.LENGTH_SHORT).show();
                break;
            case MSG_LOAD_FAILED:
                Toast.makeText(getApplicationContext(), R.string.str_member_error_load, Toast.LENGTH_SHORT).show();
                break;
            case MSG_PURCHASE_DONE:
                // Only a user not yet valid is marked valid, saved and given result code 1001; a
                // renewing member just gets a different toast. Both cases finish the activity.
                if (!app.getMeasurement().getValid()) {
                    app.getMeasurement().setValid(true);
                    PreferenceStore.saveUser(context, app.getMeasurement());
                    setResult(1001);
                    Toast.makeText(this, R.string.str_member_purchase_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.str_member_purchase_success_revise, Toast.LENGTH_SHORT).show();
                }

                finish();
                break;
            case MSG_PURCHASE_FAILED:
                Toast.makeText(this, R.string.str_member_purchase_failure, Toast.LENGTH_LONG).show();
                finish();
                break;
            case MSG_SHOW_PAY_POPUP:
                // Clears the cached payment data so the new order gets fresh Alipay and WeChat
                // requests instead of reusing those from an earlier order.
                payOrderString = "";
                prepayTradeNo = "";
                prepayNonce = "";
                prepayPackage = "";
                showPaymentPopup();
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login the plans and membership state are reloaded, and result code
        // 1000 is set.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            new MemberLoadTask().execute();
            setResult(1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDocLinkSub) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://docs.example/chs/member-agreement.htm");
            intent.putExtra("toolbarhidden", true);
            intent.setClass(this, MyChrome.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnLogin || (v.getId() == R.id.btnSubscribe && !AppUtils.hasAnyContact(app.getMeasurement()))) {
            Intent intent = new Intent();
            intent.putExtra("gotomyinfo", false);
            intent.setClass(this, LoginPage.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else if (v.getId() == R.id.btnSubscribe && selectedMemberId > 0 && memberList != null) {
            // Reuse the existing order if the same plan was already prepared
            if (purchaseOrderId > 0 && purchasedMemberId == selectedMemberId) {
                showPaymentPopup();
            } else {
                preparePurchase();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(5);
        setContentView(R.layout.activity_member);
        toolbar.setTitle(R.string.str_member_title);
        expiryTextView = findViewById(R.id.txtExpireTime);
        subscribeButton = findViewById(R.id.btnSubscribe);
        subscribeButton.setOnClickListener(this);
        // Starts disabled; MemberLoadTask enables it only when plans have loaded and the user has
        // contact details.
        subscribeButton.setEnabled(false);
        findViewById(R.id.btnDocLinkSub).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        RecyclerView memberView = findViewById(R.id.memberList);
        LinearLayoutManager memberListLayoutMgr = new LinearLayoutManager(this);
        memberListLayoutMgr.setOrientation(RecyclerView.HORIZONTAL);
        memberView.setLayoutManager(memberListLayoutMgr);
        memberAdapter = new MemberListAdapter();
        memberView.setAdapter(memberAdapter);
        // Created in onCreate, so it runs on the main thread, with this activity as its callback.
        handler = new Handler(this);
        // Empty strings show the default labels until loading finishes.
        updateSubscribeButton("");
        updateExpiryText("");

        showLoading();
        new MemberLoadTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout hintMember = findViewById(R.id.hintMemberContainer);
        RelativeLayout hintGuest = findViewById(R.id.hintGuestUserContainer);

        // Runs on every resume, so returning from login refreshes the header. A guest sees the
        // guest hint and has subscribe disabled.
        if (AppUtils.hasAnyContact(app.getMeasurement())) {
            hintMember.setVisibility(View.VISIBLE);
            hintGuest.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.txtNickName)).setText(app.getMeasurement().getName());
            RoundedImageView imgAvatar = findViewById(R.id.imgAvatar);

            // The avatar is decoded from the file named by getCategory only when FileUtils finds a
            // non-empty path; an empty category shows the default head image.
            if (!TextUtils.isEmpty(app.getMeasurement().getCategory())) {
                String avatarPath = FileUtils.getNonEmptyFilePath(context, MODE_PRIVATE, app.getMeasurement().getCategory());
                if (!TextUtils.isEmpty(avatarPath)) {
                    imgAvatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
                }
            } else {
                imgAvatar.setImageResource(R.drawable.head_default);
            }
        } else {
            hintMember.setVisibility(View.INVISIBLE);
            hintGuest.setVisibility(View.VISIBLE);
            subscribeButton.setEnabled(false);
        }
    }

    /**
     * Reads the activity's memberList and selectedMemberId directly, so it needs no data of its
     * own.
     */
    class MemberListAdapter extends RecyclerView.Adapter {
        class MemberViewHolder extends RecyclerView.ViewHolder {
            MemberItemView memberItemView;

            public MemberViewHolder(MemberItemView v) {
                super(v);
                memberItemView = v;
            }
        }

        private MemberItemView.OnMemberItemClickListener itemClickListener = new MemberItemView.OnMemberItemClickListener() {
            @Override
            public void onItemClick(MemberItemView view, int id) {
                // Stores the clicked revision and rebinds every item, so the new selection is
                // marked and the button price follows it.
                selectedMemberId = id;
                memberAdapter.notifyDataSetChanged();
            }
        };

        public MemberListAdapter() {}

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MemberItemView view = new MemberItemView(context);
            view.setOnMemberItemClickListener(itemClickListener);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMemberItem((MemberViewHolder) holder, position);
        }

        public void bindMemberItem(MemberViewHolder itemViewHolder, int position) {
            PriceQuote pq = (PriceQuote) memberList.get(position);
            itemViewHolder.memberItemView.setData(pq);

            // The selected item is disabled as its marker. Binding it also rewrites the subscribe
            // button with that item's price text, so the button tracks whichever selected item was
            // last bound.
            if (selectedMemberId == pq.getRevision()) {
                itemViewHolder.memberItemView.setEnabled(false);
                updateSubscribeButton(itemViewHolder.memberItemView.getPriceText());
            } else {
                itemViewHolder.memberItemView.setEnabled(true);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero items until a list has been loaded.
            return null == memberList ? 0 : memberList.size();
        }
    }

    /**
     * Loads in the background into its own fields and copies them to the activity in
     * onPostExecute, which runs on the main thread.
     */
    class MemberLoadTask extends AsyncTask<Void, Integer, Boolean> {
        boolean isMember;
        String expiryDate;
        List loadedList;

        @Override
        protected Boolean doInBackground(Void... params) {
            MemberListLoader loader = new MemberListLoader();
            if (loader.load() == 0) {
                isMember = loader.isMember();
                expiryDate = loader.getExpiryDate();
                loadedList = loader.getMemberList();
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean loadOK) {
            super.onPostExecute(loadOK);
            dismissProgress();

            if (loadOK) {
                memberList = loadedList;
                memberAdapter.notifyDataSetChanged();
                // Brings the local valid flag in line with the server and sets result code 1001
                // only when it changed.
                if (app.getMeasurement().getValid() != isMember) {
                    app.getMeasurement().setValid(isMember);
                    setResult(1001);
                }

                updateExpiryText(expiryDate);

                if (memberList != null && memberList.size() > 0) {
                    // Preselects the first plan and rebinds. Subscribe is enabled only for a user
                    // with contact details, and an empty list keeps it disabled.
                    selectedMemberId = ((PriceQuote) memberList.get(0)).getRevision();
                    memberAdapter.notifyDataSetChanged();

                    if (AppUtils.hasAnyContact(app.getMeasurement())) {
                        subscribeButton.setEnabled(true);
                    }
                } else {
                    subscribeButton.setEnabled(false);
                }
            } else {
                subscribeButton.setEnabled(false);
            }
        }
    }
}

/*
 * Drives the shop from the shop tab to a closed order in one Robolectric session against the test
 * server. It signs in, adds two items to the cart, orders the cart to a newly added address, and
 * tries an Alipay payment. It then buys one item at once, tries a WeChat payment, and checks and
 * closes the cart's order in the order list and detail. Each step depends on the cart, address and
 * orders that earlier steps left on the server, so the order of steps matters. items and collect
 * find item rows by laying out the main window at a fixed size and walking its view tree. settle
 * gives background payment threads real time to answer before the main looper runs their messages.
 */
package com.sollelia.activitys.shop;

import static com.sollelia.activitys.JobSteps.addAddress;
import static com.sollelia.activitys.JobSteps.open;
import static com.sollelia.activitys.JobSteps.returnResult;
import static com.sollelia.activitys.JobSteps.waitFor;
import static com.sollelia.activitys.rt.CommunityJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.JobSteps;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.myinfo.MyAddressActivity;
import com.sollelia.model.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import shop.ShopOrderListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 39: the shop tab's items, the cart and its order, buying at once, payment through Alipay
 * (the billing stand-in answers unpaid) and WeChat Pay (the SDK refuses without WeChat), the order
 * list and detail, closing an unpaid order; refund stays off for unpaid orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends ServerTestBase {

    @Test
    public void cartOrderUnpaidPaymentsOrderListDetailAndClose() throws Exception {
        // The returned application object is kept so the WeChat helper can be reached near the
        // end.
        Declare app = JobSteps.signIn("13800000039", "jieyan39");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 is the shop tab. The wait passes only when exactly two item rows are laid
        // out and shown, so the server's item list has arrived.
        main.onTabSelected(2);
        waitFor("shop items", () -> items(main).size() == 2);

        // two items into the cart: the gum needs a flavour (forgotten once), the grip ball none
        ShopItemActivity gum = openItem(main, 0);
        assertEquals("戒烟口香糖", gum.item.getTitle());
        // the month's sales and the review count; buying at once, or into the cart
        assertTrue(texts(gum), texts(gum).contains("月销：12 | 评价 0 条"));
        // The ids and labels cross over: btnbuy reads "立即购买" and btnbuynow reads "加入购物车", so
        // clicking btnbuynow below puts the item into the cart.
        assertEquals("立即购买", ((Button) gum.findViewById(R.id.btnbuy)).getText().toString());
        assertEquals("加入购物车", ((Button) gum.findViewById(R.id.btnbuynow)).getText().toString());
        gum.findViewById(R.id.btnbuynow).performClick();
        ShopReserveActivity reserve = open(gum, ShopReserveActivity.class);
        // Confirming before a flavour is picked must raise the no-sku toast, formatted with the
        // spec name "口味", and must leave the screen open.
        reserve.findViewById(R.id.button).performClick();
        assertEquals(String.format(reserve.getString(R.string.shopping_order_error_no_select_sku), "口味"),
                ShadowToast.getTextOfLatestToast());
        GridView flavours = reserve.findViewById(R.id.spec1).findViewById(R.id.id_content);
        // Picks position 1 of the flavour grid; one press of plus then takes the quantity to 2.
        flavours.performItemClick(null, 1, 1);
        reserve.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) reserve.findViewById(R.id.quantity)).getText().toString());
        reserve.findViewById(R.id.button).performClick();
        // With a flavour and a quantity set, confirming adds to the cart and closes the screen.
        assertTrue(reserve.isFinishing());
        ShopItemActivity ball = openItem(main, 1);
        ball.findViewById(R.id.btnbuynow).performClick();
        // The grip ball has no spec to pick, so confirming at once adds it.
        open(ball, ShopReserveActivity.class).findViewById(R.id.button).performClick();

        // the cart's order, to an address added on the way
        main.findViewById(R.id.btn_shop_cart).performClick();
        ShopCartActivity cart = open(main, ShopCartActivity.class);
        // Both cart lines together total 74.80. The same amount returns as the payment's totalFee
        // and as the detail's total.
        assertEquals(cart.getString(R.string.total_amount) + " 74.80",
                ((TextView) cart.findViewById(R.id.txtMoneyTotal)).getText().toString());
        cart.findViewById(R.id.btnConfirm).performClick();
        ShopCartReserveActivity cartReserve = open(cart, ShopCartReserveActivity.class);
        cartReserve.findViewById(R.id.btnConfirm).performClick();
        // With no address, confirming only shows a toast.
        assertEquals(cartReserve.getString(R.string.hint_input_address), ShadowToast.getTextOfLatestToast());
        cartReserve.findViewById(R.id.layoutAddress).performClick();
        MyAddressActivity addresses = open(cartReserve, MyAddressActivity.class);
        // Adds an address, taps row 0 to pick it, and hands the result back, so the order screen
        // now has an address to send.
        addAddress(addresses, "林先生", "13800000000", 1, 0, 0);
        ListView list = addresses.findViewById(R.id.list_address);
        // performItemClick needs a row view, so the adapter builds one for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnResult(cartReserve, addresses);
        cartReserve.findViewById(R.id.btnConfirm).performClick();
        // The reserve screen finishes only once the server has made the order; the payment screen
        // it started is opened next.
        waitFor("cart order", cartReserve::isFinishing);
        ShopPaymentActivity payCart = open(cartReserve, ShopPaymentActivity.class);
        assertEquals(74.8f, payCart.totalFee, 0.001f);

        // Alipay: order info from the server, the stand-in answers 4000, the order stays unpaid
        payCart.findViewById(R.id.shop_payment_pay_button).performClick();
        // payOrderInfo is set when the server returns the Alipay order info. settle then lets the
        // payment thread answer.
        waitFor("Alipay order info", () -> payCart.payOrderInfo != null);
        settle();
        // The payment screen stays open, so the answer was not taken as paid.
        assertFalse(payCart.isFinishing());

        // buying the grip ball at once, paid by WeChat: the SDK finds no WeChat app and refuses
        ShopItemActivity ball2 = openItem(main, 1);
        ball2.findViewById(R.id.btnbuy).performClick();
        ShopReserveActivity buy = open(ball2, ShopReserveActivity.class);
        // The direct-buy screen is filled in from the address saved earlier.
        assertEquals("林先生 ,  13800000000", ((TextView) buy.findViewById(R.id.address)).getText().toString());
        buy.findViewById(R.id.button).performClick();
        waitFor("order", buy::isFinishing);
        ShopPaymentActivity payNow = open(buy, ShopPaymentActivity.class);
        payNow.findViewById(R.id.shop_payment_wechat).performClick();
        payNow.findViewById(R.id.shop_payment_pay_button).performClick();
        // paySignature becomes non-null once the prepay request returns. The WeChat API then
        // reports no app installed, and the screen stays open.
        waitFor("WeChat prepay", () -> payNow.paySignature != null);
        assertFalse(app.getWechatHelper().getWxApi().isWXAppInstalled());
        assertFalse(payNow.isFinishing());

        // the order list: both orders unpaid; the detail of the cart's order; closing it
        main.findViewById(R.id.btn_order_list).performClick();
        ShopOrderListActivity orders = open(main, ShopOrderListActivity.class);
        // Both the cart's order and the direct purchase are listed.
        waitFor("orders", () -> orders.orders.size() == 2);
        ListView orderList = orders.listView.getRefreshableView();
        // Rows of the pull-to-refresh list start after its header views, so the header count is
        // added. The +1 takes the second data row, the cart's order.
        View cartOrder = orderList.getAdapter().getView(orderList.getHeaderViewsCount() + 1, null, orderList);
        assertEquals(orders.getString(R.string.shopping_order_status_0),
                ((TextView) cartOrder.findViewById(R.id.id_status)).getText().toString());
        // For the unpaid status the refund button is shown but disabled.
        assertFalse(cartOrder.findViewById(R.id.id_receipt).isEnabled());
        assertEquals("申请退款", ((Button) cartOrder.findViewById(R.id.id_receipt)).getText().toString());
        cartOrder.performClick();
        ShopOrderDetailActivity detail = open(orders, ShopOrderDetailActivity.class);
        assertEquals("合计：￥ 74.80", ((TextView) detail.findViewById(R.id.t_shipreceiver_weight)).getText().toString());
        assertFalse("no refund of an unpaid order", detail.findViewById(R.id.button_docheckout).isEnabled());
        // In the detail this button closes the order after the dialog's positive answer. The wait
        // passes when both it and the pay button are disabled.
        detail.findViewById(R.id.button_continueshopping).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("order closed", () -> !detail.findViewById(R.id.button_continueshopping).isEnabled()
                && !detail.findViewById(R.id.button_paywithcreditcard).isEnabled());
        ShopOrderListRequest onServer = new ShopOrderListRequest();
        // Reads the orders straight from the server; the call is expected to return 0 before
        // getOrders is read.
        assertEquals(0, onServer.fetchShopOrders(-1, -1, "", "", 25));
        assertEquals(orders.getString(R.string.shippingstatus_canceled),
                ((TextView) detail.findViewById(R.id.t_payment_paymentamount)).getText().toString());
        // Server entries come back as Profile objects, so the closed state is checked through
        // their getAge and getFriends values.
        assertEquals(9, ((Profile) onServer.getOrders().get(1)).getAge());
        assertEquals(0, ((Profile) onServer.getOrders().get(0)).getAge());
        assertEquals(2, ((Profile) onServer.getOrders().get(1)).getFriends().size());

        // the payment result page, as the payment page opens it when a payment does not go through
        ShopPaymentResultActivity result = Robolectric.buildActivity(ShopPaymentResultActivity.class,
                new android.content.Intent().putExtra("isProblem", true).putExtra("resultDescription",
                        payCart.getString(R.string.pay_failed_description))).setup().get();
        assertEquals(payCart.getString(R.string.pay_failed_description),
                ((TextView) result.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.totalfee).getVisibility());
    }

    /** Opens the item of the given row of the shop tab, loaded from the server. */
    private static ShopItemActivity openItem(MainActivity main, int row) throws Exception {
        // The item page loads from the server; its bottom bar becomes visible once the item has
        // arrived.
        items(main).get(row).performClick();
        ShopItemActivity item = open(main, ShopItemActivity.class);
        waitFor("item", () -> item.findViewById(R.id.bottomBar).getVisibility() == View.VISIBLE);
        return item;
    }

    /** The item rows the shop tab shows, top to bottom. */
    private static List<View> items(MainActivity main) {
        // Lays out the window at a fixed 1080 by 2160 so that adapter-backed lists create their
        // row views before the tree is walked.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2160);
        List<View> rows = new ArrayList<>();
        collect(decor, rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        // Depth-first, parent before children, so rows come in layout order. Only shown views with
        // the row id count, which skips hidden ones.
        if (view.getId() == R.id.ll_item && view.isShown()) {
            rows.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** Lets the payment threads answer and their messages run. */
    private static void settle() throws InterruptedException {
        // The 300 ms real sleep lets background threads post their results. The looper then runs
        // up to one second of queued main-thread messages.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}

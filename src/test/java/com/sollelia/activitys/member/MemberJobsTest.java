package com.sollelia.activitys.member;

import static com.sollelia.activitys.JobSteps.open;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.JobSteps;
import com.sollelia.activitys.MainActivity;

import membership.MemberListLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 38: the membership page from the mine tab, a plan chosen and a purchase started through
 * Alipay (the billing stand-in answers 4000, unpaid) and WeChat Pay (the real SDK finds no WeChat
 * app and refuses); the user stays a non-member, as the page and the server say.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest extends ServerTestBase {

    @Test
    public void seePlansAndStartAPurchaseThatStaysUnpaid() throws Exception {
        Declare app = JobSteps.signIn("13800000038", "jieyan38");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onTabSelected(3);
        waitFor("mine tab", () -> main.findViewById(R.id.member_cell) != null);
        main.findViewById(R.id.member_cell).performClick();
        MemberActivity member = open(main, MemberActivity.class);
        Button subscribe = member.findViewById(R.id.btnSubscribe);
        waitFor("plans", subscribe::isEnabled);
        assertEquals(member.getString(R.string.str_member_pending_membership),
                ((TextView) member.findViewById(R.id.txtExpireTime)).getText().toString());

        // two plans; the yearly one is chosen
        RecyclerView plans = member.findViewById(R.id.memberList);
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        plans.layout(0, 0, 1080, plans.getMeasuredHeight());
        assertEquals(2, plans.getAdapter().getItemCount());
        plans.getChildAt(1).findViewById(R.id.layout_container).performClick();
        assertEquals(2, member.selectedMemberId);
        subscribe.performClick();
        waitFor("order and payment choice", () -> member.paymentPopup != null && member.paymentPopup.isShowing());
        assertTrue(member.purchaseOrderId > 0);
        assertEquals(98f, member.payAmount, 0.001f);
        assertEquals("年度会员", ((TextView) member.paymentView.findViewById(R.id.textview_content)).getText().toString());

        // Alipay: the server gives the order info, the stand-in answers unpaid, nothing is confirmed
        assertEquals("支付宝", ((Button) member.paymentView.findViewById(R.id.button_cancel)).getText().toString());
        assertEquals("微信支付", ((Button) member.paymentView.findViewById(R.id.button_ok)).getText().toString());
        member.paymentView.findViewById(R.id.button_cancel).performClick();
        waitFor("Alipay order info", () -> !member.payOrderString.isEmpty());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(member.isFinishing());

        // WeChat Pay: the server prepays, the SDK refuses without a WeChat app
        member.paymentView.findViewById(R.id.button_ok).performClick();
        // the order is handed to the SDK on the main thread, which then closes the loading dialog
        waitFor("WeChat prepay", () -> !member.prepayNonce.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app.getNetwork().getWxApi().isWXAppInstalled());
        assertFalse(member.isFinishing());

        // still no member, on the page and on the server
        assertFalse(app.getMeasurement().getValid());
        assertEquals(member.getString(R.string.str_member_pending_membership),
                ((TextView) member.findViewById(R.id.txtExpireTime)).getText().toString());
        MemberListLoader onServer = new MemberListLoader();
        assertEquals(0, onServer.load());
        assertFalse(onServer.isMember());

        // a success reported by the payment callback alone is checked with the server, which has
        // no payment notice: the purchase fails and the user stays a non-member
        app.getWxManager().onWxPayResult(0);
        waitFor("confirmation refused", member::isFinishing);
        assertEquals(member.getString(R.string.str_member_purchase_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getMeasurement().getValid());
    }
}

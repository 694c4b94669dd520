/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), an SDK no registry serves. A billing
 * stand-in: no payment is made, and every request answers unpaid (status 4000, payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers with Alipay's result keys: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝支付不可用，未付款");
        return result;
    }
}

package membership;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * Asks the server to settle a membership order after the payment app reported success. tradeNo
 * is the order id DES-encrypted with the user id; payType is 0 for Alipay and 1 for WeChat Pay.
 * The server answers 0 only once the payment provider has confirmed the payment.
 */
public class PayConfirmClient extends ApiRequest {

    public int confirmPayment(String tradeNo, int payType, String payResult, String paySign) {
        Map<String, Object> params = new HashMap<>();
        params.put("trade_no", tradeNo);
        params.put("pay_type", payType);
        params.put("pay_result", payResult);
        params.put("pay_sign", paySign);
        return request("confirm_member_payment", params, true);
    }
}

/*
 * Asks for a WeChat Pay prepay order and stores the partner id, prepay id and API key from a
 * successful reply. requestPrepay sends the order fields; parseResponse fills the three strings
 * only when result_code is 0, and the getters return them.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class WxPayPrepayRequest extends ApiRequest {
    String partnerId;
    String prepayId;
    String apiKey;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            i = json.getInt("result_code");
            if (i == 0) {
                partnerId = json.getString("wx_partnerid");
                prepayId = json.getString("wx_prepayid");
                apiKey = json.getString("wx_apikey");
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }

    public int requestPrepay(String clientIp, String orderId, float priceCent, String itemTitle, String itemDescription) {
        Map params = new HashMap();
        params.put("ip_address", clientIp);
        params.put("order_id", orderId);
        // The price is sent as its float string: 1250f becomes "1250.0", and values of 10^7 or
        // more use exponent form, such as "1.0E7".
        params.put("total_fee", String.valueOf(priceCent));
        params.put("item_title", itemTitle);
        params.put("item_desc", itemDescription);
        return request("get_wxpay_prepayinfo", params, true);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

}

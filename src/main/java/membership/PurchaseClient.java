/*
 * Sends add_member_order with the plan id and quantity. On a result_code of 0 it keeps the order
 * id and total_fee for the getters, which return 0 until such a reply arrives.
 */
package membership;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Opens an unpaid order for a membership plan; the reply names the order and its price.
 */
public class PurchaseClient extends ApiRequest {

    long orderId;
    float price;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                orderId = json.getLong("order_id");
                // total_fee is read as a double and narrowed to float.
                price = (float) json.getDouble("total_fee");
            }
            return resultCode;
        } catch (JSONException e) {
            // A JSON error returns 2002 instead of the server's code, and orderId may already hold
            // the new value if only total_fee failed.
            return 2002;
        }
    }

    public int requestPurchase(int memberId, int qty) {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", memberId);
        params.put("qty", qty);
        return request("add_member_order", params, true);
    }

    public long getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }
}

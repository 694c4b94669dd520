/*
 * Requests a refund for an order, sending the user name, order id and an integer reason type, and
 * returns the reply's result_code, or 2002 when that key is missing or not an int.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderRefundRequest extends ApiRequest {

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
		} catch (JSONException je) {
			resultCode = 2002;
		}
		return resultCode;
	}

	public int refundShopOrder(String userName, String orderId, int reasonType) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("user_name", userName);
		parameters.put("order_id", orderId);
		parameters.put("reason_type", reasonType);
		return request("update_shop_order_refund", parameters, true);
	}
}

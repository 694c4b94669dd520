/*
 * Marks an order as paid with a payment type and a fixed receipt_data field, and returns the
 * reply's result_code, or 2002 if that code can't be read.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderPayRequest extends ApiRequest {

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

	public int payShopOrder(String orderId, int paymentType) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("order_id", orderId);
		parameters.put("payment_type", paymentType);
		parameters.put("receipt_data","");
		return request("update_shop_order_pay", parameters, true);
	}
}

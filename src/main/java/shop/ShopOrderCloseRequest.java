/*
 * Asks the server to close an order by its id, sent as a string, and returns the result_code from
 * the reply, or 2002 when that key can't be read as an int.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderCloseRequest extends ApiRequest {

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

	public int closeShopOrder(String orderId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("order_id", orderId);
		return request("update_shop_order_close", parameters, true);
	}
}

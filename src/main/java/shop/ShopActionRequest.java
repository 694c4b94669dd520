/*
 * Sends a shop action record built from the caller's action type, click source, item id and order
 * id, and reads back only the integer result_code from the JSON reply.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActionRequest extends ApiRequest {

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
		} catch (JSONException je) {
			// invalid response
			resultCode = 2002;
		}
		return resultCode;
	}

	public int addShopAction(int actType, int clickFromType, int itemId,
			long orderId){

		Map<String, Object> parameters = new HashMap<String, Object>();
		// os_type is always sent as 0; the other four values come straight from the arguments.
		parameters.put("os_type", 0);
		parameters.put("act_type", actType);
		parameters.put("click_from_type", clickFromType);
		parameters.put("item_id", itemId);
		parameters.put("order_id", orderId);
		
		return request("add_shop_action", parameters, true);

	}

}

/*
 * Records a buyer's interest in an item with a device token and a contact string, returns the
 * result_code from the reply, and falls back to 2002 when that code can't be read.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPurchaseIntentionRequest extends ApiRequest {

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

	public int addShopPurchaseIntention(String deviceToken, int itemId,
			String contact) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("device_token", deviceToken);
		parameters.put("item_id", itemId);
		parameters.put("contact", contact);
		
		return request("add_shop_purchase_intention", parameters, true);
	}

}

/*
 * Submits a new order with item, spec choices, quantity and receiver details, then keeps the
 * server-assigned order id and fee totals for the getters. Most arguments go out as strings; only
 * the state, city and town ids are ints.
 */
package shop;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderCreateRequest extends ApiRequest {

	/**
	 * These three fields stay 0 until a parse with result_code 0, and keep their last values after
	 * any later failed or nonzero reply.
	 */
	float totalFee;
	float shipFee;
	long orderId;

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode = 2002;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				// orderId is read with getLong so large ids fit; both fees are narrowed from
				// double to float.
				orderId = json.getLong("order_id");
				totalFee = (float) json.getDouble("total_fee");
				shipFee = (float) json.getDouble("ship_fee");
			}
		} catch (JSONException je) {
			resultCode = 2002;
		}

		return resultCode;
	}

	public int addShopOrder(String deviceToken, String itemId, String spec1Index,
			String spec2Index, String orderQty, String receiverName,
			String receiverPhone, int receiverStateId, String receiverState,
			int receiverCityId, String receiverCity, int receiverTownId,
			String receiverTown, String receiverZip, String receiverAddress,
			String buyerComment) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("device_token", deviceToken);
		parameters.put("item_id", itemId);
		parameters.put("spec1_index", spec1Index);
		parameters.put("spec2_index", spec2Index);
		parameters.put("order_qty", orderQty);
		parameters.put("receiver_name", receiverName);
		parameters.put("receiver_phone", receiverPhone);
		parameters.put("receiver_state_id", receiverStateId);
		parameters.put("receiver_state", receiverState);
		parameters.put("receiver_city_id", receiverCityId);
		parameters.put("receiver_city", receiverCity);
		parameters.put("receiver_town_id", receiverTownId);
		parameters.put("receiver_town", receiverTown);
		parameters.put("receiver_zip", receiverZip);
		parameters.put("receiver_address", receiverAddress);
		parameters.put("buyer_comment", buyerComment);

		return request("add_shop_order", parameters, true);
	}

	public long getOrderId() {
		return orderId;
	}

	public float getShipFee() {
		return shipFee;
	}

	public float getTotalFee() {
		return totalFee;
	}

}

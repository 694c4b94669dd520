/*
 * Fetches a page of orders by order id range and status filters and converts each order into a
 * Profile, with its line items and shipments as nested lists. fetchShopOrders sends the query;
 * parseResponse fills totalResult and orders for the getters.
 */
package shop;

import util.AppUtils;

import com.sollelia.model.ShopOrderItemInfo;
import com.sollelia.model.ShopOrderShipInfo;
import com.sollelia.model.Profile;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderListRequest extends ApiRequest {

	private int totalResult;
	private List orders;

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				totalResult = json.getInt("total_result");
				// As with the item list, a total of 0 leaves orders untouched, so it may be null
				// or hold an earlier page.
				if (totalResult > 0) {
					JSONArray jorders = json.getJSONArray("orders");
					orders = new ArrayList();
					for (int i = 0; i < jorders.length(); i++) {
						JSONObject jorder = jorders.getJSONObject(i);
						Profile order = new Profile();
						
						// order_id goes through setCreatedTime, the long setter used here; fee,
						// receiver and status values follow onto the other Profile setters in this
						// order.
						order.setCreatedTime(jorder.getLong("order_id"));
						order.setWeight((float)jorder.getDouble("total_fee"));
						order.setHeight((float)jorder.getDouble("ship_fee"));
						order.setFirstName(jorder.getString("receiver_name"));
						order.setLastName(jorder.getString("receiver_phone"));
						order.setEmail(jorder.getString("receiver_state"));
						order.setPhone(jorder.getString("receiver_city"));
						order.setCity(jorder.getString("receiver_town"));
						order.setCountry(jorder.getString("receiver_zip"));
						order.setAvatarUrl(jorder.getString("receiver_address"));
						order.setNickname(jorder.getString("buyer_comment"));
						order.setAge(jorder.getInt("order_status"));
						order.setGender(jorder.getInt("refund_status"));
						// The three date strings are trimmed before AppUtils.normalizeDate, so
						// leading or trailing spaces in the reply never reach it.
						order.setBirthday(AppUtils.normalizeDate(jorder.getString("payment_date").trim()));
						order.setBio(jorder.getString("ship_company"));
						order.setOccupation(jorder.getString("ship_no"));
						order.setPoints(jorder.getInt("ship_status"));
						order.setWebsite(AppUtils.normalizeDate(jorder.getString("ship_date").trim()));
						order.setLanguage(jorder.getString("ship_result_url"));
						order.setTimezone(AppUtils.normalizeDate(jorder.getString("cre_date").trim()));
						
						// items and ships are required arrays on every order; a missing one sends
						// the whole parse to the 2002 path even if earlier orders parsed.
						JSONArray jitems = jorder.getJSONArray("items");
						List items = new ArrayList();
						for(int j=0;j<jitems.length();j++){
							JSONObject jitem = jitems.getJSONObject(j);
							ShopOrderItemInfo item = new ShopOrderItemInfo();
							item.setOrderItemId(jitem.getInt("item_id"));
							item.setProductName(jitem.getString("item_title"));
							item.setProductCode(jitem.getString("item_icon_url"));
							item.setSkuName(jitem.getString("item_spec1"));
							item.setImageUrl(jitem.getString("item_spec2"));
							item.setUnitPrice((float)jitem.getDouble("item_price"));
							item.setQuantity(jitem.getInt("order_qty"));
							items.add(item);
						}
						// Line items become ShopOrderItemInfo objects held through setFriends;
						// shipments become ShopOrderShipInfo objects, reading only ship_date and
						// ship_description, held through setTags.
						order.setFriends(items);
						
						JSONArray jships = jorder.getJSONArray("ships");
						List ships = new ArrayList();
						for(int j=0;j<jships.length();j++){
							JSONObject jship = jships.getJSONObject(j);
							ShopOrderShipInfo ship = new ShopOrderShipInfo();
							ship.setReceiverName(jship.getString("ship_date"));
							ship.setReceiverAddress(jship.getString("ship_description"));
							ships.add(ship);
						}
						order.setTags(ships);
						
						orders.add(order);
					}
				}
			}
			return resultCode;
		} catch (JSONException je) {
			return 2002;
		}
	}

	/**
	 * orderStatus and exceptOrderStatus pass through as given strings; the id bounds are longs,
	 * matching the long order_id read back.
	 */
	public int fetchShopOrders(long startOrderId, long endOrderId,
			String orderStatus, String exceptOrderStatus, int size) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start_order_id", startOrderId);
		parameters.put("end_order_id", endOrderId);
		parameters.put("order_status", orderStatus);
		parameters.put("except_order_status", exceptOrderStatus);
		parameters.put("size", size);
		return request("get_shop_order", parameters, true);
	}

	public int getTotalResult() {
		return totalResult;
	}

	public List getOrders() {
		return orders;
	}

}

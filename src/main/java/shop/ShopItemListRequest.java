/*
 * Fetches a page of shop items for a catalog between two sort keys and turns each entry of the
 * items array into a WorkoutPlan. fetchShopItems sends the query; parseResponse fills totalResult
 * and items, which the two getters expose afterward.
 */
package shop;

import com.sollelia.model.WorkoutPlan;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemListRequest extends ApiRequest {

	private int totalResult;
	private List items;

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				totalResult = json.getInt("total_result");
				// The items array is read only when total_result is positive; with 0 the list is
				// not rebuilt, so getItems still returns the previous list or null.
				if (totalResult > 0) {
					JSONArray jitems = json.getJSONArray("items");
					items = new ArrayList();

					// The loop follows the array's length, not totalResult, so totalResult can
					// differ from the list size.
					for (int i = 0; i < jitems.length(); i++) {
						JSONObject jitem = jitems.getJSONObject(i);
						WorkoutPlan item = new WorkoutPlan();
						
						// Entries map onto the same setters as the detail reply, but item_status
						// and user_order_qty are not read, so those plan fields stay unset.
						item.setPlanId(jitem.getInt("item_id"));
						item.setTitle(jitem.getString("item_title"));
						item.setDescription(jitem.getString("item_desc"));
						item.setNotes(jitem.getString("item_icon_url"));
						item.setImageUrl(jitem.getString("item_poster_url"));
						item.setCalories(jitem.getInt("item_poster_width"));
						item.setDifficulty(jitem.getInt("item_poster_height"));
						item.setWeightFactor((float)jitem.getDouble("price_std"));
						item.setSpeedFactor((float)jitem.getDouble("price_max"));
						item.setCategory(jitem.getString("price_desc"));
						
						item.setLevel(jitem.getInt("wh_qty"));
						item.setRepetitions(jitem.getInt("resource_type"));
						item.setName(jitem.getString("click_url"));
						item.setIconName(jitem.getString("list_date"));
						item.setSubtitle(jitem.getString("delist_date"));
						item.setSortOrder(jitem.getInt("sort_key"));
						item.setLink(jitem.getString("month_sold"));
						item.setSets(jitem.getInt("reviews_qty"));
						item.setRestSeconds(jitem.getInt("reviews_activity_id"));
						item.setOrderIndex(jitem.getInt("max_qty_per_order"));
						item.setCooldownSeconds(jitem.getInt("max_qty_per_user"));
						item.setWarmupSeconds(jitem.getInt("buy_button_name_type"));
						int ihdb = jitem.getInt("hidden_cart_button");
						if(ihdb==1){
							item.setActive(true);
						}else{
							item.setActive(false);
						}
						item.setTagline(jitem.getString("item_poster2_url"));
						item.setRestCount(jitem.getInt("item_poster2_width"));
						item.setMaxRounds(jitem.getInt("item_poster2_height"));
						item.setTotalSets(jitem.getInt("show_poster_type"));
						
						items.add(item);
					}
				}
			}
			return resultCode;
		} catch (JSONException je) {
			return 2002;
		}
	}

	/**
	 * Passes catalog id, sort key range and page size unchanged under get_shop_item.
	 */
	public int fetchShopItems(int catalogId, int startSortkey, int endSortkey,
			int size) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("catalog_id", catalogId);
		parameters.put("start_sortkey", startSortkey);
		parameters.put("end_sortkey", endSortkey);
		parameters.put("size", size);
		return request("get_shop_item", parameters, true);
	}

	public int getTotalResult() {
		return totalResult;
	}

	public List getItems() {
		return items;
	}

}

/*
 * Fetches one shop item by id and turns the JSON reply into a WorkoutPlan held in the item field.
 * fetchShopItemDetail sends the id under get_shop_item_detail. parseResponse copies the scalar
 * fields into the plan, then builds three lists from the itemphotos, itemspecs and itemdetails
 * arrays as Goal, ShopItemSpecInfo and PlayerProfile2 objects. getItem returns whatever the last
 * parse left in the field, so callers should check the result code first.
 */
package shop;

import com.sollelia.model.PlayerProfile2;
import com.sollelia.model.ShopItemSpecInfo;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.model.Goal;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemDetailRequest extends ApiRequest {

	/**
	 * Null until a parse succeeds with a nonzero item_id; set back to null when the reply carries
	 * item_id 0.
	 */
	private WorkoutPlan item;

	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			// Only a zero result_code is parsed further; any other code is returned unchanged and
			// item keeps its previous value.
			if (resultCode == 0) {
				int itemId = json.getInt("item_id");
				// item_id 0 means no item: item becomes null and the result code, still 0, is
				// returned, so a 0 return alone doesn't mean getItem is non-null.
				if(itemId == 0){
					item = null;
				}else{
					// item is assigned before its fields are read, so if a later key is missing
					// the catch returns 2002 while item already holds a partly filled plan.
					item = new WorkoutPlan();
					
					item.setPlanId(itemId);
					item.setTitle(json.getString("item_title"));
					item.setDescription(json.getString("item_desc"));
					item.setDurationMinutes(json.getInt("item_status"));
					item.setNotes(json.getString("item_icon_url"));
					item.setImageUrl(json.getString("item_poster_url"));
					item.setCalories(json.getInt("item_poster_width"));
					item.setDifficulty(json.getInt("item_poster_height"));
					// Prices arrive as doubles and are narrowed to float, so very precise values
					// lose digits.
					item.setWeightFactor((float)json.getDouble("price_std"));
					item.setSpeedFactor((float)json.getDouble("price_max"));
					item.setCategory(json.getString("price_desc"));
					
					item.setLevel(json.getInt("wh_qty"));
					item.setRepetitions(json.getInt("resource_type"));
					item.setName(json.getString("click_url"));
					item.setIconName(json.getString("list_date"));
					item.setSubtitle(json.getString("delist_date"));
					item.setSortOrder(json.getInt("sort_key"));
					item.setLink(json.getString("month_sold"));
					item.setSets(json.getInt("reviews_qty"));
					item.setRestSeconds(json.getInt("reviews_activity_id"));
					item.setOrderIndex(json.getInt("max_qty_per_order"));
					item.setCooldownSeconds(json.getInt("max_qty_per_user"));
					item.setWeightKg(json.getInt("user_order_qty"));
					item.setWarmupSeconds(json.getInt("buy_button_name_type"));
					// Only the value 1 sets active to true; 0, 2 or any other integer sets it
					// false.
					int ihdb = json.getInt("hidden_cart_button");
					if(ihdb==1){
						item.setActive(true);
					}else{
						item.setActive(false);
					}
					item.setTagline(json.getString("item_poster2_url"));
					item.setRestCount(json.getInt("item_poster2_width"));
					item.setMaxRounds(json.getInt("item_poster2_height"));
					item.setTotalSets(json.getInt("show_poster_type"));
					
					// getJSONArray throws when the key is absent, so a reply without itemphotos
					// fails the whole parse with 2002 rather than giving an empty list; an empty
					// array yields an empty list.
					JSONArray jphotos = json.getJSONArray("itemphotos");
					// Each list is installed with a setter and then filled through its getter, so
					// the getter must return that same list instance for the adds to stick.
					item.setExercises(new ArrayList());
					for(int i=0;i<jphotos.length();i++){
						JSONObject jphoto = jphotos.getJSONObject(i);
						Goal photo = new Goal();
						photo.setLabel(jphoto.getString("photo_url"));
						photo.setTargetValue(jphoto.getInt("photo_width"));
						photo.setCurrentValue(jphoto.getInt("photo_height"));
						item.getExercises().add(photo);
					}
					
					// Each itemspecs entry carries row_no plus twenty numbered groups, type1
					// through type20, each a string, a _qty integer and a _price double, mapped in
					// that order onto the spec's setters.
					JSONArray jspecs = json.getJSONArray("itemspecs");
					item.setHistory(new ArrayList());
					for(int i=0;i<jspecs.length();i++){
						JSONObject jspec = jspecs.getJSONObject(i);
						ShopItemSpecInfo spec = new ShopItemSpecInfo();
						
						spec.setSpecId(jspec.getInt("row_no"));
						spec.setSpecName(jspec.getString("spec_title"));
						spec.setSpecCode(jspec.getString("type1"));
						spec.setStock(jspec.getInt("type1_qty"));
						spec.setPrice((float)jspec.getDouble("type1_price"));
						spec.setUnit(jspec.getString("type2"));
						spec.setMinQuantity(jspec.getInt("type2_qty"));
						spec.setWeight((float)jspec.getDouble("type2_price"));
						spec.setImageUrl(jspec.getString("type3"));
						spec.setSortOrder(jspec.getInt("type3_qty"));
						spec.setDiscount((float)jspec.getDouble("type3_price"));
						spec.setColorName(jspec.getString("type4"));
						
						spec.setColorId(jspec.getInt("type4_qty"));
						spec.setOriginalPrice((float)jspec.getDouble("type4_price"));
						spec.setSizeName(jspec.getString("type5"));
						spec.setSizeId(jspec.getInt("type5_qty"));
						spec.setLength((float)jspec.getDouble("type5_price"));
						spec.setMaterial(jspec.getString("type6"));
						spec.setStatus(jspec.getInt("type6_qty"));
						spec.setWidth((float)jspec.getDouble("type6_price"));
						spec.setBrand(jspec.getString("type7"));
						spec.setCategoryId(jspec.getInt("type7_qty"));
						spec.setHeight((float)jspec.getDouble("type7_price"));
						spec.setPackaging(jspec.getString("type8"));
						spec.setPackCount(jspec.getInt("type8_qty"));
						spec.setVolume((float)jspec.getDouble("type8_price"));
						spec.setRemark(jspec.getString("type9"));
						spec.setWarehouseId(jspec.getInt("type9_qty"));
						spec.setTaxRate((float)jspec.getDouble("type9_price"));
						spec.setBarcode(jspec.getString("type10"));
						spec.setSales(jspec.getInt("type10_qty"));
						spec.setRating((float)jspec.getDouble("type10_price"));
						spec.setShelfLocation(jspec.getString("type11"));
						spec.setReserved(jspec.getInt("type11_qty"));
						spec.setCostPrice((float)jspec.getDouble("type11_price"));
						spec.setSupplier(jspec.getString("type12"));
						spec.setLeadDays(jspec.getInt("type12_qty"));
						spec.setSalePrice((float)jspec.getDouble("type12_price"));
						spec.setNote(jspec.getString("type13"));
						spec.setTag(jspec.getInt("type13_qty"));
						spec.setBonus((float)jspec.getDouble("type13_price"));
						spec.setTagName(jspec.getString("type14"));
						spec.setRank(jspec.getInt("type14_qty"));
						spec.setScore((float)jspec.getDouble("type14_price"));
						spec.setRegion(jspec.getString("type15"));
						spec.setRegionId(jspec.getInt("type15_qty"));
						spec.setCost((float)jspec.getDouble("type15_price"));
						spec.setModel(jspec.getString("type16"));
						spec.setModelId(jspec.getInt("type16_qty"));
						spec.setBasePrice((float)jspec.getDouble("type16_price"));
						spec.setTitle(jspec.getString("type17"));
						spec.setGroup(jspec.getInt("type17_qty"));
						spec.setMinPrice((float)jspec.getDouble("type17_price"));
						spec.setSubtitle(jspec.getString("type18"));
						spec.setType(jspec.getInt("type18_qty"));
						spec.setMaxPrice((float)jspec.getDouble("type18_price"));
						spec.setImage2(jspec.getString("type19"));
						spec.setPriority(jspec.getInt("type19_qty"));
						spec.setRatio((float)jspec.getDouble("type19_price"));
						spec.setDetail(jspec.getString("type20"));
						spec.setFlag(jspec.getInt("type20_qty"));
						spec.setMarketPrice((float)jspec.getDouble("type20_price"));
						item.getHistory().add(spec);
					}
					
					// Detail blocks become PlayerProfile2 objects in array order; all fifteen
					// text, photo, html and video keys are read for every block, so each entry
					// must carry every one of them.
					JSONArray jdetails = json.getJSONArray("itemdetails");
					item.setReminders(new ArrayList());
					for(int i=0;i<jdetails.length();i++){
						JSONObject jdetail = jdetails.getJSONObject(i);
						PlayerProfile2 detail = new PlayerProfile2();
						
						detail.setUsername(jdetail.getString("description"));
						detail.setEmail(jdetail.getString("photo_url"));
						detail.setAge(jdetail.getInt("photo_width"));
						detail.setScore(jdetail.getInt("photo_height"));
						detail.setLevel(jdetail.getInt("font_size"));
						detail.setExperience(jdetail.getInt("font_color"));
						detail.setGold(jdetail.getInt("font_bold"));
						detail.setKills(jdetail.getInt("text_align"));
						detail.setNickname(jdetail.getString("html_text"));
						detail.setWins(jdetail.getInt("html_width"));
						detail.setLosses(jdetail.getInt("html_height"));
						detail.setAvatarUrl(jdetail.getString("video_url"));
						detail.setBio(jdetail.getString("video_poster_url"));
						detail.setRank(jdetail.getInt("video_width"));
						detail.setPointsToday(jdetail.getInt("video_height"));
						item.getReminders().add(detail);
					}
					
				}
			}
			return resultCode;
		} catch (JSONException je) {
			// Any missing key or wrong value type anywhere above lands here and yields 2002.
			return 2002;
		}
	}

	/**
	 * Sends only item_id; the result is the inherited request's return code.
	 */
	public int fetchShopItemDetail(int itemId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("item_id", itemId);
		return request("get_shop_item_detail", parameters, true);
	}

	public WorkoutPlan getItem() {
		return item;
	}

}

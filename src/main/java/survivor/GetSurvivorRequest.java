/*
 * Queries survivors filtered by id range, day number, status, user id and size, and returns them
 * as InvoiceLines. On code 0 it reads user_survivor_id, then total_result, then, only when the
 * total is positive, the res array. getUserSurvivorId, getTotalResult and getSurvivors expose
 * these. survivors keeps its previous value when the total is 0.
 */
package survivor;

import com.sollelia.model.InvoiceLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetSurvivorRequest extends ApiRequest {
	
	int totalResult;
	List survivors;
	int userSurvivorId;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				// This key is read first, so a reply without user_survivor_id fails as 2002 before
				// total_result is looked at.
				userSurvivorId = json.getInt("user_survivor_id");
				totalResult = json.getInt("total_result");
				if (totalResult > 0) {
				    JSONArray jsonArray = json.getJSONArray("res");
				    JSONObject jsonObject;
				    InvoiceLine survivor;
				    survivors = new ArrayList();
				    // The loop is bounded by the array length, not total_result; elements parsed
				    // before a failing one stay in the list.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        survivor = new InvoiceLine();
				        survivor.setLineNumber(jsonObject.getInt("survivor_id"));
				        survivor.setDescription(jsonObject.getString("survivor_date"));
				        survivor.setQuantity(jsonObject.getInt("total_qty"));
				        survivor.setUnitPrice(jsonObject.getInt("survivor_day_number"));
				        survivor.setDiscount(jsonObject.getInt("cur_qty"));
				        survivor.setTaxAmount(jsonObject.getInt("survivor_status"));
				        survivor.setLineTotal(jsonObject.getInt("user_status"));
				        // Unlike the other survivor parsers here, this one also requires
				        // user_fail_reason and stores it through setUnit. An element without that
				        // key stops the loop with code 2002.
				        survivor.setUnit(jsonObject.getString("user_fail_reason"));
				        survivors.add(survivor);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivor(int startId, int endId, int survivorDayNumber, int survivorStatus, int userId, int size) {
		Map params = new HashMap();
		params.put("start_id", startId);
		params.put("end_id", endId);
		params.put("survivor_day_number", survivorDayNumber);
		params.put("survivor_status", survivorStatus);
		// The user filter is sent under survivor_user_id, the same key get_survivor_by_date uses.
		params.put("survivor_user_id", userId);
		params.put("size", size);

		return request("get_survivor", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getSurvivors() {
		return survivors;
	}
	
	public int getUserSurvivorId() {
		return userSurvivorId;
	}

}

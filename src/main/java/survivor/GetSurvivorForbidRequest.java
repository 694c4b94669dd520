/*
 * Pages through a survivor's forbid list, sending the survivor id, page number and page size, and
 * turns each res element into an OrderSummary. On code 0, total_result is kept for getTotalResult,
 * and the list is built only when that total is positive. Otherwise forbids keeps its previous
 * value (null on a fresh instance).
 */
package survivor;

import com.sollelia.model.OrderSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetSurvivorForbidRequest extends ApiRequest {
	
	int totalResult;
	List forbids;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				totalResult = json.getInt("total_result");
				if (totalResult > 0) {
				    JSONArray jsonArray = json.getJSONArray("res");
				    JSONObject jsonObject;
				    OrderSummary forbid;
				    forbids = new ArrayList();
				    // The loop runs over the array length, not total_result. A missing key in one
				    // element stops the loop with code 2002, and the entries already added stay in
				    // the list.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        forbid = new OrderSummary();
				        // The mapping as coded: user_id goes to line count and user_sex to total.
				        // The two photo URLs go to currency and status, forbid_days goes to item
				        // count, and the forbid_time string goes to notes.
				        forbid.setLineCount(jsonObject.getInt("user_id"));
				        forbid.setCustomerName(jsonObject.getString("user_name"));
				        forbid.setTotal(jsonObject.getInt("user_sex"));
				        forbid.setCurrency(jsonObject.getString("head_photo_url"));
				        forbid.setStatus(jsonObject.getString("head_thumbnail_photo_url"));
				        forbid.setItemCount(jsonObject.getInt("forbid_days"));
				        forbid.setNotes(jsonObject.getString("forbid_time"));
				        forbids.add(forbid);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorForbid(int survivorId, int pageNumber, int pageSize) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("page_number", pageNumber);
		params.put("page_size", pageSize);

		return request("get_survivor_forbid", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getForbids() {
		return forbids;
	}

}

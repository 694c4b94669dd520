/*
 * Requests one user's survivors between a start date and an end date, and turns each element of
 * the reply's res array into an InvoiceLine. On code 0, total_result is stored first, and the
 * array is parsed only when that total is positive. getTotalResult and getSurvivors expose the
 * outcome. A total of 0 leaves survivors unchanged (null on a fresh instance).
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

public class GetSurvivorByDateRequest extends ApiRequest {
	
	int totalResult;
	List survivors;
	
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
				    InvoiceLine survivor;
				    survivors = new ArrayList();
				    // The loop follows the array length, not totalResult: a total_result of 25
				    // with 10 elements in res gives 10 survivors. Callers should size from the
				    // list.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        survivor = new InvoiceLine();
				        survivor.setLineNumber(jsonObject.getInt("survivor_id"));
				        survivor.setDescription(jsonObject.getString("survivor_date"));
				        survivor.setQuantity(jsonObject.getInt("total_qty"));
				        survivor.setUnitPrice(jsonObject.getInt("survivor_day_number"));
				        survivor.setDiscount(jsonObject.getInt("cur_qty"));
				        survivor.setTaxAmount(jsonObject.getInt("survivor_status"));
				        // If any of these keys is missing in an element, the loop stops, the
				        // survivors already added stay in the list, and the code becomes 2002.
				        survivor.setLineTotal(jsonObject.getInt("user_status"));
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
	
	public int getSurvivorByDate(int userId, String startDate, String endDate) {
		Map params = new HashMap();
		params.put("start_date", startDate);
		params.put("end_date", endDate);
		// The user id goes out under survivor_user_id, and the two dates are sent as the strings
		// given.
		params.put("survivor_user_id", userId);

		return request("get_survivor_by_date", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getSurvivors() {
		return survivors;
	}

}

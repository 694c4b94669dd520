/*
 * Reads a survivor's history between a start day number and an end day number, limited by size,
 * and turns each res element into a SimpleToken. On code 0, total_result is kept for
 * getTotalResult, and res is parsed only when that total is positive. Otherwise histories keeps
 * its previous value (null on a fresh instance).
 */
package survivor;

import com.sollelia.model.SimpleToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetSurvivorHistoryRequest extends ApiRequest {
	
	int totalResult;
	List histories;
	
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
				    SimpleToken history;
					histories = new ArrayList();
				    // The loop is bounded by the array length. If an element lacks one of the four
				    // keys, the loop stops, the histories already added stay, and the code becomes
				    // 2002.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        history = new SimpleToken();
				        // survivor_day_number becomes ttl, cur_qty becomes attempts and fail_qty
				        // becomes length. cre_date is stored as the string value without trimming.
				        history.setTtl(jsonObject.getInt("survivor_day_number"));
				        history.setAttempts(jsonObject.getInt("cur_qty"));
				        history.setLength(jsonObject.getInt("fail_qty"));
				        history.setValue(jsonObject.getString("cre_date"));
				        histories.add(history);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorHistory(int survivorId, int startDayNumber, int endDayNumber, int size) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("start_day_number", startDayNumber);
		params.put("end_day_number", endDayNumber);
		params.put("size", size);

		return request("get_survivor_history", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getHistories() {
		return histories;
	}

}

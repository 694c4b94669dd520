/*
 * Pages through the users reported in a survivor, sending the survivor id, page number and page
 * size, and turns each res element into a ReportHeader. On code 0, total_result is kept for
 * getTotalResult, and res is parsed only when that total is positive. Otherwise users keeps its
 * previous value (null on a fresh instance).
 */
package survivor;

import com.sollelia.model.ReportHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetSurvivorReportRequest extends ApiRequest {
	
	int totalResult;
	List users;
	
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
				    ReportHeader user;
				    users = new ArrayList();
				    // The array length bounds the loop. A missing key in an element stops it with
				    // code 2002, and the users already parsed stay in the list.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        user = new ReportHeader();
				        // The mapping as coded: user_id goes to version, user_name to title and
				        // user_sex to page count. The photo URL goes to footer and the thumbnail
				        // URL to subtitle. report_user_type goes to column count and report_qty to
				        // row count.
				        user.setVersion(jsonObject.getInt("user_id"));
				        user.setTitle(jsonObject.getString("user_name"));
				        user.setPageCount(jsonObject.getInt("user_sex"));
				        user.setFooter(jsonObject.getString("head_photo_url"));
				        user.setSubtitle(jsonObject.getString("head_thumbnail_photo_url"));
				        user.setColumnCount(jsonObject.getInt("report_user_type"));
				        user.setRowCount(jsonObject.getInt("report_qty"));
				        users.add(user);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorReport(int survivorId, int pageNumber, int pageSize) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("page_number", pageNumber);
		params.put("page_size", pageSize);

		return request("get_survivor_report", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getUsers() {
		return users;
	}

}

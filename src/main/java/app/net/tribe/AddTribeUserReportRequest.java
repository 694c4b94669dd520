/*
 * Files a report on a tribe member through the add_tribe_user_report action and returns the
 * integer result code, with 2002 when result_code is missing. The user id goes out as
 * report_user_id, the reason as reason_type and the text as reason_desc.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddTribeUserReportRequest extends ApiRequest {

	@Override
	protected int parseResponse(JSONObject payload) {
		int resultCode;
		try {
			resultCode = payload.getInt("result_code");
		} catch (JSONException e) {
			resultCode = 2002;
		}
		return resultCode;
	}

	public int addUserReport(int tribeId, int userId, int rptReason, String description) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("report_user_id", userId);
		params.put("reason_type", rptReason);
		params.put("reason_desc", description);

		return request("add_tribe_user_report", params, true);
	}

}

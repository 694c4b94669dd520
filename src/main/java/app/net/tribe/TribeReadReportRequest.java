/*
 * Marks tribe user reports as read through update_tribe_user_report_read. markReportsRead joins
 * the report ids into one comma-separated parameter, and parseResponse returns result_code or
 * 2002.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class TribeReadReportRequest extends ApiRequest {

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

	public int markReportsRead(int tribeId, int[] reportIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);

		StringBuilder idSequence = new StringBuilder();
		// reportIds must contain at least one id, because element 0 is read unconditionally. For
		// example, {4, 7, 9} is sent as "4,7,9".
		idSequence.append(reportIds[0]);
		for (int i = 1; i < reportIds.length; ++i) {
			idSequence.append(",").append(reportIds[i]);
		}
		params.put("report_id", idSequence.toString());

		return request("update_tribe_user_report_read", params, true);
	}

}

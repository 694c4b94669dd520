/*
 * Sends a tribe id, rt id and topic id to the delete_tribe_rt_by_manager action and returns the
 * integer result code; parseResponse falls back to 2002 when result_code is absent or unreadable.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteTribeRtByManagerRequest extends ApiRequest {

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

	public int deleteRtByManager(int tribeId, int rtId, int topicId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("rt_id", rtId);
		params.put("topic_id", topicId);

		return request("delete_tribe_rt_by_manager", params, true);
	}

}

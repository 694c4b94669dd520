/*
 * Sends a tribe id to the delete_tribe_online_user action and returns the integer result code;
 * parseResponse falls back to 2002 when result_code is absent or not an integer.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteTribeOnlineUserRequest extends ApiRequest {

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

	public int deleteOnlineUser(int tribeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);

		return request("delete_tribe_online_user", params, true);
	}

}

/*
 * Sends a tribe id, a target user id (as update_user_id) and a user type to update_tribe_user_type
 * and returns the integer result code, with 2002 when result_code cannot be read.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UpdateTribeUserTypeRequest extends ApiRequest {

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

	public int updateTribeUserType(int tribeId, int userId, int userType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("update_user_id", userId);
		params.put("user_type", userType);

		return request("update_tribe_user_type", params, true);
	}

}

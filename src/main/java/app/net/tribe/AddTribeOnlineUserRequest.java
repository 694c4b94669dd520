/*
 * Sends a tribe id to the add_tribe_online_user action and returns the integer result code, which
 * parseResponse replaces with 2002 when the payload has no readable result_code.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddTribeOnlineUserRequest extends ApiRequest {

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

	public int addOnlineUser(int tribeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);

		return request("add_tribe_online_user", params, true);
	}

}

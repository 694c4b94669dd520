/*
 * Sends one survivor id to add_survivor_online_user and reports only the reply's result_code, or
 * 2002 when that key cannot be read as an int.
 */
package survivor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddSurvivorOnlineUserRequest extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int addSurvivorOnlineUser(int survivorId) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);

		return request("add_survivor_online_user", params, true);
	}

}

/*
 * Sends a tribe's new name, base64 icon and description with its id to
 * add_update_tribe_application and returns the integer result code. parseResponse substitutes 2002
 * when result_code is absent or unreadable.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UpdateTribeApplicationRequest extends ApiRequest {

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

	public int updateTribeApplication(int tribeId, String newName, String newImage, String newDescription) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_name", newName);
		params.put("tribe_icon_base64", newImage);
		params.put("tribe_description", newDescription);
		params.put("tribe_id", tribeId);

		return request("add_update_tribe_application", params, true);
	}

}

/*
 * Sends a tribe id to the exit_tribe action and returns the integer result code; parseResponse
 * yields 2002 when the payload lacks a readable result_code.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class ExitTribeRequest extends ApiRequest {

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

	public int exitTribe(int tribeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);

		return request("exit_tribe", params, true);
	}

}

/*
 * Deletes one message by its id and reports only the reply's result_code, or 2002 when that key
 * cannot be read as an int.
 */
package survivor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteSurvivorMessageRequest extends ApiRequest {
	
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
	
	public int deleteSurvivorMessage(long messageId) {
		Map params = new HashMap();
		// The id is put in as a long, matching message_id, which the message parsers read with
		// getLong.
		params.put("message_id", messageId);

		return request("delete_survivor_message", params, true);
	}

}

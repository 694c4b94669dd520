/*
 * Cancels a survivor's return application by survivor id and reports only the reply's result_code,
 * or 2002 when that key cannot be read as an int.
 */
package survivor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class CancelSurvivorUserReturnApplicationRequest extends ApiRequest {
	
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
	
	public int cancelSurvivorUserReturnApplication(int survivorId) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);

		return request("cancel_survivor_user_return_application", params, true);
	}

}

/*
 * Submits a new-tribe application to the add_new_tribe_application action and returns an integer
 * result code. addTribeApplication builds the parameters and passes them to the inherited request
 * call. parseResponse uses 2002 when result_code is missing or not an int.
 */
package app.net.tribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddTribeApplicationRequest extends ApiRequest {

	@Override
	protected int parseResponse(JSONObject payload) {
		int resultCode;
		try {
			// getInt throws JSONException when the key is absent or not readable as an int, which
			// routes to the 2002 fallback.
			resultCode = payload.getInt("result_code");
		} catch (JSONException e) {
			resultCode = 2002;
		}
		return resultCode;
	}

	public int addTribeApplication(String tribeName,
	                               String tribeIcon,
	                               String description,
	                               int joinType,
	                               String password,
	                               float price,
	                               int exitType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_name", tribeName);
		params.put("tribe_icon_base64", tribeIcon);
		params.put("tribe_description", description);
		params.put("user_join_type", joinType);
		params.put("user_join_password", password);
		// The price is sent as the text of Float.toString, so 9.5f becomes "9.5" and 10000000f
		// becomes "1.0E7"; the other numbers stay boxed ints.
		params.put("user_join_price", String.valueOf(price));
		params.put("user_exit_type", exitType);

		return request("add_new_tribe_application", params, true);
	}

}

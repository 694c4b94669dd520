/*
 * Files a return application for a survivor with a reason type and free text, and reports only the
 * reply's result_code, or 2002 when it cannot be read.
 */
package survivor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddSurvivorUserReturnApplicationRequest extends ApiRequest {
	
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
	
	public int addSurvivorUserReturnApplication(int survivorId, int reasonType, String reasonDescription) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("reason_type", reasonType);
		// The description is sent as given; unlike message text elsewhere, it is not passed
		// through AppUtils.removeInvalidChars.
		params.put("reason_description", reasonDescription);

		return request("add_survivor_user_return_application", params, true);
	}

}

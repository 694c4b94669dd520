/*
 * Sends close_user_notify with the given id as close_user_id and returns the server's result_code,
 * falling back to 2002 when the response has no readable integer code.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseUserNotify extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int closeUserNotify(int closeUserId){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("close_user_id", closeUserId);
		return request("close_user_notify",_params,true);
	}

}

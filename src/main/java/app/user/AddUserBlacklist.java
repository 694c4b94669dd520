/*
 * Sends one add_user_blacklist request carrying the given user id and hands back the integer
 * result code, with 2002 returned when the response has no readable result_code.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserBlacklist extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int addUserBlacklist(int blacklistUserid){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("blacklist_user_id", blacklistUserid);
		return request("add_user_blacklist",_params,true);
	}
	
}

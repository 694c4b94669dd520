/*
 * Sends one add_user_attention request for a target user id and reports only the server's result
 * code, or 2002 when that code is absent or not an integer.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserAttention extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int addUserAttention(int attentionUserid){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("attention_user_id", attentionUserid);
		return request("add_user_attention",_params,true);
	}
	
}

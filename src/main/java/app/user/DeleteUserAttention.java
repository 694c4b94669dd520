/*
 * Sends delete_user_attention1 with a target user id and an attention type, both passed through
 * unchecked, and returns the server's result_code or 2002 if that code cannot be parsed.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserAttention extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int deleteUserAttention(int attentionUserid, int attentionType){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("attention_user_id", attentionUserid);
		_params.put("attention_type", attentionType);
		return request("delete_user_attention1",_params,true);
	}
	
}

/*
 * Requests get_attention_user_count for a type value and, when the result code is 0, stores the
 * returned count for getCount.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAttentionUserCount extends ApiRequest {
	
	/**
	 * Stays 0 until a successful parse, and keeps its last value when a later response has a
	 * nonzero code or fails to parse.
	 */
	int count;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			int rc = response.getInt("result_code");
			if(rc == 0){
				this.count = response.getInt("count");
			}
			return rc;
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int getAttentionUserCount(int type){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("type", type); 
		return request("get_attention_user_count",_params,true);
	}
	
	public int getCount(){
		return this.count;
	}
}

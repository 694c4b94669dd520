/*
 * Sends add_user_viewtimes with the given id as view_user_id; the caller gets the server's
 * result_code, or 2002 when that field cannot be read as an integer.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserViewTimes extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int addUserViewTimes(int viewUserid){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("view_user_id", viewUserid);
		return request("add_user_viewtimes",_params,true);
	}
	
}

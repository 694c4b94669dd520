/*
 * Sends add_unregister_application with a null parameter map and returns the server's result_code,
 * or 2002 when it cannot be read.
 */
package app.user;

import api.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregisterApplication extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int addUnregisterApplication(){
		return request("add_unregister_application",null,true);
	}
	
}

/*
 * Registers a user by sending an add_user request built from the given name, device token and
 * act-from value plus the device's Android release, then keeps the returned id, token and flag for
 * the getters. The getters hold data only after parseResponse has seen result code 0; before that
 * they return defaults.
 */
package app.user;

import android.os.Build;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends ApiRequest {
	
	private int userId;
	private String accessToken;
	private int expiresIn;
	private boolean forbidFlag;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			int rc = response.getInt("result_code");
			if(rc == 0){
				this.userId = response.getInt("user_id");
				this.accessToken = response.getString("access_token");
				this.expiresIn = response.getInt("expires_in");
				// Only a forbid_flg of exactly 1 counts as true; 0 or any other number gives
				// false.
				this.forbidFlag = (response.getInt("forbid_flg") == 1);
			}
			return rc;
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int addUser(String userName,String deviceToken,int actfrom){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("os_type", 0);
		_params.put("os_version", Build.VERSION.RELEASE);
		_params.put("user_name", userName);
		_params.put("device_token", deviceToken);
		_params.put("act_from", actfrom);
		return request("add_user",_params,true);
	}
	
	public String getAccessToken() {
		return this.accessToken;
	}
	
	public int getUserId() {
		return this.userId;
	}
	
	public boolean isForbidFlag() {
		return this.forbidFlag;
	}
	
}

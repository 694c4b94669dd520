/*
 * Logs a user in by sending login_common_user with the verification token, ids, names, login type
 * and device details, then parses the reply into a DeviceConfig for getUser. Result codes 0 and 1
 * both yield the user id, access token, expires_in value and forbid flag; code 1 adds the profile
 * and linked-account fields. Any other code leaves the previously parsed user in place. A missing
 * or mistyped field in either branch ends the parse with 2002, after the new object has already
 * been stored.
 */
package app.user;

import android.os.Build;

import api.ApiRequest;

import com.sollelia.model.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommonUser extends ApiRequest {
	
	private DeviceConfig user;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			int rc = response.getInt("result_code");
			if(rc == 0 || rc == 1){
				 this.user = new DeviceConfig();
				 this.user.setVersion(response.getInt("user_id"));
				 // The access token is stored through setNetworkName and expires_in through
				 // setSignalStrength, so callers must read them back from those same DeviceConfig
				 // fields.
				 this.user.setNetworkName(response.getString("access_token"));
				 this.user.setSignalStrength(response.getInt("expires_in"));
				 // forbid_flg counts as true only when it equals 1.
				 this.user.setAutoUpdate(response.getInt("forbid_flg") == 1 ? true : false);
				 // code 1 also carries the full profile
				 if(rc == 1){
					 this.user.setLocked(response.getInt("member_flg") == 1 ? true : false);
					 // user_name is stored as received here, without the trim applied in the list
					 // parsers.
					 this.user.setLabel(response.getString("user_name"));
					 this.user.setVolume(response.getInt("user_sex"));
					 this.user.setTimeout(response.getInt("age"));
					 this.user.setHostName(response.getString("birth_date"));
					 this.user.setMode(response.getInt("sk_year"));
					 this.user.setPollInterval(response.getInt("sk_qty"));
					 this.user.setScale((float) response.getDouble("sk_price"));
					 this.user.setGain((float) response.getDouble("sk_tarcontent"));
					 this.user.setPort(response.getInt("country_id"));
					 this.user.setToken(response.getString("country_name"));
					 this.user.setRetryCount(response.getInt("province_id"));
					 this.user.setCertificate(response.getString("province_name"));
					 this.user.setMaxSize(response.getInt("city_id"));
					 this.user.setPath(response.getString("city_name"));
					 this.user.setSortOrder(response.getInt("town_id"));
					 this.user.setEncoding(response.getString("town_name"));
					 this.user.setProxyHost(response.getString("head_photo_url"));
					 this.user.setServerName(response.getString("user_description"));
					 this.user.setDescription(response.getString("view_user_backimage_url"));
					 this.user.setMaxRetries(response.getInt("stranger_message_rejectflg"));
					 this.user.setSessionId(response.getInt("at_allfriends_rejectflg"));
					 this.user.setProxyPort(response.getString("head_thumbnail_photo_url"));
					 this.user.setDelayMs(response.getInt("user_type"));
					 // user_cd and the six linked-account id and name strings are read with
					 // getString, so each key must be present or the login parse returns 2002.
					 this.user.setDeviceName(response.getString("user_cd"));
					 this.user.setSerialNumber(response.getString("weibo_uid"));
					 this.user.setFirmwareVersion(response.getString("weibo_username"));
					 this.user.setMacAddress(response.getString("tencent_openid"));
					 this.user.setIpAddress(response.getString("tencent_username"));
					 this.user.setModel(response.getString("weixin_openid"));
					 this.user.setManufacturer(response.getString("weixin_username"));
					 this.user.setBatteryLevel(response.getInt("survivor_id"));
					 this.user.setSignalStrength2(response.getInt("survivor_user_status"));
				 }
			 }
			 return rc;
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	/**
	 * Every argument goes into the map as given, with no null or range checks; os_type is fixed at
	 * 0 and os_version comes from the running device.
	 */
	public int loginCommonUser(String token, int userId, String userName, String deviceToken, int actfrom, int type, String user_cd, String nickname){
		Map<String,Object> _params = new HashMap<String, Object>();			
		_params.put("verification_code", token);
		_params.put("user_id", userId);
		_params.put("user_name", userName);
		_params.put("device_token", deviceToken);
		_params.put("login_type", type);
		_params.put("user_cd", user_cd);
		_params.put("nick_name", nickname);
		_params.put("os_type", 0);
		_params.put("os_version", Build.VERSION.RELEASE);
		_params.put("act_from", actfrom);
		
		return request("login_common_user",_params,true);
	}
		
	public DeviceConfig getUser() {
		return this.user;
	}
	
}

/*
 * Loads one user's profile by id through get_user_info and, on result code 0, copies the flat
 * response fields into a fresh DeviceConfig for getUserInfo. The user_id is stored first through
 * setVersion and then checked: only a positive id leads to reading the other thirty fields, so a
 * reply with user_id 0 or below needs no other keys and still returns 0. Any missing or mistyped
 * field among the thirty ends the parse with 2002, after userInfo has already been replaced by a
 * partly filled object.
 */
package app.user;

import api.ApiRequest;

import com.sollelia.model.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfo extends ApiRequest {

	DeviceConfig userInfo;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			int rc = response.getInt("result_code");
			if(rc == 0){
				// A new object replaces the old one on every code 0, so a reference taken from an
				// earlier getUserInfo call is not updated.
				this.userInfo = new DeviceConfig();
				this.userInfo.setVersion(response.getInt("user_id"));
				if(this.userInfo.getVersion() > 0){
					this.userInfo.setLabel(response.getString("user_name").trim());
					this.userInfo.setVolume(response.getInt("user_sex"));
					this.userInfo.setMode(response.getInt("sk_year"));
					this.userInfo.setPollInterval(response.getInt("sk_qty"));
					// sk_price and sk_tarcontent are read as doubles and narrowed to float, so for
					// example 12.345678901 becomes about 12.345679.
					this.userInfo.setScale((float) response.getDouble("sk_price"));
					this.userInfo.setGain((float) response.getDouble("sk_tarcontent"));
					this.userInfo.setPriority(response.getInt("view_times"));
					this.userInfo.setRetryDelay(response.getInt("cur_level"));
					this.userInfo.setChannel(response.getInt("failtimes"));
					this.userInfo.setTimeout(response.getInt("age"));
					this.userInfo.setHostName(response.getString("birth_date"));
					this.userInfo.setPort(response.getInt("country_id"));
					this.userInfo.setToken(response.getString("country_name"));
					this.userInfo.setRetryCount(response.getInt("province_id"));
					this.userInfo.setCertificate(response.getString("province_name"));
					this.userInfo.setMaxSize(response.getInt("city_id"));
					this.userInfo.setPath(response.getString("city_name"));
					this.userInfo.setSortOrder(response.getInt("town_id"));
					this.userInfo.setEncoding(response.getString("town_name"));
					this.userInfo.setProxyHost(response.getString("head_photo_url"));
					this.userInfo.setServerName(response.getString("user_description"));
					this.userInfo.setDescription(response.getString("view_user_backimage_url"));
					this.userInfo.setMaxRetries(response.getInt("stranger_message_rejectflg"));
					this.userInfo.setSessionId(response.getInt("at_allfriends_rejectflg"));
					this.userInfo.setProxyPort(response.getString("head_thumbnail_photo_url"));
					this.userInfo.setDelayMs(response.getInt("user_type"));
					this.userInfo.setBrightness(response.getInt("rt_qty"));
					// Only a member_flg of exactly 1 sets locked to true; any other number gives
					// false.
					this.userInfo.setLocked(response.getInt("member_flg") == 1 ? true : false);
					this.userInfo.setBatteryLevel(response.getInt("survivor_id"));
					this.userInfo.setLocale(response.getString("survivor_date"));
				}
			}
			return rc;
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int requestUserInfo(int user_id){
		Map<String,Object> _params = new HashMap<String, Object>();			
		_params.put("user_id", user_id);
		return request("get_user_info",_params,true);	
	}
	
	public DeviceConfig getUserInfo() { return this.userInfo; }
	
}

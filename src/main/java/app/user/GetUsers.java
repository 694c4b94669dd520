/*
 * Fetches the profiles for the id string passed to getUsersByUserId, which is sent unchanged as
 * user_id to get_users. On result code 0 each element of the users array becomes a DeviceConfig
 * filled with the same field mapping GetUserInfo uses, minus birth date and the member and
 * survivor fields, and the items are kept in a raw List. getTotalResult and getUsers expose the
 * outcome after the call.
 */
package app.user;

import api.ApiRequest;

import com.sollelia.model.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsers extends ApiRequest {

	int totalResult;
	List users;

	@Override
	protected int parseResponse(JSONObject response) {
		try {
			int rc = response.getInt("result_code");
			if (rc == 0) {
				this.totalResult = response.getInt("total_result");

				// A zero total_result leaves users unchanged, so the list from an earlier call, or
				// null, is still returned.
				if (this.totalResult > 0) {
					JSONArray _list = response.getJSONArray("users");
					this.users = new ArrayList();

					// Items follow the array length rather than total_result; a bad field in any
					// item throws out of the loop with code 2002, keeping the items already added.
					for (int _i = 0; _i < _list.length(); _i++) {
						JSONObject _item = _list.getJSONObject(_i);
						
						DeviceConfig item = new DeviceConfig();
						item.setVersion(_item.getInt("user_id"));
						item.setLabel(_item.getString("user_name").trim());
						item.setVolume(_item.getInt("user_sex"));
						item.setMode(_item.getInt("sk_year"));
						item.setPollInterval(_item.getInt("sk_qty"));
						// Price and content come in as doubles and are narrowed to float.
						item.setScale((float) _item.getDouble("sk_price"));
						item.setGain((float) _item.getDouble("sk_tarcontent"));
						item.setPriority(_item.getInt("view_times"));
						item.setRetryDelay(_item.getInt("cur_level"));
						item.setChannel(_item.getInt("failtimes"));
						item.setTimeout(_item.getInt("age"));
						item.setPort(_item.getInt("country_id"));
						item.setToken(_item.getString("country_name"));
						item.setRetryCount(_item.getInt("province_id"));
						item.setCertificate(_item.getString("province_name"));
						item.setMaxSize(_item.getInt("city_id"));
						item.setPath(_item.getString("city_name"));
						item.setSortOrder(_item.getInt("town_id"));
						item.setEncoding(_item.getString("town_name"));
						item.setProxyHost(_item.getString("head_photo_url"));
						item.setServerName(_item.getString("user_description"));
						item.setDescription(_item.getString("view_user_backimage_url"));
						item.setMaxRetries(_item.getInt("stranger_message_rejectflg"));
						item.setSessionId(_item.getInt("at_allfriends_rejectflg"));
						item.setProxyPort(_item.getString("head_thumbnail_photo_url"));
						item.setDelayMs(_item.getInt("user_type"));
						item.setBrightness(_item.getInt("rt_qty"));
						
						this.users.add(item);
					}
				}
			}

			return rc;
		} catch (JSONException ex) {
			return 2002;
		}
	}
	
	public int getUsersByUserId(String ids){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("user_id", ids);
		return request("get_users",_params,true);
	}
	
	public int getTotalResult() { return this.totalResult; }
	public List getUsers() { return this.users; }

}

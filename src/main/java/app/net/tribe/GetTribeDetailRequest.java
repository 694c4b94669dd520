/*
 * Fetches one tribe's details from get_tribe_detail and keeps them as a TribeInfo.
 * requestTribeDetail sends the tribe id. parseResponse fills tribeInfo only when result_code is 0,
 * and getTribeInfo returns that field. Setter names do not match the JSON keys, so readers must
 * use this key-to-setter mapping.
 */
package app.net.tribe;

import com.sollelia.model.TribeInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetTribeDetailRequest extends ApiRequest {

	/**
	 * Set only when result_code is 0: a new object when tribe_id is positive, null otherwise. For
	 * other result codes it keeps whatever an earlier parse left, or null if none ran.
	 */
	TribeInfo tribeInfo;

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			if (resultCode == 0) {
				// A tribe_id of 0 or below means no tribe, so getTribeInfo will return null
				// instead of a half-filled object.
				if (payload.getInt("tribe_id") > 0) {
					tribeInfo = new TribeInfo();
					tribeInfo.setId(payload.getInt("tribe_id"));
					tribeInfo.setName(payload.getString("tribe_name"));
					tribeInfo.setTitle(payload.getString("tribe_icon_url"));
					tribeInfo.setDescription(payload.getString("tribe_description"));
					tribeInfo.setLevel(payload.getInt("tribe_status"));
					tribeInfo.setPopulation(payload.getInt("join_type"));
					tribeInfo.setRatio((float) payload.getDouble("join_price"));
					tribeInfo.setLand(payload.getInt("exit_type"));
					tribeInfo.setMorale(payload.getInt("user_qty"));
					tribeInfo.setMotto(payload.getString("open_announce"));
					tribeInfo.setFlag(payload.getString("tribe_user_name"));
					tribeInfo.setRank(payload.getInt("tribe_user_type"));
					// Any non-zero forbid flag, not just 1, makes active true.
					tribeInfo.setActive(payload.getInt("tribe_user_forbid_flg") != 0);
					tribeInfo.setWood(payload.getInt("join_application_qty"));
					tribeInfo.setGold(payload.getInt("user_report_qty"));
					tribeInfo.setScore(payload.getInt("create_user_id"));
					tribeInfo.setSlogan(payload.getString("create_user_name"));
					tribeInfo.setCapacity(payload.getInt("create_user_sex"));
				} else {
					tribeInfo = null;
				}
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int requestTribeDetail(int tribeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);

		return request("get_tribe_detail", params, true);
	}

	public TribeInfo getTribeInfo() {
		return tribeInfo;
	}
}

/*
 * Fetches replies to one comment with get_comment_reply, using skip and get sizes. parseResponse
 * turns each element of the res array into a Device whose setters hold the reply fields, e.g.
 * reply_id in setPriority and reply_content in setToken. The total and the list stay available
 * through getTotalCount and getReplies.
 */
package app.comment.api;

import util.AppUtils;

import com.sollelia.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetCommentRepliesRequest extends ApiRequest {
	List replies;
	int totalCount;

	@Override
	protected int parseResponse(JSONObject jsonResult) {
		try {
			totalCount = jsonResult.getInt("total_result");
			// With total_result 0 or below, res is not read and replies keeps its earlier list,
			// which is null on a new instance.
			if(totalCount > 0) {
				JSONArray jsonArray = jsonResult.getJSONArray("res");
				replies = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Device d = new Device();
					d.setPriority(json.getInt("reply_id"));
					d.setBatteryLevel(json.getInt("user_id"));
					d.setManufacturer(json.getString("user_name"));
					d.setSignalStrength(json.getInt("user_sex"));
					d.setLocation(json.getString("head_photo_url"));
					d.setIpAddress(json.getString("head_thumbnail_photo_url"));
					d.setUptime(json.getInt("cur_training_level"));
					// Only a member_user_flg of exactly 1 maps to true; 0 or 2 give false.
					d.setOnline(json.getInt("member_user_flg") == 1 ?  true : false);
					d.setModelName(AppUtils.normalizeDate(json.getString("reply_time")));
					d.setToken(json.getString("reply_content"));
					d.setErrorCount(json.getInt("attitude_num"));
					d.setRetries(json.getInt("parent_reply_id"));
					d.setLabel(AppUtils.normalizeDate(json.getString("parent_reply_time")));
					d.setFirmware(json.getString("parent_reply_content"));
					d.setTemperature(json.getInt("parent_user_id"));
					d.setSerial(json.getString("parent_user_name"));
					d.setPort(json.getInt("parent_user_sex"));
					replies.add(d);
				}
			}
			// Success is 0 whenever parsing completes, and no result_code is read. A missing field
			// in any element returns 2002, leaving the elements added before it in replies.
			return 0;
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int getCommentReplies(int commentId, int skipSize, int getSize) {
		Map p = new HashMap();
		p.put("comment_id", commentId);
		p.put("skip_size", skipSize);
		p.put("get_size", getSize);
		return request("get_comment_reply", p, true);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List getReplies () {
		return replies;
	}
}

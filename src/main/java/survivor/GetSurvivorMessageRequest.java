/*
 * Loads a survivor's messages for a target user, read flag, id range and size. Each res element
 * becomes an ArticleDraft, mapped key for key as in the add_survivor_message reply. On code 0, the
 * count under result is stored for getResult, and only a positive count leads to parsing res. The
 * loop is bounded by the length of res. messages keeps its previous value when the code is not 0
 * or the count is 0.
 */
package survivor;

import com.sollelia.model.ArticleDraft;
import com.sollelia.model.AuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import util.AppUtils;

public class GetSurvivorMessageRequest extends ApiRequest {
	
	int result;
	List messages;
	
	@Override
	protected int parseResponse(JSONObject object) {
		int resultCode;
		try {
			resultCode = object.getInt("result_code");
			if (resultCode == 0) {
				// This count comes from the key result, not total_result. A reply without that key
				// fails as 2002 even when result_code is 0.
				result = object.getInt("result");
				if (result > 0) {
					JSONArray jsonArray = object.getJSONArray("res");
					JSONObject jsonObject;
					ArticleDraft message;
					AuthToken dateInfo;
					messages = new ArrayList();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						message = new ArticleDraft();
						message.setCreatedAt(jsonObject.getLong("message_id"));
						message.setPriority(jsonObject.getInt("message_type"));
						message.setRevision(jsonObject.getInt("survivor_id"));
						message.setEditor(jsonObject.getString("survivor_date"));
						message.setSortIndex(jsonObject.getInt("user_id"));
						message.setHeadline(jsonObject.getString("user_name"));
						message.setViews(jsonObject.getInt("user_sex"));
						message.setLikes(jsonObject.getInt("user_type"));
						message.setSummary(jsonObject.getString("user_head_photo_url"));
						message.setSlug(jsonObject.getString("user_head_thumbnail_photo_url"));
						message.setAuthor(jsonObject.getString("message_content"));
						message.setTitle(jsonObject.getString("color_rgb"));
						message.setCategory(jsonObject.getString("photo_url"));
						message.setTag(jsonObject.getString("thumbnail_photo_url"));
						message.setWordCount(jsonObject.getInt("photo_width"));
						message.setReadingTime(jsonObject.getInt("photo_height"));
						message.setCoverImage(jsonObject.getString("meme_key"));
						// The trimmed cre_date goes to AppUtils.buildDateInfo. The returned token
						// is stored with setBody and its expiry value with setPublishedAt.
						dateInfo = AppUtils.buildDateInfo(jsonObject.getString("cre_date").trim());
						message.setBody(dateInfo.getToken());
						message.setPublishedAt(dateInfo.getExpiresAt());
						message.setRating(jsonObject.getInt("cur_training_level"));
						boolean featured = false;
						// Only member_user_flg equal to 1 marks the message as featured; any other
						// integer leaves it false.
						if (jsonObject.getInt("member_user_flg") == 1) {
							featured = true;
						}
						message.setFeatured(featured);
						// A missing key in a later element stops the loop with code 2002, and the
						// messages already added stay in the list.
						messages.add(message);
					}
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorMessage(int survivorId, int toUserId, int readFlg, long startId, long endId, int size) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("to_user_id", toUserId);
		params.put("read_flg", readFlg);
		// startId and endId are longs, matching message_id, which is read with getLong.
		params.put("start_id", startId);
		params.put("end_id", endId);
		params.put("size", size);

		return request("get_survivor_message", params, true);
	}
	
	public int getResult() {
		return result;
	}
	
	public List getMessages() {
		return messages;
	}

}

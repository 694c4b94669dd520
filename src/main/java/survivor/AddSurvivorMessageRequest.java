/*
 * Posts a message to a survivor and parses the reply into ArticleDraft messages, which getMessages
 * returns and getCount counts. addSurvivorMessage builds the parameter map. parseResponse reads
 * result_tips for every reply, then on code 0 maps each element of res field by field. count and
 * messages are only reassigned on code 0, so after any other code they keep their previous values
 * (0 and null on a fresh instance).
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

public class AddSurvivorMessageRequest extends ApiRequest {
	
	int count;
	List messages;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			// Because this key is read before the code is checked, a reply with a valid
			// result_code but no result_tips ends up as 2002 instead of its own code.
			setResultTips(json.getString("result_tips"));
			if (resultCode == 0) {
				JSONArray jsonArray = json.getJSONArray("res");
				// count is the array length, so the loop covers exactly the elements present: a
				// res of 3 items gives count 3 and three messages. An exception part way through
				// leaves count at 3 with fewer entries in the list.
				count = jsonArray.length();
				messages = new ArrayList();
				JSONObject jsonObject;
				ArticleDraft message;
				AuthToken dateInfo;
				boolean featured;
				for (int i = 0; i < count; i++) {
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
				    // cre_date is trimmed before AppUtils.buildDateInfo. The returned AuthToken's
				    // token goes to setBody and its expiry value goes to setPublishedAt.
				    dateInfo = AppUtils.buildDateInfo(jsonObject.getString("cre_date").trim());
				    message.setBody(dateInfo.getToken());
				    message.setPublishedAt(dateInfo.getExpiresAt());
				    message.setRating(jsonObject.getInt("cur_training_level"));
				    featured = false;
				    // Only the value 1 marks the message as featured; 0, 2 or any other integer
				    // leaves it false.
				    if (jsonObject.getInt("member_user_flg") == 1) {
				    	featured = true;
				    }
				    message.setFeatured(featured);
				    messages.add(message);
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int addSurvivorMessage(String userName, String deviceToken, int survivorId,
			String toUserId, String messageContent, String photoBase64, String memeKey, long lastMessageId) {
		Map params = new HashMap();
		params.put("user_name", userName);
		params.put("device_token", deviceToken);
		params.put("survivor_id", survivorId);
		params.put("to_user_id", toUserId);
		// Only message_content goes through AppUtils.removeInvalidChars. The user name, photo,
		// meme key and other values are sent as given, and lastMessageId is put in as a long.
		params.put("message_content", AppUtils.removeInvalidChars(messageContent));
		params.put("photo_base64", photoBase64);
		params.put("meme_key", memeKey);
		params.put("last_message_id", lastMessageId);

		return request("add_survivor_message", params, true);
	}
	
	public int getCount() {
		return count;
	}
	
	public List getMessages() {
		return messages;
	}

}

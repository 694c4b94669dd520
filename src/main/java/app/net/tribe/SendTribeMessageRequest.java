/*
 * Posts a message to a tribe through add_tribe_message and keeps the messages returned with the
 * reply. sendTribeMessage cleans the text with AppUtils.removeInvalidChars and sends it with the
 * sender, device token, recipient, optional photo and meme key, and the last message id already
 * held. parseResponse stores result_tips and, on result_code 0, turns each res element into a
 * MediaTrack the same way the message fetch does. getMessageCount and getMessages return the
 * parsed results.
 */
package app.net.tribe;

import com.sollelia.model.AuthToken;
import com.sollelia.model.MediaTrack;

import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class SendTribeMessageRequest extends ApiRequest {

	int messageCount;
	List<MediaTrack> messages;

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			// result_tips is read before the result code is checked, so a payload without it
			// returns 2002 even when result_code is 0.
			setResultTips(payload.getString("result_tips"));
			if (resultCode == 0) {
				JSONArray entryItems = payload.getJSONArray("res");
				// The count is the length of the returned array, not a server-side total.
				messageCount = entryItems.length();
				messages = new ArrayList<MediaTrack>();
				for (int i = 0; i < messageCount; ++i) {
					JSONObject item = entryItems.getJSONObject(i);
					MediaTrack message = new MediaTrack();
					message.setStartTime(item.getLong("message_id"));
					message.setDiscNumber(item.getInt("tribe_id"));
					message.setTrackNumber(item.getInt("user_id"));
					message.setArtist(item.getString("user_name"));
					message.setYear(item.getInt("user_sex"));
					message.setLabel(item.getString("user_head_photo_url"));
					message.setTitle(item.getString("user_head_thumbnail_photo_url"));
					message.setAlbum(item.getString("message_content"));
					message.setComment(item.getString("photo_url"));
					message.setLyrics(item.getString("thumbnail_photo_url"));
					message.setBitrate(item.getInt("photo_width"));
					message.setRating(item.getInt("photo_height"));
					message.setCover(item.getString("meme_key"));
					AuthToken dateSpan = AppUtils.buildDateInfo(item.getString("cre_date").trim());
					message.setGenre(dateSpan.getToken());
					message.setFileSize(dateSpan.getExpiresAt());
					message.setLength(item.getInt("tribe_user_type"));
					message.setUrl(item.getString("tribe_user_name"));

					messages.add(message);
				}
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int sendTribeMessage(String personalName,
	                            String cellNumber,
	                            int tribeId,
	                            String receivingId,
	                            String messageContent,
	                            String base64Photo,
	                            String photoId,
	                            long fromMessageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_name", personalName);
		params.put("device_token", cellNumber);
		params.put("tribe_id", tribeId);
		params.put("to_user_id", receivingId);
		// Only the message text is cleaned. The name, ids and photo fields are sent as given.
		params.put("message_content", AppUtils.removeInvalidChars(messageContent));
		params.put("photo_base64", base64Photo);
		params.put("meme_key", photoId);
		// Sent as a long, the same type fetch requests use for message ids.
		params.put("last_message_id", fromMessageId);

		return request("add_tribe_message", params, true);
	}

	public int getMessageCount() {
		return messageCount;
	}

	public List<MediaTrack> getMessages() {
		return messages;
	}
}

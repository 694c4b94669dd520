/*
 * Reads tribe messages from get_tribe_message into MediaTrack objects. fetchMessages sends the
 * tribe, the recipient, a read flag and an id range. parseResponse records the count and converts
 * each element of res, and the two getters return what the last successful parse stored. The date
 * is split through AppUtils.buildDateInfo into two values kept on each message.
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

public class GetTribeMessageRequest extends ApiRequest {

	/**
	 * Read from the key result, not total_result as in the other list requests of this package.
	 */
	int totalCount;
	List<MediaTrack> messages;

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			if (resultCode == 0) {
				// When result is 0 or below, messages is not replaced and keeps any earlier list,
				// or null.
				totalCount = payload.getInt("result");
				if (totalCount > 0) {
					JSONArray entryItems = payload.getJSONArray("res");
					messages = new ArrayList<MediaTrack>();
					// The array length drives the loop, so the list size need not equal
					// totalCount.
					for (int i = 0; i < entryItems.length(); ++i) {
						JSONObject item = entryItems.getJSONObject(i);
						MediaTrack message = new MediaTrack();
						message.setStartTime(item.getLong("message_id"));
						message.setDiscNumber(item.getInt("tribe_id"));
						message.setPath(item.getString("tribe_name"));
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
						// cre_date is trimmed before AppUtils.buildDateInfo. Its getToken value
						// goes to genre and getExpiresAt to fileSize.
						AuthToken dateSpan = AppUtils.buildDateInfo(item.getString("cre_date").trim());
						message.setGenre(dateSpan.getToken());
						message.setFileSize(dateSpan.getExpiresAt());
						message.setLength(item.getInt("tribe_user_type"));
						message.setUrl(item.getString("tribe_user_name"));

						messages.add(message);
					}
				}
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	/**
	 * messageType is sent as read_flg. clusterFrom and newestId go as the long start_id and
	 * end_id, which bound the requested message ids.
	 */
	public int fetchMessages(int tribeId, int receivingId,
	                         int messageType, long clusterFrom,
	                         long newestId, int limit) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("to_user_id", receivingId);
		params.put("read_flg", messageType);
		params.put("start_id", clusterFrom);
		params.put("end_id", newestId);
		params.put("size", limit);
		return request("get_tribe_message", params, true);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<MediaTrack> getMessages() {
		return messages;
	}

}

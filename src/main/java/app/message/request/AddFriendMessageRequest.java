/*
 * Sends one friend message to the server and turns the returned new_message object into a
 * TrainingLog, whose fields are reused to hold message data. addFriendMessage builds the parameter
 * map and passes it to the inherited request call. parseResponse fills message and autoReply, and
 * the getters return them; both stay null until a response with result code 0 has been parsed.
 */
package app.message.request;

import util.AppUtils;

import com.sollelia.model.AuthToken;
import com.sollelia.model.TrainingLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddFriendMessageRequest extends ApiRequest {
    String autoReply;
    TrainingLog message;
    int userId;

    public AddFriendMessageRequest(int userId) {
        this.userId = userId;
    }

    public String getAutoReply() {
        return this.autoReply;
    }

    public TrainingLog getMessage() {
        return this.message;
    }

    @Override
    protected int parseResponse(JSONObject response) {
        int result = 0;
        try {
            result = response.getInt("result_code");
            setResultTips(response.getString("result_tips"));
            // Only result code 0 carries a new_message; any other code is returned with message
            // left untouched.
            if (result == 0) {
                JSONObject jData = response.getJSONObject("new_message");
                this.message = new TrainingLog();
                // 1: sent by this user, 0: received by this user
                if (jData.getInt("user_id") == this.userId) {
                    this.message.setSets(1);
                    this.message.setReps(jData.getInt("to_user_id"));
                    this.message.setExerciseName(jData.getString("to_user_name"));
                    this.message.setWeightKg(jData.getInt("to_user_sex"));
                    this.message.setNotes(jData.getString("to_user_head_photo_url"));
                    this.message.setComment(jData.getString("to_user_head_thumbnail_photo_url"));
                } else if (jData.getInt("to_user_id") == this.userId) {
                    this.message.setSets(0);
                    this.message.setReps(jData.getInt("user_id"));
                    this.message.setExerciseName(jData.getString("user_name"));
                    this.message.setWeightKg(jData.getInt("user_sex"));
                    this.message.setNotes(jData.getString("user_head_photo_url"));
                    this.message.setComment(jData.getString("user_head_thumbnail_photo_url"));
                }
                this.message.setRating(jData.getInt("message_id"));
                this.message.setCategory(jData.getString("message_content"));
                this.message.setLocation(jData.getString("photo_url"));
                this.message.setImageUrl(jData.getString("thumbnail_photo_url"));
                this.message.setHeartRateAvg(jData.getInt("photo_width"));
                this.message.setDurationMinutes(jData.getInt("photo_height"));
                this.message.setSummary(jData.getString("meme_key"));
                // auto_reply is read from the top-level response, not from new_message.
                this.autoReply = response.getString("auto_reply");
                // cre_time is trimmed before conversion; the result's token becomes the title and
                // its expiry becomes startedAt.
                AuthToken dateInfo = AppUtils.buildDateInfo(jData.getString("cre_time").trim());
                this.message.setTitle(dateInfo.getToken());
                this.message.setStartedAt(dateInfo.getExpiresAt());
            }
            return result;
        } catch (JSONException e) {
            // malformed response
            return 2002;
        }
    }

    public int addFriendMessage(String accountName, String friendToken, int friendId, String message, String photo, String meme) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_name", accountName);
        params.put("device_token", friendToken);
        params.put("to_user_id", friendId);
        // Only the message text is cleaned by AppUtils.removeInvalidChars; every other value is
        // sent as given.
        params.put("message_content", AppUtils.removeInvalidChars(message));
        params.put("photo_base64", photo);
        params.put("meme_key", meme);
        return request("add_friend_message", params, true);
    }
}

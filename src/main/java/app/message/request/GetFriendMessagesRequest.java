/*
 * Fetches a page of friend messages and converts each entry that involves this user into a
 * TrainingLog, using the same field mapping as AddFriendMessageRequest. getFriendMessages may fill
 * userId from its arguments before sending. parseResponse then compares userId with each entry's
 * sender and receiver to set direction, so userId must be set before a response is parsed.
 * messages and totalResult change only on result code 0; when total_result is not positive,
 * messages keeps its previous value, null at first.
 */
package app.message.request;

import util.AppUtils;

import com.sollelia.model.AuthToken;
import com.sollelia.model.TrainingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetFriendMessagesRequest extends ApiRequest {
    /**
     * Holds TrainingLog objects in server order, minus skipped entries.
     */
    private List messages;
    private int totalResult;
    private int userId;

    public GetFriendMessagesRequest(int userId) {
        this.userId = userId;
    }

    public int getTotalResult() {
        return this.totalResult;
    }

    public List getMessages() {
        return this.messages;
    }

    @Override
    protected int parseResponse(JSONObject response) {
        int i = 0;
        try {
            i = response.getInt("result_code");
            if (i == 0) {
                this.totalResult = response.getInt("total_result");
                // With a total of zero or less, res is not read and messages is not reset.
                if (this.totalResult > 0) {
                    JSONArray data = response.getJSONArray("res");
                    this.messages = new ArrayList();
                    int i2 = 0;
                    while (i2 < data.length()) {
                        JSONObject jData = data.getJSONObject(i2);
                        TrainingLog message = new TrainingLog();
                        if (jData.getInt("user_id") == this.userId) {
                            message.setSets(1);
                            message.setReps(jData.getInt("to_user_id"));
                            message.setExerciseName(jData.getString("to_user_name"));
                            message.setWeightKg(jData.getInt("to_user_sex"));
                            message.setNotes(jData.getString("to_user_head_photo_url"));
                            message.setComment(jData.getString("to_user_head_thumbnail_photo_url"));
                        } else if (jData.getInt("to_user_id") == this.userId) {
                            message.setSets(0);
                            message.setReps(jData.getInt("user_id"));
                            message.setExerciseName(jData.getString("user_name"));
                            message.setWeightKg(jData.getInt("user_sex"));
                            message.setNotes(jData.getString("user_head_photo_url"));
                            message.setComment(jData.getString("user_head_thumbnail_photo_url"));
                        } else {
                            // skip messages that do not involve this user
                            i2++;
                            continue;
                        }
                        message.setRating(jData.getInt("message_id"));
                        message.setCategory(jData.getString("message_content"));
                        message.setLocation(jData.getString("photo_url"));
                        message.setImageUrl(jData.getString("thumbnail_photo_url"));
                        message.setHeartRateAvg(jData.getInt("photo_width"));
                        message.setDurationMinutes(jData.getInt("photo_height"));
                        message.setSummary(jData.getString("meme_key"));
                        AuthToken dateInfo = AppUtils.buildDateInfo(jData.getString("cre_time").trim());
                        message.setTitle(dateInfo.getToken());
                        message.setStartedAt(dateInfo.getExpiresAt());
                        this.messages.add(message);
                        i2++;
                    }
                    // totalResult now counts the entries kept rather than what the server
                    // reported: 5 entries with 1 unrelated gives 4.
                    this.totalResult = this.messages.size();
                }
            }
            return i;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int getFriendMessages(int startId, int endId, int otherId, int friendId, int readType, int queryType) {
        Map<String, Object> params;
        // When no user was given, the first positive id is adopted, otherId before friendId:
        // userId 0, otherId 7 gives userId 7. If both are 0 or less, userId stays 0.
        if (this.userId == 0) {
            if (otherId > 0) {
                this.userId = otherId;
            } else if (friendId > 0) {
                this.userId = friendId;
            }
        }
        params = new HashMap<>();
        params.put("start_id", startId);
        params.put("end_id", endId);
        params.put("user_id", otherId);
        params.put("to_user_id", friendId);
        params.put("read_flg", readType);
        params.put("size", queryType);
        return request("get_friend_message", params, true);
    }
}

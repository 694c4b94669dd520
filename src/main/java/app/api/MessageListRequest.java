/*
 * Parses the "get_new_usermessage" response into Message2 objects, each built from one entry of
 * the "messages" array. fetchNewMessages sends the request with no parameters, parseResponse fills
 * messageCount and messages, and the getters read them back.
 */
package app.api;

import android.content.Context;

import com.sollelia.model.Message2;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

public class MessageListRequest extends ApiRequest {
    int messageCount;
    List messages;
    Context context;

    public MessageListRequest(Context context) {
        this.context = context;
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int i;
        try {
            JSONObject item;
            Message2 meal;
            i = json.getInt("result_code");
            if (i == 0) {
                // A nonzero result_code is returned at once with both fields unchanged; a
                // message_count of 0 or less leaves messages as it was.
                messageCount = json.getInt("message_count");
                if (messageCount > 0) {
                    JSONArray jsonArray = json.getJSONArray("messages");
                    // The list is assigned before the loop, so a missing key in any entry ends
                    // parsing with 2002 while messages already holds the earlier entries.
                    messages = new ArrayList();
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        item = jsonArray.getJSONObject(idx);
                        meal = new Message2();
                        // The setter names do not follow the JSON keys, so each mapping must be
                        // read line by line: message_user_sex is stored with setViewCount and
                        // message_photo_height with setStatus, for example.
                        meal.setTypeCode(item.getInt("message_type"));
                        // message_date is passed through AppUtils.normalizeDate, and the result is
                        // stored as the body.
                        meal.setBody(AppUtils.normalizeDate(item.getString("message_date")));
                        meal.setSequenceNo(item.getInt("message_user_id"));
                        meal.setSenderName(item.getString("message_user_name"));
                        meal.setViewCount(item.getInt("message_user_sex"));
                        meal.setAvatarUrl(item.getString("message_head_photo_url"));
                        meal.setLikeCount(item.getInt("message_content_type"));
                        // Both content ids are read as long; every other numeric field is read as
                        // int.
                        meal.setCreatedAt(item.getLong("message_content_id"));
                        meal.setTitle(item.getString("message_content"));
                        meal.setAuthor(item.getString("message_photo_url"));
                        meal.setSortWeight(item.getInt("message_photo_width"));
                        meal.setStatus(item.getInt("message_photo_height"));
                        meal.setSummary(item.getString("message_meme_key"));
                        meal.setCommentCount(item.getInt("message_reserve_int"));
                        meal.setLink(item.getString("message_reserve_text"));
                        meal.setFlags(item.getInt("reply_content_type"));
                        meal.setUpdatedAt(item.getLong("reply_content_id"));
                        meal.setCategory(item.getString("reply_content"));
                        meal.setExtra(item.getString("reply_photo_url"));
                        meal.setLevel(item.getInt("reply_photo_width"));
                        meal.setRank(item.getInt("reply_photo_height"));
                        messages.add(meal);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }

    public int fetchNewMessages() {
        return request("get_new_usermessage", null, true);
    }

    public int getMessageCount() {
        return messageCount;
    }

    public List getMessages() {
        return messages;
    }
}

/*
 * Asks the server to delete one friend message by id and reports only its result code. A response
 * without an integer result_code maps to 2002.
 */
package app.message.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteFriendMessageRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject jData) {
        try {
            return jData.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int deleteFriendMessage(int messageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("message_id", messageId);
        return request("delete_friend_message", params, true);
    }
}

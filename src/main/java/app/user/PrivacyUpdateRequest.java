/*
 * Sends two privacy flags to update_user_privacy and returns the reply's result_code, falling back
 * to 2002 when that key is missing or not an integer.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class PrivacyUpdateRequest extends ApiRequest {
    public int updatePrivacy(int acceptReply, int allowAtAll) {
        Map<String, Object> params = new HashMap<>();
        // Both ints are passed through unchecked: acceptReply fills stranger_message_rejectflg and
        // allowAtAll fills at_allfriends_rejectflg.
        params.put("stranger_message_rejectflg", acceptReply);
        params.put("at_allfriends_rejectflg", allowAtAll);
        return request("update_user_privacy", params, true);
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            resultCode = json.getInt("result_code");
        } catch (JSONException e) {
            resultCode = 2002;
        }
        return resultCode;
    }
}

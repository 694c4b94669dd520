/*
 * Sends the update_user_attention_allfriends_rejectflg call for one user id and flag, and reduces
 * the JSON reply to its result_code.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AllFriendsRejectRequest extends ApiRequest {
    public int updateAllFriendsRejectFlg(int userId, int flg) {
        Map<String, Object> params = new HashMap<>();
        params.put("attention_me_user_id", userId);
        params.put("reject_flg", flg);
        return request("update_user_attention_allfriends_rejectflg", params, true);
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            resultCode = json.getInt("result_code");
        } catch (JSONException e) {
            // A reply with no readable integer result_code yields 2002 instead of an exception.
            resultCode = 2002;
        }
        return resultCode;
    }
}

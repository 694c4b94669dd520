/*
 * Sends five notification switches and two strings to update_user_notify and returns the reply's
 * result_code, or 2002 if it cannot be read.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class NotifySettingsRequest extends ApiRequest {
    public int updateNotify(boolean flag, boolean reply, boolean chat,
                            boolean talk, boolean push, String stopNotificationStart, String stopNotificationEnd) {
        Map<String, Object> params = new HashMap<>();
        // Each boolean is encoded as 1 for true and 0 for false.
        params.put("message_friend_flg", flag ? 1 : 0);
        params.put("message_stranger_flg", reply ? 1 : 0);
        params.put("rt_reply", chat ? 1 : 0);
        params.put("rt_at_user", talk ? 1 : 0);
        params.put("rt_at_allfriends", push ? 1 : 0);
        // stopNotificationStart is sent under device_token and stopNotificationEnd under
        // alias_type, exactly as passed.
        params.put("device_token", stopNotificationStart);
        params.put("alias_type", stopNotificationEnd);
        return request("update_user_notify", params, true);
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

/*
 * Sends a like flag and a score for one piece of content and reports only the result_code from the
 * reply, or 2002 when that code cannot be read.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UpdateAttitudeRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            i = json.getInt("result_code");
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }

    public int updateAttitude(int contentType, int contentId, int contentUserId, boolean like, float score) {
        Map params = new HashMap();
        params.put("content_type", contentType);
        params.put("content_id", contentId);
        params.put("content_user_id", contentUserId);
        // The boolean goes out as 1 or 0, and the score as its float string, so 4.5f is sent as
        // "4.5".
        params.put("attitude_like", like ? 1 : 0);
        params.put("attitude_score", String.valueOf(score));

        return request("update_attitude", params,  true);
    }
}

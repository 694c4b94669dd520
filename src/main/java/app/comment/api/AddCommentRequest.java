/*
 * Posts a new comment through add_comment with the head type and id, the cleaned content, a score
 * and user fields. The reply is parsed into a result code plus, on success, the created id that
 * getNewId returns.
 */
package app.comment.api;

import util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddCommentRequest extends ApiRequest {
    int newId;

    @Override
    protected int parseResponse(JSONObject jsonResult) {
        try {
            int code = jsonResult.getInt("result_code");
            // result_tips is read before new_id, so a response missing it yields 2002 even when
            // result_code was 0.
            setResultTips(jsonResult.getString("result_tips"));
            if(code == 0) {
                newId = jsonResult.getInt("new_id");
            }
            return code;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int addComment(String deviceToken, int type, int headId, String content, float score,
                          int userLevel, long userSmokeData) {
        Map p = new HashMap();
        p.put("device_token", deviceToken);
        p.put("head_type", type);
        p.put("head_id", headId);
        p.put("comment_content", AppUtils.removeInvalidChars(content));
        // score and userSmokeData are sent as decimal strings, e.g. 4.5F becomes "4.5".
        p.put("score", String.valueOf(score));
        p.put("user_level", userLevel);
        p.put("user_smoke_data", String.valueOf(userSmokeData));
        return request("add_comment", p, true);
    }

    public int getNewId() {
        return newId;
    }
}

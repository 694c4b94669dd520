/*
 * Sets a remark name for a user through update_user_remark_user and returns the reply's
 * result_code, or 2002 if the reply lacks one.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class RemarkUpdateRequest extends ApiRequest {
    public int updateRemark(int userId, String remark) {
        Map<String, Object> params = new HashMap<>();
        // userId goes out as remark_user_id and remark as remark_user_name.
        params.put("remark_user_id", userId);
        params.put("remark_user_name", remark);
        return request("update_user_remark_user", params, true);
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

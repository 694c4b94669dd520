/*
 * Uploads a background image and description through update_user_background1, then records the
 * reply's result_tips and returns its result_code.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class BackgroundUpdateRequest extends ApiRequest {
    public int updateBackground(String description, String backBase64, boolean change) {
        Map<String, Object> params = new HashMap<>();
        params.put("description", description);
        params.put("photo_base64", backBase64);
        // true sends 1 and false sends 0 under photo_unchanged.
        params.put("photo_unchanged", change ? 1 : 0);
        return request("update_user_background1", params, true);
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            // result_tips is read first, so if it is missing the exception skips both
            // setResultTips and the result_code read, and 2002 is returned.
            String resultTips = json.getString("result_tips");
            setResultTips(resultTips);
            resultCode = json.getInt("result_code");
        } catch (JSONException e) {
            resultCode = 2002;
        }
        return resultCode;
    }
}

/*
 * Uploads a base64 head photo through update_user_headphoto1, saves the reply's result_tips and
 * returns its result_code.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class HeadPhotoUpdateRequest extends ApiRequest {
    public int updateHeadPhoto(String headBase64, boolean fromCommonUser) {
        Map<String, Object> params = new HashMap<>();
        params.put("head_photo_base64", headBase64);
        // The boolean becomes 1 or 0 under from_common_user.
        params.put("from_common_user", fromCommonUser ? 1 : 0);
        return request("update_user_headphoto1", params, true);
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            // If result_tips is absent, setResultTips is not called and 2002 is returned.
            String resultTips = json.getString("result_tips");
            setResultTips(resultTips);
            resultCode = json.getInt("result_code");
        } catch (JSONException e) {
            resultCode = 2002;
        }
        return resultCode;
    }
}

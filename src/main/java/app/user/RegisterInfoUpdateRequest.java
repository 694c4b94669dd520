/*
 * Updates a user's registration data through update_user_registerinfo and returns the reply's
 * result_code, or 2002 when it is unreadable.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class RegisterInfoUpdateRequest extends ApiRequest {
    public int updateRegisterInfo(int role, int login, String userCd, String password) {
        Map<String, Object> params = new HashMap<>();
        // The role argument supplies user_id and login supplies login_type; userCd and password go
        // out as given.
        params.put("user_id", role);
        params.put("login_type", login);
        params.put("user_cd", userCd);
        params.put("password", password);
        return request("update_user_registerinfo", params, true);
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

/*
 * Sends a tribe's join and exit settings to "update_tribe_setting" and returns "result_code", or
 * 2002 if that value cannot be read.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTribeSettingRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int updateSetting(int tribeId, int userJoinType, String userJoinPassword, float userJoinPrice,int userExitType) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("user_join_type", userJoinType);
        params.put("user_join_password", userJoinPassword);
        // The price is sent as String.valueOf text, so 5.0f becomes "5.0", while the other numbers
        // go in as Integer values.
        params.put("user_join_price", String.valueOf(userJoinPrice));
        params.put("user_exit_type", userExitType);
        return request("update_tribe_setting", params, true);
    }


}

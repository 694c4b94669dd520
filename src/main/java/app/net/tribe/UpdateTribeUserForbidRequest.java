/*
 * Sends a forbid flag and a day count for one member of a tribe to "update_tribe_user_forbid" and
 * returns "result_code", or 2002 when it cannot be read.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTribeUserForbidRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }




    public int updateUserForbid(int tribeId,int updateUserId, int forbidFlg, int forbidDays) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("update_user_id", updateUserId);
        // The flag and the day count are passed as given, with no check on their range.
        params.put("forbid_flg", forbidFlg);
        params.put("forbid_days", forbidDays);
        return request("update_tribe_user_forbid", params, true);
    }


}

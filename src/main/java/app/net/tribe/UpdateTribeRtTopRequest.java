/*
 * Sets or clears the top flag of one rt_id within a tribe through "update_tribe_rt_top", returning
 * "result_code", or 2002 when it cannot be read.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTribeRtTopRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int updateRtTop(int tribeId, int rtId, boolean topFlg) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("rt_id", rtId);
        // The boolean is encoded as 1 for true and 0 for false.
        params.put("top_flg", topFlg ? 1 : 0);
        return request("update_tribe_rt_top", params, true);
    }


}

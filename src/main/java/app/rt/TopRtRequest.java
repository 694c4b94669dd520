/*
 * Sets or clears the top flag on a post through update_user_rt_top and returns only the server's
 * result code, or 2002 when the reply has no integer result_code.
 */
package app.rt;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopRtRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject response) {
        int result_code = 2002;
        try {
            result_code = response.getInt("result_code");
        } catch (JSONException e) {
            result_code = 2002;
        }

        return result_code;
    }

    public int requestTopRt(int rt_id, boolean top) {
        Map requestParams = new HashMap();
        requestParams.put("rt_id", rt_id);
        // true sends top_flg 1, false sends 0.
        requestParams.put("top_flg", top ? 1 : 0);

        return request("update_user_rt_top", requestParams, true);
    }
}

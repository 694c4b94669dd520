/*
 * Sends delete_user_rt with one rt_id and returns the reply's result_code, or 2002 when the reply
 * has no readable integer result_code.
 */
package app.rt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteRtRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int result_code = jsonObject.getInt("result_code");
            return result_code;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int deleteRt(int rt_id) {
        Map params = new HashMap();
        params.put("rt_id", rt_id);
        return request("delete_user_rt", params, true);
    }
}

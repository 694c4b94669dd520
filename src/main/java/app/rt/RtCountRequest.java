/*
 * Asks get_rt_count for the number of posts matching a set of filters and keeps that number for
 * getCount. requestRtCount sends the filters through the inherited request call; parseResponse
 * stores count only when result_code is 0 and returns 2002 if the reply cannot be read.
 */
package app.rt;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RtCountRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject response) {
        try {
            int result_code = response.getInt("result_code");
            if (result_code == 0) {
                // On a non-zero code count keeps its previous value, 0 for a new instance.
                count = response.getInt("count");
            }
            return result_code;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int requestRtCount(
            int user_id,
            int parent_user_id,
            int rt_type,
            int hot_flg,
            int private_flg,
            int essence_flg,
            int user_level) {
        Map requestParams = new HashMap();
        requestParams.put("user_id", user_id);
        requestParams.put("parent_user_id", parent_user_id);

        requestParams.put("rt_type", rt_type);
        requestParams.put("hot_flg", hot_flg);
        requestParams.put("private_flg", private_flg);
        requestParams.put("essence_flg", essence_flg);

        return request("get_rt_count", requestParams, true);
    }

    private int count;

    public int getCount() {
        return count;
    }
}

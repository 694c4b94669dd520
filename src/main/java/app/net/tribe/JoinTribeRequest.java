/*
 * Sends the tribe id and join key to "join_tribe" and returns the response's "result_code", or
 * 2002 when that value cannot be read as an integer.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTribeRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int joinTribe(int tribeId, String joinKey) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("join_key", joinKey);
        return request("join_tribe", params, true);
    }


}

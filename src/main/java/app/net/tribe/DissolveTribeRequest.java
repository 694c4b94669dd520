/*
 * Sends the "update_tribe_dissolve" action for one tribe id and returns the response's
 * "result_code", or 2002 when that key is missing or not an integer.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DissolveTribeRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int dissolveTribe(int tribeId) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        return request("update_tribe_dissolve", params, true);
    }


}

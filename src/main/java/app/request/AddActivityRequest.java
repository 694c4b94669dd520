/*
 * Sends an add_activity_action call with the activity id, the action type and an os_type fixed at
 * 0, and returns the server's result_code as the status.
 */
package app.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddActivityRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject jsonResult) {
        try {
            int resultCode = jsonResult.getInt("result_code");
            return resultCode;
        } catch (JSONException e) {
            // A missing or non-integer result_code returns 2002.
            return 2002;
        }
    }

    public int addActivity(int activityId, int actType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activity_id", activityId);
        params.put("os_type", 0);
        params.put("act_type", actType);
        return request("add_activity_action", params, true);
    }
}

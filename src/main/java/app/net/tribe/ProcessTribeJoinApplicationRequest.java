/*
 * Submits a decision on one join application by sending the tribe id, application id and status to
 * "process_tribe_join_application". The parse hook returns "result_code", or 2002 if it cannot be
 * read.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessTribeJoinApplicationRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int processJoinApplication(int tribeId, int applicationId, int applicationStatus) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("application_id", applicationId);
        // The status integer is passed through unchanged, with no range check.
        params.put("application_status", applicationStatus);
        return request("process_tribe_join_application", params, true);
    }


}

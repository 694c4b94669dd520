/*
 * Sends an add_fail_reason call with a training type, a countdown and a reasons string, and parses
 * only result_code from the reply.
 */
package app.network.requests;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFailReasonRequest extends ApiRequest
{
    @Override
    protected int parseResponse(JSONObject response)
    {
        try
        {
            return response.getInt("result_code");
        }
        catch (JSONException e) 
        {
            return 2002;
        }
    }

    public int addFailReason(int trainingType, long countdownSecond, String reasons) 
    {
        Map map = new HashMap();
        map.put("training_type", trainingType);
        // Unlike the craving requests, countdownSecond is put as a boxed Long rather than turned
        // into a string.
        map.put("countdown_sec", countdownSecond);
        map.put("reasons", reasons);
        return request("add_fail_reason", map, true);
    }
}

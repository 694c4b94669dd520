/*
 * Sends an add_user_craving call built from four values and reads back only result_code from the
 * JSON reply.
 */
package app.network.requests;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCravingRequest extends ApiRequest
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
            // A reply whose result_code is missing or not an int yields the fixed code 2002
            // instead of an exception.
            return 2002;
        }
    }

    public int addUserCraving(long cyveDex, long countdownSecond, int intensityType, String description)
    {
        Map map = new HashMap();
        // Both long values are put as decimal strings, while intensityType goes in as a boxed
        // Integer.
        map.put("craving_timems", String.valueOf(cyveDex));
        map.put("intensity_type", intensityType);
        map.put("countdown_second", String.valueOf(countdownSecond));
        map.put("craving_desc", description);
        return request("add_user_craving", map, true);
    }
}

/*
 * Sends a delete_user_craving call keyed by one craving_timems value and parses only result_code
 * from the reply.
 */
package app.network.requests;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCravingRequest extends ApiRequest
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

    public int deleteUserCraving(long cyveDex)
    {
        Map map = new HashMap();
        // The key goes in as a decimal string, in the same form AddCravingRequest uses for the
        // same field.
        map.put("craving_timems", String.valueOf(cyveDex));
        return request("delete_user_craving", map, true);
    }
}

/*
 * Pages through the user's cravings with get_user_craving and, on result_code 0, parses each entry
 * of res into a NumericRange. getUserCraving sends the cutoff value and the page size,
 * parseResponse stores the parsed list, and getCravings returns it. Nothing is stored for a
 * nonzero code, so earlier results on the same instance survive a failed call.
 */
package app.network.requests;

import com.sollelia.model.NumericRange;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCravingsRequest extends ApiRequest
{
    /**
     * Set from res_count on success; it decides whether the res array is read at all.
     */
    private int resCount;
    /**
     * Null until a reply with res_count above zero has been parsed.
     */
    private List cravings;

    @Override
    protected int parseResponse(JSONObject response)
    {
        try
        {
            int resultCode = response.getInt("result_code");
            if (resultCode == 0)
            {
                resCount = response.getInt("res_count");
                if (resCount > 0)
                {
                    JSONArray result = response.getJSONArray("res");
                    // A fresh list replaces the old one before parsing, so a bad element leaves
                    // only the entries before it.
                    cravings = new ArrayList();
                    for (int i = 0; i < result.length(); ++i)
                    {
                        JSONObject element = result.getJSONObject(i);
                        NumericRange nr = new NumericRange();
                        // Mapping: craving_timems becomes minimum, countdown_second maximum,
                        // intensity_type count, and craving_desc, untrimmed, the label.
                        nr.setMinimum(element.getLong("craving_timems"));
                        nr.setMaximum(element.getLong("countdown_second"));
                        nr.setCount(element.getInt("intensity_type"));
                        nr.setLabel(element.getString("craving_desc"));
                        cravings.add(nr);
                    }
                }
            }
            return resultCode;
        }
        catch (JSONException e) 
        {
            return 2002;
        }
    }

    public int getUserCraving(long maxCyveDex, int getSize)
    {
        Map map = new HashMap();
        // The cutoff is sent as a decimal string while getSize goes in as a boxed Integer.
        map.put("max_craving_timems", String.valueOf(maxCyveDex));
        map.put("get_size", getSize);
        return request("get_user_craving", map, true);
    }

    public List getCravings()
    {
        return cravings;
    }
}

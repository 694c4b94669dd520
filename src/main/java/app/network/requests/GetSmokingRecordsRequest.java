/*
 * Fetches smoking counts for a date range with get_kongyan_smoking and, on result_code 0, parses
 * each entry of res into a TimedValue. getKongyanSmoking sends the range and a size, parseResponse
 * fills resCount and records, and the getters return them. Both fields change only on a zero code,
 * so a failed reply leaves the previous values in place.
 */
package app.network.requests;

import com.sollelia.model.TimedValue;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSmokingRecordsRequest extends ApiRequest
{
    private int resCount;
    private List records;

    @Override
    protected int parseResponse(JSONObject response)
    {
        try
        {
            int resultCode = response.getInt("result_code");
            if (resultCode == 0)
            {
                // When res_count is 0 the res array is never read and records keeps its earlier
                // value, or null.
                resCount = response.getInt("res_count");
                if (resCount > 0)
                {
                    JSONArray result = response.getJSONArray("res");
                    // The list is rebuilt before the loop; a JSONException partway through returns
                    // 2002 with a partly filled list.
                    records = new ArrayList();
                    for (int i = 0; i < result.length(); ++i)
                    {
                        JSONObject element = result.getJSONObject(i);
                        TimedValue obj = new TimedValue();
                        // The date label is trimmed, smoking_qty goes into the sequence and
                        // manual_update_time_ms into the timestamp, which UpdateSmokingRequest
                        // later sends back from the same getters.
                        obj.setLabel(element.getString("smoking_date").trim());
                        obj.setSequence(element.getInt("smoking_qty"));
                        obj.setTimestamp(element.getLong("manual_update_time_ms"));
                        records.add(obj);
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

    public int getKongyanSmoking(String startDate, String endDate, int size) 
    {
        Map map = new HashMap();
        map.put("start_date", startDate);
        map.put("end_date", endDate);
        // size is put as a boxed Integer, while the dates pass through as the given strings.
        map.put("size", size);
        return request("get_kongyan_smoking", map, true);
    }

    public int getResCount()
    {
        return resCount;
    }

    public List getRecords()
    {
        return records;
    }
}

/*
 * Asks get_fail_reason_count for a date range and, when result_code is 0, turns each element of
 * the counts array into a StatsSummary. getFailReasonCount builds the request, parseResponse fills
 * totalResult and counts, and the two getters read those fields back. Both fields are written only
 * on a zero result code, so a failed reply leaves whatever an earlier successful parse on the same
 * instance stored.
 */
package app.network.requests;

import com.sollelia.model.StatsSummary;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FailReasonCountRequest extends ApiRequest
{
    int totalResult;
    /**
     * Stays null until a successful reply has total_result above zero; a total of zero keeps any
     * earlier list.
     */
    List counts;

    @Override
    protected int parseResponse(JSONObject response)
    {
        try
        {
            int resultCode = response.getInt("result_code");
            if (resultCode == 0)
            {
                totalResult = response.getInt("total_result");
                if (totalResult > 0)
                {
                    // The loop runs over the array's own length, not total_result, so the two
                    // numbers need not agree.
                    JSONArray result = response.getJSONArray("counts");
                    // The list is replaced before the loop, so a malformed element that jumps to
                    // the catch leaves it holding only the elements parsed before that one.
                    counts = new ArrayList();
                    for (int i = 0; i < result.length(); ++i)
                    {
                        JSONObject element = result.getJSONObject(i);
                        StatsSummary obj = new StatsSummary();
                        // Apart from the trimmed count_date label, each setter just receives the
                        // JSON field on its own line: training_type, people_qty, then reason0
                        // through reason9 in order.
                        obj.setLabel(element.getString("count_date").trim());
                        obj.setTotal(element.getInt("training_type"));
                        obj.setMinValue(element.getInt("people_qty"));
                        obj.setMaxValue(element.getInt("reason0"));
                        obj.setAverage(element.getInt("reason1"));
                        obj.setMedian(element.getInt("reason2"));
                        obj.setP90(element.getInt("reason3"));
                        obj.setSum(element.getInt("reason4"));
                        obj.setSampleCount(element.getInt("reason5"));
                        obj.setErrorCount(element.getInt("reason6"));
                        obj.setWarnCount(element.getInt("reason7"));
                        obj.setSkipCount(element.getInt("reason8"));
                        obj.setHits(element.getInt("reason9"));
                        counts.add(obj);
                    }
                }
            }
            // A nonzero code is returned unchanged and the fields are left as they were.
            return resultCode;
        }
        catch (JSONException e) 
        {
            return 2002;
        }
    }

    public int getFailReasonCount(String startDate, String endDate)
    {
        Map map = new HashMap();
        map.put("start_date", startDate);
        map.put("end_date", endDate);
        return request("get_fail_reason_count", map, true);
    }

    public int getTotalResult() 
    {
        return totalResult;
    }

    public List getCounts()
    {
        return counts;
    }
}

/*
 * Uploads edited smoking records with update_kongyan_smoking, turning a list of TimedValue into
 * three parallel comma-separated strings. The label, sequence and timestamp getters are the same
 * fields GetSmokingRecordsRequest fills, so a fetched record can be sent straight back. Only
 * result_code is read from the reply.
 */
package app.network.requests;

import com.sollelia.model.TimedValue;

import api.ApiRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSmokingRequest extends ApiRequest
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

    public int updateKongyanSmoking(List records)
    {
        // A null or empty list returns 0 without sending any request.
        if (records == null || records.size() == 0)
        {
            return 0;
        }
        Map map = new HashMap();
        StringBuilder dateBuilder = new StringBuilder();
        StringBuilder qtyBuilder = new StringBuilder();
        StringBuilder timeBuilder = new StringBuilder();
        for (int i = 0; i < records.size(); ++i)
        {
            // A separator goes before every item but the first, so all three strings have the same
            // number of entries in the same order.
            if (i > 0)
            {
                dateBuilder.append(",");
                qtyBuilder.append(",");
                timeBuilder.append(",");
            }
            // Every element must be a TimedValue; anything else throws ClassCastException before
            // any request is sent.
            TimedValue record = (TimedValue) records.get(i);
            dateBuilder.append(record.getLabel());
            qtyBuilder.append(record.getSequence());
            timeBuilder.append(record.getTimestamp());
        }
        // For example, two records with sequences 3 and 5 and timestamps 100 and 200 give
        // smoking_qty "3,5" and manual_update_time_ms "100,200".
        map.put("smoking_date", dateBuilder.toString());
        map.put("smoking_qty", qtyBuilder.toString());
        map.put("manual_update_time_ms", timeBuilder.toString());
        return request("update_kongyan_smoking", map, true);
    }
}

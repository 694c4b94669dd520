/*
 * Reads timeline entries in a time window with get_timeline_data and, on result_code 0, maps each
 * entry of res onto a TextStyle. getTimelineData sends the window plus skip and page sizes,
 * parseResponse builds the list, and getTimelines returns it. UpdateTimelineRequest reads the same
 * TextStyle getters to send items back under these same keys, so both mappings must change
 * together.
 */
package app.network.requests;

import com.sollelia.model.TextStyle;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTimelineRequest extends ApiRequest
{
    private int resCount;
    /**
     * Null until a successful reply with res_count above zero; otherwise an earlier list is kept.
     */
    private List timelines;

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
                    // Replaced before parsing, so a malformed element leaves only the items parsed
                    // before it.
                    timelines = new ArrayList();
                    for (int i = 0; i < result.length(); ++i)
                    {
                        JSONObject element = result.getJSONObject(i);
                        TextStyle timeline = new TextStyle();
                        // The two long times go into startTime and endTime, and the int fields
                        // fill width, offsetX, offsetY, alpha, depth, fontSize, lineCount, height
                        // and padding, one JSON key each.
                        timeline.setStartTime(element.getLong("timeline_time_ms"));
                        timeline.setWidth(element.getInt("timeline_type"));
                        timeline.setEndTime(element.getLong("countdown_second"));
                        timeline.setOffsetX(element.getInt("training_level"));
                        timeline.setOffsetY(element.getInt("training_level_days"));
                        timeline.setAlpha(element.getInt("signed_jieyan_days"));
                        timeline.setDepth(element.getInt("point_jieyan_days"));
                        // Only last_smoking_datetime is trimmed; it is stored in the text field.
                        timeline.setText(element.getString("last_smoking_datetime").trim());
                        timeline.setFontSize(element.getInt("kongyan_plan_type"));
                        timeline.setLineCount(element.getInt("plan_start_num"));
                        timeline.setHeight(element.getInt("plan_period_days"));
                        timeline.setPadding(element.getInt("plan_period_change_num"));
                        timelines.add(timeline);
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

    public int getTimelineData(long startTime, long endTime, int skipSize, int getSize)
    {
        Map map = new HashMap();
        // Both bounds are sent as decimal strings, while the two sizes go in as boxed Integers.
        map.put("start_time_ms", String.valueOf(startTime));
        map.put("end_time_ms", String.valueOf(endTime));
        map.put("skip_size", skipSize);
        map.put("get_size", getSize);
        return request("get_timeline_data", map, true);
    }

    public List getTimelines()
    {
        // Returns the stored list itself, so changes made by the caller affect later reads.
        return timelines;
    }
}

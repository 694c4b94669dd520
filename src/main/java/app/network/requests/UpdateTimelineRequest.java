/*
 * Uploads timeline items with update_timeline_data, packing a list of TextStyle into thirteen
 * parallel comma-separated strings. Twelve come from the same getters GetTimelineRequest fills,
 * and the thirteenth, update_type, is derived from each item's visibility and margin. Only
 * result_code is read back from the reply.
 */
package app.network.requests;

import com.sollelia.model.TextStyle;

import api.ApiRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTimelineRequest extends ApiRequest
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

    public int updateTimelineData(List timelines)
    {
        if (timelines == null || timelines.size() == 0)
        {
            // A null or empty list returns 0 and sends nothing.
            return 0;
        }
        Map map = new HashMap();
        // Each field is sent as a comma-separated list with one entry per timeline item.
        StringBuilder typeBuilder = new StringBuilder();
        StringBuilder timeBuilder = new StringBuilder();
        StringBuilder kindBuilder = new StringBuilder();
        StringBuilder durationBuilder = new StringBuilder();
        StringBuilder levelBuilder = new StringBuilder();
        StringBuilder levelDaysBuilder = new StringBuilder();
        StringBuilder signedDaysBuilder = new StringBuilder();
        StringBuilder pointDaysBuilder = new StringBuilder();
        StringBuilder smokingDateBuilder = new StringBuilder();
        StringBuilder kongyanTypeBuilder = new StringBuilder();
        StringBuilder startNumBuilder = new StringBuilder();
        StringBuilder periodDaysBuilder = new StringBuilder();
        StringBuilder changeNumBuilder = new StringBuilder();
        for (int i = 0; i < timelines.size(); ++i)
        {
            // Commas go before every item except the first, keeping the entry counts equal across
            // all thirteen strings.
            if (i > 0)
            {
                typeBuilder.append(",");
                timeBuilder.append(",");
                kindBuilder.append(",");
                durationBuilder.append(",");
                levelBuilder.append(",");
                levelDaysBuilder.append(",");
                signedDaysBuilder.append(",");
                pointDaysBuilder.append(",");
                smokingDateBuilder.append(",");
                kongyanTypeBuilder.append(",");
                startNumBuilder.append(",");
                periodDaysBuilder.append(",");
                changeNumBuilder.append(",");
            }
            // Every element must be a TextStyle or the cast throws before the request is sent.
            TextStyle timeline = (TextStyle) timelines.get(i);
            // update_type is 3 whenever the item is visible, whatever its margin; otherwise 1 for
            // a zero margin and 2 for any other margin.
            if (timeline.isVisible())
            {
                typeBuilder.append("3");
            }
            else if (timeline.getMargin() == 0)
            {
                typeBuilder.append("1");
            }
            else
            {
                typeBuilder.append("2");
            }
            // Example: items that are visible, hidden with margin 0, and hidden with margin 4 give
            // update_type "3,1,2".
            timeBuilder.append(timeline.getStartTime());
            kindBuilder.append(timeline.getWidth());
            durationBuilder.append(timeline.getEndTime());
            levelBuilder.append(timeline.getOffsetX());
            levelDaysBuilder.append(timeline.getOffsetY());
            signedDaysBuilder.append(timeline.getAlpha());
            pointDaysBuilder.append(timeline.getDepth());
            // The text is appended as it is, without trimming or escaping.
            smokingDateBuilder.append(timeline.getText());
            kongyanTypeBuilder.append(timeline.getFontSize());
            startNumBuilder.append(timeline.getLineCount());
            periodDaysBuilder.append(timeline.getHeight());
            changeNumBuilder.append(timeline.getPadding());
        }
        // Each key matches the one GetTimelineRequest reads into the same getter, so a fetched
        // item that is sent back keeps its fields in their places.
        map.put("update_type", typeBuilder.toString());
        map.put("timeline_time_ms", timeBuilder.toString());
        map.put("timeline_type", kindBuilder.toString());
        map.put("countdown_second", durationBuilder.toString());
        map.put("training_level", levelBuilder.toString());
        map.put("training_level_days", levelDaysBuilder.toString());
        map.put("signed_jieyan_days", signedDaysBuilder.toString());
        map.put("point_jieyan_days", pointDaysBuilder.toString());
        map.put("last_smoking_datetime", smokingDateBuilder.toString());
        map.put("kongyan_plan_type", kongyanTypeBuilder.toString());
        map.put("plan_start_num", startNumBuilder.toString());
        map.put("plan_period_days", periodDaysBuilder.toString());
        map.put("plan_period_change_num", changeNumBuilder.toString());
        return request("update_timeline_data", map, true);
    }
}

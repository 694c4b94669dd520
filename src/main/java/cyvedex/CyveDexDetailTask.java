/*
 * Requests the detail entries of one cyvedex item through the inherited request call and turns the
 * reply into DayLog objects. fetchCyveDexDetail builds the parameter map and returns whatever
 * request returns. parseResponse reads result_code, res_count and the res array, then copies each
 * entry's fields into a DayLog kept in items, which getItems hands out.
 */
package cyvedex;

import api.ApiRequest;

import com.sollelia.model.DayLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyveDexDetailTask extends ApiRequest {

    /**
     * Stays null until a reply with result_code 0 and a positive res_count is parsed. A later
     * reply that fails or reports zero entries does not clear it.
     */
    List items;
    int count;

    /**
     * cravingId is sent as cyvedex_id without any check.
     */
    public int fetchCyveDexDetail (int cravingId) {
        Map params = new HashMap();

        params.put("cyvedex_id", cravingId);

        return request("get_cyvedex_detail", params, true);
    }

    @Override
    protected int parseResponse(JSONObject response) {
        try {
            int resultCode = response.getInt("result_code");

            if (resultCode == 0) {
                count = response.getInt("res_count");
                // The loop runs over the array's real length rather than count, so a res_count of
                // 3 with a two-element res array yields two entries.
                if (count > 0) {
                    JSONArray entriesJson = response.getJSONArray("res");
                    // A fresh list is made before the loop, so if a later entry throws, this list
                    // keeps the entries added so far.
                    items = new ArrayList();

                    for (int i = 0; i < entriesJson.length(); i++) {
                        JSONObject entryJson = entriesJson.getJSONObject(i);

                        DayLog entry = new DayLog();
                        entry.setTitle(entryJson.getString("content"));
                        entry.setNote(entryJson.getString("photo_url"));
                        entry.setStartMinute(entryJson.getInt("photo_width"));
                        entry.setStartHour(entryJson.getInt("photo_height"));
                        entry.setDurationMinutes(entryJson.getInt("font_size"));
                        entry.setRating(entryJson.getInt("font_color"));
                        entry.setScore(entryJson.getInt("font_bold"));
                        entry.setEndHour(entryJson.getInt("text_align"));
                        entry.setCategory(entryJson.getString("html_text"));
                        entry.setRepeatCount(entryJson.getInt("html_width"));
                        entry.setPriority(entryJson.getInt("html_height"));
                        entry.setTag(entryJson.getString("video_url"));
                        entry.setSummary(entryJson.getString("video_poster_url"));
                        entry.setSequence(entryJson.getInt("video_width"));
                        entry.setIndex(entryJson.getInt("video_height"));


                        items.add(entry);
                    }
                }
            }
            return resultCode;
        } catch (JSONException ex) {
            // Any missing key or wrong-typed value in the reply ends up here and is reported as
            // 2002 instead of a server result code.
            return 2002;
        }
    }

    public List getItems () {
        return items;
    }

}

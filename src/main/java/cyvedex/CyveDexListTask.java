/*
 * Fetches a page of cyvedex items and parses the reply into Reminder objects held in items.
 * fetchCravingTimes sends offset as skip_size and limit as size. parseResponse returns
 * result_code, or 2002 when the JSON cannot be read, and getItems exposes the list.
 */
package cyvedex;

import api.ApiRequest;

import com.sollelia.model.Reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyveDexListTask extends ApiRequest {

    /**
     * Stays null until a successful reply with entries arrives. A later empty or failed reply
     * leaves the previous page in place.
     */
    List items;
    int count;

    public int fetchCravingTimes (int offset, int limit) {
        Map params = new HashMap();

        params.put("skip_size", offset);
        params.put("size", limit);

        return request("get_cyvedex", params, true);
    }

    @Override
    protected int parseResponse(JSONObject response) {
        try {
            int resultCode = response.getInt("result_code");

            if (resultCode == 0) {
                count = response.getInt("res_count");
                if (count > 0) {
                    JSONArray entriesJson = response.getJSONArray("res");
                    // Each successful parse with entries replaces the list, so pages are not added
                    // up across calls.
                    items = new ArrayList();

                    for (int i = 0; i < entriesJson.length(); i++) {
                        JSONObject entryJson = entriesJson.getJSONObject(i);
                        Reminder entry = new Reminder();
                        entry.setAlarmHour(entryJson.getInt("cyvedex_id"));
                        entry.setLabel(entryJson.getString("cyvedex_name"));
                        entry.setRingtone(entryJson.getString("photo_url"));
                        entry.setVolume(entryJson.getInt("photo_width"));
                        entry.setSnoozeMinutes(entryJson.getInt("photo_height"));
                        entry.setMinute(entryJson.getInt("attitude_qty"));
                        entry.setRepeatDays(entryJson.getInt("comment_qty"));
                        entry.setReminderId(entryJson.getInt("hot_qty"));
                        items.add(entry);
                    }
                }
            }
            return resultCode;
        } catch (JSONException ex) {
            // Returned for any JSONException, including a missing field in a single entry. Items
            // may then hold a partial page.
            return 2002;
        }
    }

    public List getItems () {
        return items;
    }
}

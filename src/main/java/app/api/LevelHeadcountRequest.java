/*
 * Parses the "get_stat_level_headcount" response into RangePair items, one per array entry, after
 * checking res_count. fetchLevelHeadcount sends the request with no parameters; getResCount and
 * getLevels return what parseResponse last stored.
 */
package app.api;

import com.sollelia.model.RangePair;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelHeadcountRequest extends ApiRequest {
    int resCount;
    List levels;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            JSONObject item;
            RangePair stat;
            i = json.getInt("result_code");
            if (i == 0) {
                resCount = json.getInt("res_count");
                if (resCount > 0) {
                    levels = new ArrayList();
                    JSONArray jsonArray = json.getJSONArray("res");
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        item = jsonArray.getJSONObject(idx);
                        stat = new RangePair();
                        // training_level goes to low and headcount to high; if res_count is 0 or
                        // less, levels keeps its earlier value, and a JSONException partway leaves
                        // it with the pairs built so far.
                        stat.setLow(item.getInt("training_level"));
                        stat.setHigh(item.getInt("headcount"));
                        levels.add(stat);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }


    public int fetchLevelHeadcount() {
        return request("get_stat_level_headcount", null, true);
    }

    public int getResCount() {
        return resCount;
    }

    public List getLevels() {
        return levels;
    }
}

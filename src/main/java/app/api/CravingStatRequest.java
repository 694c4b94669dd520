/*
 * Parses the "get_stat_craving_average" response into GridCell2 items, one per array entry, with
 * res_count read first as a guard. fetchCravingAverage sends the request with no parameters, and
 * the getters expose what parseResponse stored.
 */
package app.api;

import com.sollelia.model.GridCell2;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CravingStatRequest extends ApiRequest {
    int resCount;
    List averages;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            JSONObject item;
            GridCell2 stat;
            i = json.getInt("result_code");
            if (i == 0) {
                resCount = json.getInt("res_count");
                if (resCount > 0) {
                    averages = new ArrayList();
                    JSONArray jsonArray = json.getJSONArray("res");
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        item = jsonArray.getJSONObject(idx);
                        stat = new GridCell2();
                        // Each entry maps day_number to row and craving_qty to column; a missing
                        // or non-integer key ends parsing with 2002, while averages already holds
                        // the items read before it.
                        stat.setRow(item.getInt("day_number"));
                        stat.setColumn(item.getInt("craving_qty"));
                        averages.add(stat);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }


    public int fetchCravingAverage() {
        return request("get_stat_craving_average", null, true);
    }

    public int getResCount() {
        return resCount;
    }

    public List getAverages() {
        return averages;
    }

}

/*
 * Turns the "get_color" response into a list of Choice entries, a survivor color id and a total
 * count. fetchColors sends the request through the inherited request method with no parameters;
 * parseResponse fills the fields, and the getters read them afterwards.
 */
package app.api;

import com.sollelia.model.Choice;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorListRequest extends ApiRequest {
    int totalResult;
    List colors;
    int survivorColorId;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            JSONObject item;
            Choice entry;
            // Any nonzero result_code is returned unchanged and leaves every field as it was.
            i = json.getInt("result_code");
            if (i == 0) {
                survivorColorId = json.getInt("survivor_color_id");

                totalResult = json.getInt("total_result");
                // The loop runs over the array's own length, not totalResult; when totalResult is
                // 0 or less, colors is not reassigned and keeps its earlier value.
                if (totalResult > 0) {
                    colors = new ArrayList();
                    JSONArray jsonArray = json.getJSONArray("res");
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        item = jsonArray.getJSONObject(idx);
                        entry = new Choice();
                        entry.setPriority(item.getInt("color_id"));
                        entry.setLabel(item.getString("color_name"));
                        entry.setHint(item.getString("color_rgb"));
                        colors.add(entry);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }


    public int fetchColors() {
        return request("get_color", null, true);
    }

    public int getTotalResult() {
        return totalResult;
    }

    public List getColors() {
        return colors;
    }

    public int getSurvivorColorId() {
        return survivorColorId;
    }
}

/*
 * Asks the get_change action for changes with the session token and turns each reply row into a
 * Building whose setters hold the change's fields. requestChanges pages through them with
 * change_id 0, and requestChange asks for one change. After a call that returns 0, getResultCount
 * and getResults hold that reply.
 */
package api;

import com.sollelia.model.Building;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the changes a body goes through after quitting: a page of them, or one by id.
 */
public class ChangeApi extends ApiRequest {

    /**
     * Both fields are set only by a reply whose result_code is 0; any other code leaves the
     * previous call's values.
     */
    int resultCount;
    List results;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                resultCount = json.getInt("total_result");
                JSONArray rows = json.getJSONArray("changes");
                results = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Building change = new Building();
                    change.setLevel(row.getInt("change_id"));
                    change.setName(row.getString("change_title"));
                    // Each row field goes into a Building setter as mapped here, e.g. photo_url
                    // into description and webpage_url into icon.
                    change.setDescription(row.getString("photo_url"));
                    change.setCost(row.getInt("photo_width"));
                    change.setTier(row.getInt("photo_height"));
                    change.setIcon(row.getString("webpage_url"));
                    change.setMaxStock(row.getInt("attitude_qty"));
                    change.setCapacity(row.getInt("comment_qty"));
                    change.setOutput(row.getInt("hot_qty"));
                    results.add(change);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // A missing or mistyped field, even in a late row, ends here, and results then already
            // holds the rows read before it.
            return 2002;
        }
    }

    private int load(int changeId, int skipSize, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("change_id", changeId);
        params.put("skip_size", skipSize);
        params.put("size", size);
        return request("get_change", params, true);
    }

    /**
     * requestChanges(20, 10) sends change_id 0, skip_size 20 and size 10.
     */
    public int requestChanges(int skipSize, int size) {
        return load(0, skipSize, size);
    }

    public int requestChange(int changeId) {
        return load(changeId, 0, 1);
    }

    public int getResultCount() {
        return resultCount;
    }

    public List getResults() {
        return results;
    }
}

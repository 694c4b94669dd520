package api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports which recommended contents (by uc_id) the user has seen and which ones were opened,
 * each list sent as comma-joined ids, e.g. "12,15".
 */
public class UContentStatsRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            return json.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int report(List shownIds, List clickedIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("show_uc_ids", join(shownIds));
        params.put("click_uc_ids", join(clickedIds));
        return request("update_user_content_stat", params, true);
    }

    private static String join(List ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Object id : ids) {
                if (sb.length() > 0) sb.append(',');
                sb.append(id);
            }
        }
        return sb.toString();
    }
}

/*
 * Sends get_symptom with id and attitude-count bounds, a page size and a sort order, and parses
 * the reply into a total count and a list of Asset objects. A reply with result_code 0 replaces
 * both. Otherwise count and list keep their earlier values, which start as 0 and null.
 */
package request;

import com.sollelia.model.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Loads symptoms of quitting. Each bound is left out at -1: ids between startId and endId, attitude
 * counts between startQty and endQty (both exclusive). sort 1 orders by attitude count, most first;
 * 0 by id.
 */
public class SymptomListRequest extends ApiRequest {

    int count;
    List list;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                // total_result is read separately from the symptoms array, so it need not equal
                // the list's size.
                count = json.getInt("total_result");
                JSONArray rows = json.getJSONArray("symptoms");
                // Unlike the product loaders, symptoms is read with no count check, so a
                // successful reply without that key fails parsing and returns 2002.
                list = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Asset symptom = new Asset();
                    // symptom_title goes to setName, symptom_content to setTitle, webpage_url to
                    // setPath, and the attitude, comment and hot counts to setX, setY and
                    // setWidth.
                    symptom.setId(row.getInt("symptom_id"));
                    symptom.setName(row.getString("symptom_title"));
                    symptom.setTitle(row.getString("symptom_content"));
                    symptom.setUrl(row.getString("photo_url"));
                    symptom.setPath(row.getString("webpage_url"));
                    symptom.setX(row.getInt("attitude_qty"));
                    symptom.setY(row.getInt("comment_qty"));
                    symptom.setWidth(row.getInt("hot_qty"));
                    list.add(symptom);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * All six values are sent as given, -1 included. For example, load(-1, -1, -1, -1, 20, 1) asks
     * for 20 symptoms, most attitudes first, with no bounds.
     */
    public int load(int startId, int endId, int startQty, int endQty, int size, int sort) {
        Map<String, Object> params = new HashMap<>();
        params.put("start_id", startId);
        params.put("end_id", endId);
        params.put("start_attitude_qty", startQty);
        params.put("end_attitude_qty", endQty);
        params.put("size", size);
        params.put("sort", sort);
        return request("get_symptom", params, true);
    }

    public int getCount() {
        return count;
    }

    public List getList() {
        return list;
    }
}

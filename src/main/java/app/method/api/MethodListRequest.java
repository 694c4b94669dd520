/*
 * Fetches "method" records from the API and turns each JSON item into a ShipmentInfo. fetchById
 * and fetchPage both go through fetchMethods, which sends the "get_method" action with three
 * parameters and returns the int code from the inherited request call. parseResponse reads that
 * response and fills the total and methods fields. Callers read getTotal and getMethods after a
 * fetch has returned.
 */
package app.method.api;

import util.AppUtils;

import com.sollelia.model.ShipmentInfo;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MethodListRequest extends ApiRequest {
    private List<ShipmentInfo> methods;
    private int total;

    /**
     * Packs the paging window and id into the three request keys, max_sort_key, size and
     * method_id, and returns request's status code unchanged.
     */
    private int fetchMethods(int startAt, int count, int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("max_sort_key", startAt);
        params.put("size", count);
        params.put("method_id", id);
        return request("get_method", params, true);
    }

    @Override
    protected int parseResponse(JSONObject object) {
        JSONObject jsonHorecaItem;

        try {
            // A nonzero result_code is returned as is, and total and methods keep their earlier
            // values.
            int result = object.getInt("result_code");

            if (result == 0) {
                this.total = object.getInt("total_result");
                // methods is only replaced when total_result is positive, so after an empty result
                // it keeps what it held before, which is null on a fresh instance.
                if (this.total > 0) {

                    JSONArray jsonHorecaItems = object.getJSONArray("methods");

                    methods = new ArrayList<ShipmentInfo>();
                    for (int i = 0; i < jsonHorecaItems.length(); i++) {
                        jsonHorecaItem = jsonHorecaItems.getJSONObject(i);

                        ShipmentInfo builder = new ShipmentInfo();
                        // JSON keys land in ShipmentInfo setters with other names: method_id into
                        // package count, the two text fields into carrier and tracking number, and
                        // the three counts into height, depth and weight.
                        builder.setPackageCount(jsonHorecaItem.getInt("method_id"));
                        builder.setCarrier(jsonHorecaItem.getString("method_from").trim());
                        builder.setTrackingNumber(jsonHorecaItem.getString("method_content").trim());
                        builder.setHeight(jsonHorecaItem.getInt("total_rt_grade"));
                        builder.setDepth(jsonHorecaItem.getInt("rt_qty"));
                        builder.setWeight(jsonHorecaItem.getInt("hot_qty"));
                        String rt_time=jsonHorecaItem.getString("rt_time").trim();
                        // The time is trimmed before AppUtils.normalizeDate gets it, and the
                        // result is stored as the destination.
                        rt_time= AppUtils.normalizeDate(rt_time);
                        builder.setDestination(rt_time);
                        builder.setWidth(jsonHorecaItem.getInt("sort_key"));
                        methods.add(builder);
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            // A missing key or a wrong type anywhere maps to 2002; methods may then hold the items
            // parsed before the failing one.
            return 2002;
        }
    }

    // a single method by id, with no sort key limit
    public int fetchById(int methodId) {
        return fetchMethods(-1, 1, methodId);
    }

    public int fetchPage(int startAt, int count) {
        // Passing id 0 asks for a page, with startAt as the max_sort_key bound.
        return fetchMethods(startAt, count, 0);
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the field itself, not a copy, so it is null until a parse with a positive total.
     */
    public List<ShipmentInfo> getMethods() {
        return methods;
    }
}

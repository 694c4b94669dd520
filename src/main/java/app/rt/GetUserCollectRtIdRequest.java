/*
 * Pages through the ids of collected posts: getUserCollectRtIds sends skip_size and get_size to
 * get_user_collect_rtid. parseResponse stores res_count and the integer ids, which getResCount and
 * getResIds then return.
 */
package app.rt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetUserCollectRtIdRequest extends ApiRequest {
    private int resCount;
    private List resIds;

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int result_code = jsonObject.getInt("result_code");
            if (result_code == 0) {
                resCount = jsonObject.getInt("res_count");
                // resIds is created only when res_count is above zero, so it can stay null. A
                // non-integer entry in res makes the call return 2002.
                if (resCount > 0) {
                    JSONArray res = jsonObject.getJSONArray("res");
                    resIds = new ArrayList();
                    for (int i=0; i< res.length(); i++) {
                        int id = res.getInt(i);
                        resIds.add(id);
                    }
                }
            }
            return result_code;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int getUserCollectRtIds(int skip_size, int get_size) {
        Map params = new HashMap();
        params.put("skip_size", skip_size);
        params.put("get_size", get_size);
        return request("get_user_collect_rtid", params, true);
    }

    public int getResCount() {return resCount;}

    public List getResIds() {return resIds;}
}

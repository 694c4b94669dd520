/*
 * Fetches one level of system address entries below a parent id and parses them into AddressItem
 * objects holding id, name and child count. fetchSysAddress sends parent_id and type as
 * parameters, parseResponse fills totalResult and addresses, and the getters read them afterwards.
 */
package app.api;

import com.sollelia.model.AddressItem;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysAddressRequest extends ApiRequest {
    int totalResult;
    List addresses;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            JSONObject item;
            AddressItem st;
            i = json.getInt("result_code");
            if (i == 0) {
                totalResult = json.getInt("total_result");

                // When total_result is 0 or less, addresses keeps its earlier value; otherwise a
                // new list is filled from every array entry, whatever total_result says.
                if (totalResult > 0) {
                    JSONArray jsonArray = json.getJSONArray("res");
                    addresses = new ArrayList();
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        item = jsonArray.getJSONObject(idx);
                        st = new AddressItem();
                        st.setId(item.getInt("id"));
                        st.setName(item.getString("name"));
                        st.setChildCount(item.getInt("child_qty"));
                        addresses.add(st);
                    }
                }
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }


    public int fetchSysAddress(int parentId, int addressType) {
        Map params = new HashMap();
        // Both ints go into the map boxed as Integer values.
        params.put("parent_id", parentId);
        params.put("type", addressType);
        return request("get_sys_address", params, true);
    }

    public int getTotalResult() {
        return totalResult;
    }

    public List getAddresses() {
        return addresses;
    }
}

/*
 * Fetches a page of tribes. fetchTribes sends a member-type flag, name filter, paid flag, skip
 * count and page size to "get_tribes", and the parse hook fills totalResult and a list of
 * TribeInfo that the getters return.
 */
package app.net.tribe;

import com.sollelia.model.TribeInfo;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribesRequest extends ApiRequest {

    int totalResult;
    /**
     * Null until a response arrives with result_code 0 and total_result above 0; otherwise it
     * keeps its last value.
     */
    List tribes;


    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int resultCode = jsonObject.getInt("result_code");
            if (resultCode == 0) {
                totalResult = jsonObject.getInt("total_result");
                if (totalResult > 0) {
                    JSONArray tribeJsonArray = jsonObject.getJSONArray("res");
                    tribes = new ArrayList();
                    for (int i = 0; i < tribeJsonArray.length(); ++i) {
                        JSONObject tribeJsonObject = tribeJsonArray.getJSONObject(i);
                        TribeInfo tribe = new TribeInfo();
                        tribe.setId(tribeJsonObject.getInt("tribe_id"));
                        tribe.setName(tribeJsonObject.getString("tribe_name"));
                        // Setters are paired with keys by fixed choice, not by name:
                        // tribe_icon_url fills title, tribe_status fills level and join_type fills
                        // population.
                        tribe.setTitle(tribeJsonObject.getString("tribe_icon_url"));
                        tribe.setDescription(tribeJsonObject.getString("tribe_description"));
                        tribe.setLevel(tribeJsonObject.getInt("tribe_status"));
                        tribe.setPopulation(tribeJsonObject.getInt("join_type"));
                        // join_price is read as a double and narrowed to float, so 0.1 becomes the
                        // nearest float value.
                        tribe.setRatio((float) tribeJsonObject.getDouble("join_price"));
                        tribe.setLand(tribeJsonObject.getInt("exit_type"));
                        tribe.setMorale(tribeJsonObject.getInt("user_qty"));
                        tribe.setRank(tribeJsonObject.getInt("tribe_user_type"));
                        // Any nonzero tribe_user_forbid_flg makes active true.
                        tribe.setActive(tribeJsonObject.getInt("tribe_user_forbid_flg") != 0);
                        tribe.setScore(tribeJsonObject.getInt("create_user_id"));
                        tribe.setSlogan(tribeJsonObject.getString("create_user_name"));
                        tribe.setCapacity(tribeJsonObject.getInt("create_user_sex"));
                        tribes.add(tribe);
                    }
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // A missing key, at the top level or in any item, returns 2002 and keeps whatever part
            // of the list was already built.
            return 2002;
        }
    }


    public int fetchTribes(boolean userTypeFlg, String tribeName, int paidFlg, int skipSize, int size) {
        Map params = new HashMap();
        // true is sent as 1 and false as 0.
        params.put("user_type_flg", userTypeFlg ? 1 : 0);
        params.put("tribe_name", tribeName);
        params.put("paid_flg", paidFlg);
        params.put("skip_size", skipSize);
        params.put("size", size);
        return request("get_tribes", params, true);
    }


    public int getTotalResult() {
        return totalResult;
    }


    public List getTribes() {
        return tribes;
    }


}

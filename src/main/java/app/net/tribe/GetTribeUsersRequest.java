/*
 * Fetches a page of tribe members. fetchTribeUsers sends a user id, tribe id, user name filter,
 * skip count and page size to "get_tribe_user", and the parse hook fills totalResult and a list of
 * TribeUserInfo that the getters return.
 */
package app.net.tribe;

import com.sollelia.model.TribeUserInfo;

import api.ApiRequest;
import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeUsersRequest extends ApiRequest {

    int totalResult;
    /**
     * Stays null, or keeps the prior page, unless result_code is 0 and total_result is above 0.
     */
    List users;


    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int resultCode = jsonObject.getInt("result_code");
            if (resultCode == 0) {
                totalResult = jsonObject.getInt("total_result");
                if (totalResult > 0) {
                    JSONArray userJsonArray = jsonObject.getJSONArray("res");
                    users = new ArrayList();
                    for (int i = 0; i < userJsonArray.length(); ++i) {
                        JSONObject userJsonObject = userJsonArray.getJSONObject(i);
                        TribeUserInfo user = new TribeUserInfo();
                        // Keys are paired with TribeUserInfo setters by fixed choice, not by name:
                        // tribe_id fills userId, user_id fills rank, and head_thumbnail_photo_url
                        // fills region.
                        user.setUserId(userJsonObject.getInt("tribe_id"));
                        user.setRank(userJsonObject.getInt("user_id"));
                        user.setNickname(userJsonObject.getString("user_name"));

                        user.setAvatar(userJsonObject.getString("head_photo_url"));
                        user.setRegion(userJsonObject.getString("head_thumbnail_photo_url"));
                        user.setPoints(userJsonObject.getInt("user_sex"));
                        user.setPower(userJsonObject.getInt("tribe_user_type"));
                        user.setSignature(userJsonObject.getString("tribe_user_name"));
                        // Both date strings pass through AppUtils.normalizeDate before they are
                        // stored.
                        user.setStatus(AppUtils.normalizeDate(userJsonObject.getString("last_online_date")));
                        // A nonzero tribe_forbid_flg, for example 1, sets online to true; 0 sets
                        // it to false.
                        user.setOnline(userJsonObject.getInt("tribe_forbid_flg") != 0);
                        user.setGuild(AppUtils.normalizeDate(userJsonObject.getString("cre_date")));

                        users.add(user);
                    }
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // A malformed item stops parsing with 2002 and leaves the items already added in
            // users.
            return 2002;
        }
    }


    public int fetchTribeUsers(int userId, int tribeId, String userName, int skipSize, int size) {
        Map params = new HashMap();
        params.put("user_id", userId);
        params.put("tribe_id", tribeId);
        params.put("user_name", userName);
        params.put("skip_size", skipSize);
        params.put("size", size);
        return request("get_tribe_user", params, true);
    }


    public int getTotalResult() {
        return totalResult;
    }


    public List getUsers() {
        return users;
    }


}

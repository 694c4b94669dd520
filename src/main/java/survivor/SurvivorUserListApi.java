/*
 * Asks the server for one page of a survivor group's members and keeps what the reply holds.
 * getSurvivorUserList sends the filters and paging values. The parseResponse override reads
 * result_code and, only when it is 0, stores the total count and turns each row of users into a
 * TechInfo. The getters return that stored state, so read them after a call that returned 0.
 */
package survivor;

import com.sollelia.model.TechInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Pages through the members of a survivor group. Each filter is left out at -1.
 */
public class SurvivorUserListApi extends ApiRequest {

    /**
     * The total number of matches, not the size of users; kept from earlier when result_code is
     * not 0.
     */
    int totalResult;
    /**
     * Null until a reply with code 0 arrives; each such reply replaces it with a new list.
     */
    List users;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                totalResult = json.getInt("total_result");
                JSONArray rows = json.getJSONArray("users");
                users = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    TechInfo user = new TechInfo();
                    user.setId(row.getInt("user_id"));
                    user.setName(row.getString("user_name"));
                    user.setLevel(row.getInt("user_type"));
                    // user_type is stored through setLevel and the head thumbnail URL through
                    // setDescription.
                    user.setDescription(row.getString("head_thumbnail_photo_url"));
                    users.add(user);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // Any missing or mistyped key gives 2002, even after totalResult and some users were
            // already set.
            return 2002;
        }
    }

    /**
     * Every filter is sent under its own key, with -1 for a filter left out; pageNumber and
     * pageSize pick the page.
     */
    public int getSurvivorUserList(int survivorId, int userSex, int groupId, int userType,
                                   int userStatus, int trainingLevel, int pageNumber, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("survivor_id", survivorId);
        params.put("user_sex", userSex);
        params.put("group_id", groupId);
        params.put("user_type", userType);
        params.put("survivor_user_status", userStatus);
        params.put("training_level", trainingLevel);
        params.put("page_number", pageNumber);
        params.put("page_size", pageSize);
        return request("get_survivor_user", params, true);
    }

    public int getTotalResult() {
        return totalResult;
    }

    public List getUsers() {
        return users;
    }
}

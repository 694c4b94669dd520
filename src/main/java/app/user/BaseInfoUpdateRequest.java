/*
 * Sends the user's name, sex, age, birth date, sk_year and four location ids to
 * update_user_baseinfo, then stores the reply's result_tips and returns its result_code.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class BaseInfoUpdateRequest extends ApiRequest {
    public int updateBaseInfo(String name, int sex, int age, String birthDate, int skYear, int countryId, int provinceId, int cityId, int townId) {
        Map<String, Object> params = new HashMap<>();
        // Every argument is forwarded as is, with no check or conversion, and the name goes under
        // new_user_name.
        params.put("sex", sex);
        params.put("new_user_name", name);
        params.put("age", age);
        params.put("birth_date", birthDate);
        params.put("sk_year", skYear);
        params.put("country_id", countryId);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("town_id", townId);
        return request("update_user_baseinfo", params, true);
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            // A missing result_tips throws before result_code is read, which gives 2002 even when
            // the code is present.
            String resultTips = json.getString("result_tips");
            setResultTips(resultTips);
            resultCode = json.getInt("result_code");
        } catch (JSONException e) {
            resultCode = 2002;
        }
        return resultCode;
    }
}

/*
 * Sends a new open announcement text for a tribe to "update_tribe_open_announce", stores the
 * result tips and returns "result_code".
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTribeOpenAnnounceRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            // result_tips is read first, so a response without it yields 2002 even when
            // result_code is present.
            setResultTips(jsonObject.getString("result_tips"));
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int updateOpenAnnounce(int tribeId, String openAnnounce) {
        Map params = new HashMap();
        params.put("open_announce", openAnnounce);
        params.put("tribe_id", tribeId);
        return request("update_tribe_open_announce", params, true);
    }


}

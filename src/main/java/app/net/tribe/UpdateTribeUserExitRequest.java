/*
 * Sends a tribe id and the id of the exiting user to "update_tribe_user_exit", then returns the
 * response's "result_code", or 2002 when it cannot be read as an integer.
 */
package app.net.tribe;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTribeUserExitRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            return jsonObject.getInt("result_code");
        } catch (JSONException e) {
            return 2002;
        }
    }




    public int updateUserExit(int tribeId,int exitUserId) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("exit_user_id", exitUserId);

        return request("update_tribe_user_exit", params, true);
    }


}

/*
 * Deletes one delivery address by its id through a delete_user_receive_address call and returns
 * the resulting int. parseResponse gives back the reply's result_code, or 2002 when that key is
 * missing or not an int.
 */
package app.address.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteReceiveAddressRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {

        try {

            int result = jsonObject.getInt("result_code");

            return result;

        } catch (JSONException e) {
            return 2002;
        }
    }

    public int deleteReceiveAddress(int id) {

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("receiver_id", id);

        return request("delete_user_receive_address", parameters, true);
    }

}

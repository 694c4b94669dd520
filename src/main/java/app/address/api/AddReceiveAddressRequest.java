/*
 * Sends a new delivery address as an add_user_receive_address call and passes back the int that
 * request returns. When the reply's result_code is 0, parseResponse also stores new_id. Call
 * addReceiveAddress first and getNewId afterwards, because only parseResponse fills the id.
 */
package app.address.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddReceiveAddressRequest extends ApiRequest {

    /**
     * Keeps its previous value whenever result_code is not 0, which is 0 on a fresh object.
     */
    int newId;

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int result = jsonObject.getInt("result_code");

            if (result == 0) {
                newId = jsonObject.getInt("new_id");
            }
            return result;

        } catch (JSONException e) {
            // Returned when result_code is absent or not an int, or when result_code is 0 and
            // new_id is absent or not an int.
            return 2002;
        }
    }

    public int addReceiveAddress(String receiverName, String tel1, int sId, String state, int cId, String city,
                                 int tId, String town, String zip, String address) {

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("receiver_name", receiverName);
        parameters.put("receiver_phone", tel1);
        parameters.put("receiver_state_id", sId);
        parameters.put("receiver_state", state);
        parameters.put("receiver_city_id", cId);
        parameters.put("receiver_city", city);
        parameters.put("receiver_town_id", tId);
        parameters.put("receiver_town", town);
        parameters.put("receiver_zip", zip);
        parameters.put("receiver_address", address);

        return request("add_user_receive_address", parameters, true);
    }

    public int getNewId() {
        return newId;
    }
}

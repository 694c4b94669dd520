/*
 * Sends an edited delivery address, identified by receiver_id, as an update_user_receive_address
 * call and returns the resulting int. The parameter keys are the same as the add request's, plus
 * the id. parseResponse returns 2002 when result_code is missing or not an int.
 */
package app.address.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UpdateReceiveAddressRequest extends ApiRequest {

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {

            int result = jsonObject.getInt("result_code");
            return result;

        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * tel1 is sent as receiver_phone, and sId, cId and tId are sent as the state, city and town
     * ids next to their names.
     */
    public int updateReceiveAddress(int id, String receiverName, String tel1, int sId, String state, int cId, String city,
                                 int tId, String town, String zip, String address)  {

        Map<String,Object> parameters = new HashMap<>();
        parameters.put("receiver_id", id);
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

        return request("update_user_receive_address", parameters, true);
    }
}

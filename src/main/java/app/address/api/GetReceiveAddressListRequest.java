/*
 * Fetches the user's delivery addresses with a get_user_receive_address call that sends no
 * parameters, then turns each entry of the reply's res array into a CustomerAccount. Call
 * fetchReceiveAddresses first, then read getTotalResult and getAddresses, which hold whatever the
 * latest parse left.
 */
package app.address.api;

import com.sollelia.model.CustomerAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetReceiveAddressListRequest extends ApiRequest {

    int totalResult;

    List addresses;

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            totalResult = jsonObject.getInt("total_result");

            // With total_result at 0 or below, no list is built, so addresses keeps the list from
            // an earlier call, or stays null on a first call.
            if (totalResult > 0) {
                JSONArray ja_res = jsonObject.getJSONArray("res");
                addresses = new ArrayList<>();
                for (int i = 0; i < ja_res.length(); i++) {
                    JSONObject j1 = ja_res.getJSONObject(i);
                    CustomerAccount ca = new CustomerAccount();
                    // Each address field goes into the CustomerAccount setter at its position,
                    // e.g. receiver_id through setTier and receiver_phone through setLastName, so
                    // readers must use the matching getters.
                    ca.setTier(j1.getInt("receiver_id"));
                    ca.setFirstName(j1.getString("receiver_name"));
                    ca.setLastName(j1.getString("receiver_phone"));
                    ca.setCreditLimit(j1.getInt("receiver_state_id"));
                    ca.setIban(j1.getString("receiver_state"));
                    ca.setOpenedYear(j1.getInt("receiver_city_id"));
                    ca.setAddress(j1.getString("receiver_city"));
                    ca.setAge(j1.getInt("receiver_town_id"));
                    ca.setPhone(j1.getString("receiver_town"));
                    ca.setEmail(j1.getString("receiver_zip"));
                    ca.setNotes(j1.getString("receiver_address"));

                    addresses.add(ca);
                }
            }
            // Reports 0 for any reply that parses, since no result_code is read; the loop covers
            // the array's own length, not total_result.
            return 0;

        } catch (JSONException e) {
            return 2002;
        }
    }


    public int fetchReceiveAddresses() {
        return request("get_user_receive_address", null, true);
    }

    public int getTotalResult() {
        return totalResult;
    }

    public List getAddresses() {
        return addresses;
    }
}

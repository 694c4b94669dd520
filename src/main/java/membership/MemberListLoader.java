/*
 * Parses the membership-plan reply into three fields that the getters return: the member flag, the
 * expiry text and a list of PriceQuote objects, one for each entry of "members". load only names
 * the get_member_list call and sends no parameters. The fields stay at their defaults (false,
 * null, null) until a reply with result_code 0 has been parsed.
 */
package membership;

import com.sollelia.model.PriceQuote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Loads the membership plans on sale and whether the user is a member, with the expiry date
 * (empty for a lifelong membership).
 */
public class MemberListLoader extends ApiRequest {

    boolean member;
    String expiryDate;
    List memberList;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                // Only a member_flg of exactly 1 counts as a member; 0 or any other value gives
                // false.
                member = json.getInt("member_flg") == 1;
                expiryDate = json.getString("member_expiry_date");
                JSONArray rows = json.getJSONArray("members");
                // A fresh list is built for each successful reply, so plans from an earlier load
                // are not kept.
                memberList = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    PriceQuote plan = new PriceQuote();
                    // Each reply key goes to the PriceQuote setter shown here, and member_name is
                    // stored twice, through setCurrency and setVendor.
                    plan.setRevision(row.getInt("member_id"));
                    plan.setCurrency(row.getString("member_name"));
                    plan.setVendor(row.getString("member_name"));
                    plan.setRegion(row.getString("member_desc"));
                    plan.setAmount((float) row.getDouble("price"));
                    plan.setChannel(row.getString("price_text"));
                    plan.setTerms(row.getString("original_price_text"));
                    plan.setValidUntil(row.getString("tag_text"));
                    memberList.add(plan);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // Any missing or mistyped key gives 2002 in place of the server's code, and fields set
            // before the failing key keep their new values.
            return 2002;
        }
    }

    public int load() {
        return request("get_member_list", null, true);
    }

    public boolean isMember() {
        return member;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public List getMemberList() {
        return memberList;
    }
}

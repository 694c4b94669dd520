/*
 * Posts a start date to get_jieyan_statistics with the session token and turns each row of the
 * reply's res array into a Contact. After a call that returns 0, getCount holds total_result and
 * getRecords holds the list.
 */
package api;

import com.sollelia.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the quit statistics of everyone who started quitting on one date, newest snapshot
 * first: how many started, failed and stopped, as of the statistics date.
 */
public class RecordFetcher extends ApiRequest {

    /**
     * Both fields change only on result_code 0, so a failed call keeps the previous reply's
     * values.
     */
    int count;
    List records;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                count = json.getInt("total_result");
                JSONArray rows = json.getJSONArray("res");
                records = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Contact record = new Contact();
                    // The two dates are kept as the strings sent and the three counts as ints,
                    // each in the Contact setter shown.
                    record.setEmail(row.getString("jieyan_date"));
                    record.setPhone(row.getString("statistics_date"));
                    record.setUnreadCount(row.getInt("total_qty"));
                    record.setSortOrder(row.getInt("fail_qty"));
                    record.setGroupId(row.getInt("stop_qty"));
                    record.setAvatar(row.getString("update_time"));
                    records.add(record);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // Any missing or mistyped field gives 2002, and records then holds the rows parsed
            // before it.
            return 2002;
        }
    }

    public int fetch(String jieyanDate) {
        Map<String, Object> params = new HashMap<>();
        params.put("jieyan_date", jieyanDate);
        return request("get_jieyan_statistics", params, true);
    }

    public int getCount() {
        return count;
    }

    public List getRecords() {
        return records;
    }
}

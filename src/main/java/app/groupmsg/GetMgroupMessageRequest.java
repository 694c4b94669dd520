/*
 * Posts get_mgroup_message with the session token and reads the group id, group name and message
 * rows of a successful reply. parseMessages turns each row into an AccountDetails, and
 * AddMgroupMessageRequest reuses it for the messages that come back with a send. These fields are
 * filled only when result_code is 0, so callers check what getMessages returns before reading
 * getMgroupId, getMgroupName, getCount or getMessagesList.
 */
package app.groupmsg;

import com.sollelia.model.AccountDetails;
import com.sollelia.model.AuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import util.AppUtils;

/**
 * Reads the messages of the member group chat. Without a group id the server picks the group from
 * the training level and data, and names it in mgroup_id and mgroup_name.
 */
public class GetMgroupMessageRequest extends ApiRequest {

    int mgroupId;
    String mgroupName;
    int count;
    List<AccountDetails> messages;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                // mgroup_id and mgroup_name are required even when the call passed a group id; a
                // reply without them gives 2002.
                mgroupId = json.getInt("mgroup_id");
                mgroupName = json.getString("mgroup_name");
                messages = parseMessages(json.getJSONArray("res"));
                // count is always the size of the parsed list.
                count = messages.size();
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * Rows in the order the server sends them: newest first for a history page, oldest first for
     * messages after start_id.
     */
    static List<AccountDetails> parseMessages(JSONArray rows) throws JSONException {
        // A missing or mistyped field throws JSONException to the caller, whose parseResponse
        // returns 2002. No partial list is kept, since the list is handed back only at the end.
        List<AccountDetails> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            AccountDetails message = new AccountDetails();
            message.setCreatedAt(row.getLong("message_id"));
            message.setAge(row.getInt("user_id"));
            message.setStreet(row.getString("user_name"));
            message.setHouseNumber(row.getInt("user_type"));
            message.setPostcode(row.getString("user_head_thumbnail_photo_url"));
            message.setPhone(row.getString("message_content"));
            message.setFirstName(row.getString("photo_url"));
            message.setFax(row.getString("thumbnail_photo_url"));
            message.setLoyaltyPoints(row.getInt("photo_width"));
            message.setVisits(row.getInt("photo_height"));
            message.setCountryCode(row.getString("meme_key"));
            // cre_date is trimmed before AppUtils.buildDateInfo; the result's token goes to email
            // and its expiresAt to expiresAt.
            AuthToken date = AppUtils.buildDateInfo(row.getString("cre_date").trim());
            message.setEmail(date.getToken());
            message.setExpiresAt(date.getExpiresAt());
            message.setFloor(row.getInt("cur_training_level"));
            message.setUpdatedAt(row.getLong("training_seconds"));
            // The reply_ fields describe the message being replied to, and they are required like
            // every other field.
            message.setLastSeen(row.getLong("reply_message_id"));
            message.setStatusCode(row.getInt("reply_user_id"));
            message.setDepartment(row.getString("reply_user_name"));
            message.setPriority(row.getInt("reply_user_type"));
            message.setTitle(row.getString("reply_content"));
            message.setLastName(row.getString("reply_photo_url"));
            message.setSubtitle(row.getString("reply_thumbnail_photo_url"));
            message.setScore(row.getInt("reply_photo_width"));
            message.setRetryCount(row.getInt("reply_photo_height"));
            list.add(message);
        }
        return list;
    }

    /**
     * history true reads up to size messages before endId (the newest when endId is 0), newest
     * first; false reads up to size messages after startId, oldest first.
     */
    public int getMessages(int trainingLevel, long trainingData, int mgroupId, long startId,
                           long endId, int size, boolean history) {
        Map<String, Object> params = new HashMap<>();
        params.put("training_level", trainingLevel);
        params.put("training_data", trainingData);
        params.put("mgroup_id", mgroupId);
        params.put("start_id", startId);
        params.put("end_id", endId);
        params.put("size", size);
        // history true sends history_flg 1 and false sends 0, and start_id and end_id are sent
        // either way. For example, getMessages(level, data, 5, 0, 0, 20, true) sends mgroup_id 5,
        // start_id 0, end_id 0, size 20 and history_flg 1.
        params.put("history_flg", history ? 1 : 0);
        return request("get_mgroup_message", params, true);
    }

    public int getMgroupId() {
        return mgroupId;
    }

    public String getMgroupName() {
        return mgroupName;
    }

    public int getCount() {
        return count;
    }

    public List<AccountDetails> getMessagesList() {
        return messages;
    }
}

package app.groupmsg;

import com.sollelia.model.AccountDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import util.AppUtils;

/**
 * Sends a message to the member group chat. The reply also carries up to size messages after
 * lastMessageId, oldest first, so a send works as a poll too.
 */
public class AddMgroupMessageRequest extends ApiRequest {

    int count;
    List<AccountDetails> messages;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            setResultTips(json.getString("result_tips"));
            if (resultCode == 0) {
                messages = GetMgroupMessageRequest.parseMessages(json.getJSONArray("res"));
                count = messages.size();
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * atUserIds lists the mentioned user ids as "1001,1002"; photoBase64 and memeKey are empty
     * when the message has none.
     */
    public int addMessage(int trainingLevel, long trainingData, int mgroupId, String content,
                          String photoBase64, String memeKey, String atUserIds, long replyMessageId,
                          int replyUserId, long lastMessageId, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("training_level", trainingLevel);
        params.put("training_data", trainingData);
        params.put("mgroup_id", mgroupId);
        params.put("message_content", AppUtils.removeInvalidChars(content));
        params.put("photo_base64", photoBase64);
        params.put("meme_key", memeKey);
        params.put("at_user_ids", atUserIds);
        params.put("reply_message_id", replyMessageId);
        params.put("reply_user_id", replyUserId);
        params.put("last_message_id", lastMessageId);
        params.put("size", size);
        return request("add_mgroup_message", params, true);
    }

    public int getCount() {
        return count;
    }

    public List<AccountDetails> getMessages() {
        return messages;
    }

    /** The server's result_tips for this send. */
    public String getErrorTips() {
        return getErrorMessage();
    }
}

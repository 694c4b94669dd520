package app.groupmsg;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * Deletes one of the user's own messages from the member group chat. Only result_code is read.
 */
public class DeleteMgroupMessageRequest extends ApiRequest {

    public int deleteMessage(long messageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("message_id", messageId);
        return request("delete_mgroup_message", params, true);
    }
}

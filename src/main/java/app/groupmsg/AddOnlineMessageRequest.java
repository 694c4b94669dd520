package app.groupmsg;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * Tells the server the user has opened the member group chat. Only result_code is read.
 */
public class AddOnlineMessageRequest extends ApiRequest {

    public int addOnlineMessage(int mgroupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mgroup_id", mgroupId);
        return request("add_mgroup_online_user", params, true);
    }
}

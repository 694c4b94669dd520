package app.groupmsg;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * Tells the server the user has left the member group chat; 0 leaves every group. Only
 * result_code is read.
 */
public class DeleteOnlineMessageRequest extends ApiRequest {

    public int deleteOnlineMessage(int mgroupId) {
        Map<String, Object> params = new HashMap<>();
        params.put("mgroup_id", mgroupId);
        return request("delete_mgroup_online_user", params, true);
    }
}

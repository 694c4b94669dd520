package stats;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a promotion event to the server: category 0 when a promotion is shown, 1 when its
 * action is followed (see util.BackgroundTasks.sendInBackground).
 */
public class EventUploader extends ApiRequest {

    /**
     * token is the session's access token, sent as access_token. Returns result_code, 2001 without
     * a reply or 2002 for an unreadable one.
     */
    public int uploadEvent(int adId, String token, int category) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", token);
        params.put("os_type", 0);
        params.put("ad_id", adId);
        params.put("act_type", category);
        return request("add_ad_action", params, false);
    }
}

/*
 * Reports the user as online and reads back an access token and session flags. processOnline
 * builds the parameter map for "process_user_online"; on result_code 0, parseResponse stores the
 * token, expiry, two flags, three newsign keys and the latest timeline time, which the getters
 * expose.
 */
package app.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UserOnlineRequest extends ApiRequest {
    private String accessToken;
    int expiresIn;
    boolean forbidFlg;
    boolean memberFlg;
    int newsignShopKey;
    int newsignActivityKey;
    int newsignNewsKey;
    long maxTimelineTimeMs;

    @Override
    protected int parseResponse(JSONObject json) {
        int i;

        try {
            // On a nonzero code nothing is stored; a JSONException after some fields were set
            // leaves those set and returns 2002.
            i = json.getInt("result_code");
            if (i == 0) {
                accessToken = json.getString("access_token");
                expiresIn = json.getInt("expires_in");
                // A flag is true only for the value 1; 0, 2 or any other integer gives false.
                forbidFlg = json.getInt("forbid_flg") == 1;
                memberFlg = json.getInt("member_flg") == 1;
                newsignShopKey = json.getInt("newsign_shop_key");
                newsignActivityKey = json.getInt("newsign_activity_key");
                newsignNewsKey = json.getInt("newsign_news_key");
                maxTimelineTimeMs = json.getLong("max_timeline_time_ms");
            }
        } catch (JSONException e) {
            // malformed response data
            i = 2002;
        }
        return i;
    }

    public int processOnline(String accountCd, String deviceToken, int userId, int osType, String osUid, int flag) {
        Map params = new HashMap();
        params.put("verification_code", accountCd);
        params.put("device_token", deviceToken);
        params.put("user_id", userId);
        // The osType argument is sent as login_type, while os_type is always sent as 0 and
        // os_version comes from Build.VERSION.RELEASE.
        params.put("login_type", osType);
        params.put("login_user_cd", osUid);
        params.put("os_type", 0);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("act_from", flag);

        return request("process_user_online", params, true);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getMaxTimelineTimeMs() {
        return maxTimelineTimeMs;
    }

    public int getNewsignActivityKey() {
        return newsignActivityKey;
    }

    public int getNewsignNewsKey() {
        return newsignNewsKey;
    }

    public int getNewsignShopKey() {
        return newsignShopKey;
    }

    public boolean isMemberFlg() {
        return memberFlg;
    }

    public boolean isForbidFlg() {
        return forbidFlg;
    }
}

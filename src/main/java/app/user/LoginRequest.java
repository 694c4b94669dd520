/*
 * Builds the login parameters from the arguments plus a fixed os_type and the Android release, and
 * passes them to the inherited request call. Any read failure, even one missing profile key,
 * becomes 2002 and leaves user as it was, which is null until a login has succeeded.
 */
package app.user;

import android.os.Build;

import com.sollelia.model.DeviceConfig;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the login call and, when result_code is 0, copies the response into a new DeviceConfig that
 * getUser returns.
 */
public class LoginRequest extends ApiRequest {
    /**
     * Holds the profile from the last reply with result_code 0; getUser returns this same
     * reference.
     */
    private DeviceConfig user;

    /**
     * role is sent as verification_code, login as device_token and authType as act_from; os_type
     * is always 0.
     */
    public int login(String role, String login, int authType, String userCd, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("verification_code", role);
        params.put("device_token", login);
        params.put("user_cd", userCd);
        params.put("password", password);
        params.put("os_type", 0);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("act_from", authType);
        return request("login_smoke_user", params, true);
    }

    public DeviceConfig getUser() {
        return user;
    }

    @Override
    protected int parseResponse(JSONObject json) {
        int resultCode;
        try {
            resultCode = json.getInt("result_code");
            // Any other result_code is returned without reading further keys, so an error reply
            // needs to carry only the code.
            if (resultCode == 0) {
                // The object is filled locally and stored only once every field has been read.
                DeviceConfig user = new DeviceConfig();
                // Keys map to setters by position only, for example user_id is stored through
                // setVersion and access_token through setNetworkName, so anyone reading the
                // DeviceConfig must follow this mapping rather than the setter names.
                user.setVersion(json.getInt("user_id"));
                user.setLabel(json.getString("user_name"));
                user.setVolume(json.getInt("user_sex"));
                user.setTimeout(json.getInt("age"));
                user.setHostName(json.getString("birth_date"));
                user.setMode(json.getInt("sk_year"));
                user.setPollInterval(json.getInt("sk_qty"));
                // sk_price and sk_tarcontent are read as doubles and narrowed to float, keeping
                // only float precision.
                user.setScale((float) json.getDouble("sk_price"));
                user.setGain((float) json.getDouble("sk_tarcontent"));
                user.setPort(json.getInt("country_id"));
                user.setToken(json.getString("country_name"));
                user.setRetryCount(json.getInt("province_id"));
                user.setCertificate(json.getString("province_name"));
                user.setMaxSize(json.getInt("city_id"));
                user.setPath(json.getString("city_name"));
                user.setSortOrder(json.getInt("town_id"));
                user.setEncoding(json.getString("town_name"));
                user.setProxyHost(json.getString("head_photo_url"));
                user.setServerName(json.getString("user_description"));
                user.setDescription(json.getString("view_user_backimage_url"));
                user.setMaxRetries(json.getInt("stranger_message_rejectflg"));
                user.setSessionId(json.getInt("at_allfriends_rejectflg"));
                user.setProxyPort(json.getString("head_thumbnail_photo_url"));
                user.setDelayMs(json.getInt("user_type"));
                user.setDeviceName(json.getString("user_cd"));
                user.setSerialNumber(json.getString("weibo_uid"));
                user.setFirmwareVersion(json.getString("weibo_username"));
                user.setMacAddress(json.getString("tencent_openid"));
                user.setIpAddress(json.getString("tencent_username"));
                user.setModel(json.getString("weixin_openid"));
                user.setManufacturer(json.getString("weixin_username"));
                user.setBatteryLevel(json.getInt("survivor_id"));
                user.setSignalStrength2(json.getInt("survivor_user_status"));
                user.setNetworkName(json.getString("access_token"));
                user.setSignalStrength(json.getInt("expires_in"));
                // Only exactly 1 counts as set: forbid_flg 1 gives true for setAutoUpdate, while
                // 0, 2 or -1 all give false; member_flg works the same way for setLocked.
                user.setAutoUpdate(json.getInt("forbid_flg") == 1);
                user.setLocked(json.getInt("member_flg") == 1);
                this.user = user;
            }
        } catch (JSONException e) {
            // resultCode may already be 0 here; overwriting it keeps a reply whose profile failed
            // to parse from reading as success.
            resultCode = 2002;
        }
        return resultCode;
    }
}

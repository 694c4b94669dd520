package api;

import com.sollelia.Declare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every call to the app's server. request posts an action's parameters as one JSON object
 * to the server address plus the action name, and hands the JSON reply to parseResponse, which
 * returns the reply's result_code (0 is success) or 2002 when the reply cannot be read.
 * The server address is a setting that points at this machine: the system property
 * "sollelia.server", else http://127.0.0.1:8765/, and setBaseUrl changes it.
 */
public class ApiRequest {

    /** No reply: the server could not be reached, timed out or answered with an HTTP error. */
    public static final int RESULT_NO_REPLY = 2001;
    /** The reply is not the JSON the call reads. */
    public static final int RESULT_PARSE_ERROR = 2002;

    private static volatile String baseUrl =
            System.getProperty("sollelia.server", "http://127.0.0.1:8765/");

    private String resultTips;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * Reads the reply; returns its result_code, or 2002 when a field it needs is missing. Calls
     * that read more than the code override it.
     */
    protected int parseResponse(JSONObject json) {
        try {
            return json.getInt("result_code");
        } catch (JSONException e) {
            return RESULT_PARSE_ERROR;
        }
    }

    /**
     * Sends action with params (null for none); withToken adds the session's access token
     * (Declare.accessToken) as access_token. Returns parseResponse's code, RESULT_NO_REPLY without
     * a reply, or 2002 when the body is not a JSON object.
     */
    protected int request(String action, Map params, boolean withToken) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = params == null ? new JSONObject() : new JSONObject(params);
            if (withToken && Declare.accessToken != null) {
                body.put("access_token", Declare.accessToken);
            }
            conn = (HttpURLConnection) new URL(baseUrl + action).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_NO_REPLY;
            }
            String text = readAll(conn.getInputStream());
            JSONObject reply;
            try {
                reply = new JSONObject(text);
            } catch (JSONException e) {
                return RESULT_PARSE_ERROR;
            }
            return parseResponse(reply);
        } catch (IOException | JSONException e) {
            return RESULT_NO_REPLY;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Keeps the server's result_tips, the message a screen shows for a refused call. */
    protected void setResultTips(String tips) {
        resultTips = tips;
    }

    public String getErrorMessage() {
        return resultTips;
    }
}

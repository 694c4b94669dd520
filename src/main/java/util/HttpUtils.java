/*
 * Performs a blocking GET with a new OkHttpClient and returns the body text whatever the status,
 * or "" on IOException; Android forbids it on the main thread.
 */
package util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpUtils {

    public static String httpGet(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        String html = "";
        try {
            Response response = client.newCall(request).execute();
            html = response.body().string();
        } catch (IOException e){
            e.printStackTrace();
        }
        return html;
    }
}

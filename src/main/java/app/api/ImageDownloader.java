/*
 * Downloads an image over HTTP and decodes it into a Bitmap kept for getBitmap. download returns 0
 * when it completes, 1 when the string is not a valid URL, and 2 when connecting or reading fails
 * or the length is a negative other than -1. Because the method is synchronized, two calls never
 * overlap on the shared bitmap field.
 */
package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    private Bitmap bitmap;

    public synchronized int download(String str) {
        HttpURLConnection connection = null;
        InputStream in = null;
        URL url;
        try {
            url = new URL(str);
        } catch (Exception ex) {
            return 1;
        }
        try {
            byte[] buff;
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            int len = connection.getContentLength();
            // the body is only decoded when the server reports its length
            if (len != -1) {
                if (len < 0) {
                    return 2;
                }
                int bufSize = 0;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] tmp = new byte[512];
                // Reads at most len bytes in chunks of up to 512 and stops early at end of stream:
                // for len 1300, with full reads, the requests are 512, 512, then 276.
                while (bufSize < len) {
                    int len1 = in.read(tmp, 0, Math.min(tmp.length, len - bufSize));
                    if (len1 <= 0) {
                        break;
                    }
                    out.write(tmp, 0, len1);
                    bufSize += len1;
                }
                buff = out.toByteArray();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 1;
                // inSampleSize 1 decodes at full size; if the bytes are not a decodable image,
                // bitmap becomes null, yet 0 is still returned.
                bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, opt);
            }
        } catch (Exception ex) {
            return 2;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

/*
 * Fetches one HTTP resource into a local file on a new thread per call and relays progress through
 * a main-looper Handler. After the skip check it opens the connection, streams 8 KB chunks into
 * the file and posts percent changes; the post helpers deliver the outcome. Each callback rechecks
 * the listener on the main thread.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image URL into a local file on a worker thread and reports start, progress (in
 * percent), success (with the file path) and failure on the main thread.
 */
public class ImageDownloader {

    public interface DownloadListener {
        void onStart(int totalSize);

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure(int errorCode);
    }

    private DownloadListener listener;
    /**
     * Bound to the main looper at construction, so every listener callback runs on the main thread
     * whatever thread created the downloader.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Without overwrite, a non-empty file already at filePath is reported as downloaded at once.
     * Error codes: 1 bad URL or HTTP status, 2 connection, read or write error.
     */
    public void download(final String url, final String filePath, final boolean overwrite) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(filePath);
                // A missing file has length 0, so it is downloaded; in the skip case onStart and
                // onProgress never fire.
                if (!overwrite && file.length() > 0) {
                    postSuccess(filePath);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        postFailure(1);
                        return;
                    }
                    // Is -1 when the server sends no length; the percent step below then reports 0
                    // throughout.
                    final int total = connection.getContentLength();
                    handler.post(() -> { if (listener != null) listener.onStart(total); });
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int read, done = 0, lastPercent = -1;
                        while ((read = in.read(buf)) != -1) {
                            out.write(buf, 0, read);
                            done += read;
                            // Long arithmetic keeps done*100 from overflowing int; e.g. total
                            // 200000 after one 8192-byte chunk gives 819200/200000 = 4.
                            final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                            // Posts only on a change, so the listener sees one callback per
                            // distinct percent step instead of one per chunk.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                handler.post(() -> { if (listener != null) listener.onProgress(percent); });
                            }
                        }
                    }
                    postSuccess(filePath);
                } catch (java.net.MalformedURLException e) {
                    postFailure(1);
                } catch (Exception e) {
                    // Removes the partly written file so a later non-overwrite call does not
                    // mistake it for a finished download.
                    file.delete();
                    postFailure(2);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }.start();
    }

    private void postSuccess(final String filePath) {
        handler.post(() -> { if (listener != null) listener.onSuccess(filePath); });
    }

    private void postFailure(final int errorCode) {
        handler.post(() -> { if (listener != null) listener.onFailure(errorCode); });
    }
}

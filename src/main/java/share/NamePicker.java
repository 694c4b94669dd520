package share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Shares text and an optional photo to Sina Weibo by handing them to the Weibo app (no Weibo SDK
 * here). Without the Weibo app installed the share fails at once.
 */
public class NamePicker {

    public interface ShareCallback {
        void onStart();

        void onFailure();

        void onSuccess();
    }

    public interface NamePickerListener {
        void onOpenId(String openId);

        void onNickname(String nickname);

        void onError();

        void onCancel();
    }

    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final int REQUEST_CODE = 32973;

    private final Activity activity;
    private ShareCallback callback;

    public NamePicker(Activity activity) {
        this.activity = activity;
    }

    public void share(String text, String photoFilePath, ShareCallback callback) {
        callback.onStart();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onFailure();
            return;
        }
        if (!TextUtils.isEmpty(photoFilePath)) {
            try {
                // A content:// uri from the media store, since a file:// uri may not leave the app.
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), photoFilePath, null, null);
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                    intent.setType("image/*");
                }
            } catch (Exception e) {
                // The text is still shared without the photo.
            }
        }
        this.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Weibo sign-in (purpose 1: bind, 2: log in) needs the Weibo SDK, which no registry serves:
     * it reports at once that sign-in could not be done.
     */
    public void start(int purpose, NamePickerListener listener) {
        listener.onError();
    }

    /** Ends a share started by share(): RESULT_OK counts as sent, anything else as failed. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        callback = null;
    }
}

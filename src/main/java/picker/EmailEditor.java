package picker;

import android.app.Activity;
import android.content.Intent;

/**
 * QQ sign-in, for the login page (purpose 2) and for binding QQ to the signed-in account (purpose
 * 1). The QQ SDK is a stand-in here (stubs/com/tencent/tauth) that signs no one in, so start
 * reports through onError that the sign-in could not be done.
 */
public class EmailEditor {

    public interface EmailEditorListener {
        void onOpenId(String openId);

        void onHeadPhoto(String headPhotoUrl);

        void onNickname(String nickname);

        void onError();

        void onCancel();
    }

    private final EmailEditorListener listener;

    public EmailEditor(Activity activity, int purpose, EmailEditorListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onError();
    }

    /** No QQ screen is ever opened here, so no result belongs to it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

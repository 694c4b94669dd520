package share;

import android.content.Context;

import com.tencent.tauth.Tencent;

/**
 * Makes the QQ SDK's Tencent instance used for QQ and Qzone shares.
 */
public class TencentProvider {

    /**
     * The QQ app id registered for this app. The QQ SDK here is a stand-in that answers every
     * share with an error, so no id is registered.
     */
    static final String QQ_APP_ID = "";

    public static Tencent create(Context context) {
        return Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
    }
}

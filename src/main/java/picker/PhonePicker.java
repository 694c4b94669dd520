package picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileOutputStream;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;

/**
 * The WeChat helper the application holds (Declare): WeChat sign-in, WeChat Pay and the api shares
 * are sent through. WeChat answers through WXEntryActivity (sign-in) and WXPayEntryActivity
 * (payment). Without the WeChat app on the phone sign-in reports an error at once and WeChat never
 * answers a payment request, so nothing is paid.
 */
public class PhonePicker {

    /**
     * The app id WeChat registers for this app. None is registered for this build, so WeChat
     * accepts no request from it.
     */
    static final String WX_APP_ID = "";

    /** Sign-in answers carry this state back; WXEntryActivity checks it. */
    static final String LOGIN_STATE = "juntuan_weixin_login";

    public interface PhonePickerListener {
        void onOpenId(String openId);

        void onHeadPhoto(String headPhotoUrl);

        void onNickname(String nickname);

        void onError();

        void onCancel();
    }

    public interface WechatPayCallback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    private final IWXAPI wxApi;
    private PhonePickerListener listener;
    private WechatPayCallback payCallback;

    public PhonePicker(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /** purpose is 2 for the login page and 1 for binding WeChat to the signed-in account. */
    public void prepare(int purpose, PhonePickerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!wxApi.isWXAppInstalled()) {
            listener.onError();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = LOGIN_STATE;
        if (!wxApi.sendReq(req)) {
            listener.onError();
        }
    }

    /**
     * WXEntryActivity hands over the code of an accepted sign-in. Turning the code into the
     * user's openid, nickname and photo is a call to WeChat's own web api, which this build does
     * not make (it calls no address but the app's server), so the sign-in ends with an error.
     */
    public void onWxAuthCode(boolean success, String code) {
        if (listener != null) {
            listener.onError();
        }
    }

    public void setPayCallback(WechatPayCallback callback) {
        payCallback = callback;
    }

    /** WXPayEntryActivity passes WeChat's code: 0 paid, -2 cancelled by the user, -1 failed. */
    public void onWxPayResult(int errCode) {
        if (payCallback == null) {
            return;
        }
        if (errCode == 0) {
            payCallback.onSuccess();
        } else if (errCode == -2) {
            payCallback.onCancel();
        } else {
            payCallback.onFailure();
        }
    }

    /**
     * The request that opens WeChat Pay for a prepaid order, signed as WeChat Pay asks: the
     * fields in key order, then the key, MD5 in upper case.
     */
    public static PayReq buildPayRequest(String partnerId, String prepayId, String apiKey) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = AppUtils.md5Hex(String.valueOf(System.nanoTime()));
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String text = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + apiKey;
        req.sign = AppUtils.md5Hex(text).toUpperCase();
        return req;
    }

    /**
     * Writes a copy of the photo at photoPath, at most 10 MB as JPEG (WeChat's limit for a shared
     * image), into the app's file folder and returns its path; the original path if that fails.
     */
    public String k(Context context, String photoPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (bitmap == null) {
            return photoPath;
        }
        String path = FileUtils.getFilePath(context, 0, "wx_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(ImageUtils.compressToSize(bitmap, 10485760L, 30));
            return path;
        } catch (Exception e) {
            return photoPath;
        }
    }
}

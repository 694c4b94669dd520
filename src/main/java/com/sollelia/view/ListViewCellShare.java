/*
 * Shows four share buttons that send a titled web link, with optional summary, image and
 * thumbnail, to QQ, Qzone, WeChat chats or WeChat Moments. setShareData stores the content and
 * starts loading the image as a bitmap on a background thread. A button click then reads those
 * fields, calls the matching sender and reports a numeric type to the OnShareListener. The Tencent
 * client is created on the first QQ or Qzone share and kept; WeChat goes through the application's
 * share manager.
 */
package com.sollelia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import util.ImageUtils;

import com.bumptech.glide.Glide;
import com.sollelia.Declare;
import com.sollelia.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import share.TencentProvider;

public class ListViewCellShare extends LinearLayout {
    OnShareListener shareListener;
    Activity activity;
    Button qqButton;
    Button qzoneButton;
    Button wechatButton;
    Button wechatMomentsButton;

    /**
     * Bitmap of imageUrl, filled in by the background thread in setShareData; null until that load
     * succeeds.
     */
    Bitmap thumbnail;
    /**
     * Created lazily by shareToQq or shareToQzone and reused afterwards.
     */
    Tencent tencent;
    String title;
    String summary;
    String imageUrl;
    String targetUrl;

    /**
     * Takes an Activity because the Tencent calls and getApplication need one.
     */
    public ListViewCellShare(Activity context) {
        super(context);
        activity = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_view_cell_share, this);

        qqButton = (Button)findViewById(R.id.share_button_qq);
        qzoneButton = (Button)findViewById(R.id.share_button_qzone);
        wechatButton = (Button)findViewById(R.id.share_button_wechat);
        wechatMomentsButton = (Button)findViewById(R.id.share_button_wechat_moments);

        // clickListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        qqButton.setOnClickListener(clickListener);
        qzoneButton.setOnClickListener(clickListener);
        wechatButton.setOnClickListener(clickListener);
        wechatMomentsButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // While no title is set, nothing is shared and the listener is not told; this also
            // covers clicks before setShareData.
            if(TextUtils.isEmpty(title))
                return;

            // Codes passed to onShare are 1 for WeChat chat, 2 for Moments, 3 for QQ and 4 for
            // Qzone, and 0 only if the id matches none of the buttons. The listener fires right
            // after the share call starts, not when the share finishes.
            int type = 0;
            switch (v.getId()){
                case R.id.share_button_qq:
                    shareToQq();
                    type = 3;
                    break;
                case R.id.share_button_qzone:
                    shareToQzone();
                    type = 4;
                    break;
                case R.id.share_button_wechat:
                    shareToWeChat(0);
                    type = 1;
                    break;
                case R.id.share_button_wechat_moments:
                    shareToWeChat(1);
                    type = 2;
                    break;
            }
            if(shareListener!=null)
                shareListener.onShare(type);
        }
    };

    private void shareToQq(){
        final Bundle params = new Bundle();
        // Summary and image are added only when non-empty; title and target URL are always sent.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        if (tencent==null)
            tencent = TencentProvider.create(activity);
        // The callbacks are empty, so the outcome of a QQ share is not reported anywhere.
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onError(UiError arg0) {
            }
            @Override
            public void onComplete(Object arg0) {
            }
            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    private void shareToQzone(){
        //To share an article:
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        if (!TextUtils.isEmpty(summary))
            params.putString("summary", summary);//选填
        params.putString("targetUrl", targetUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Qzone takes its images as a string list, so the single URL goes into a one-element
            // list, unlike the plain string sent to QQ.
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(imageUrl);
            params.putStringArrayList("imageUrl", imageUrls);
        }
        if (tencent==null)
            tencent = TencentProvider.create(activity);
        tencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onError(UiError arg0) {
                Log.d("solleliaShareQQZore", "shareQQZore error");
            }
            @Override
            public void onComplete(Object arg0) {
                Log.d("solleliaShareQQZore", "shareQQZore complete");
            }
            @Override
            public void onCancel() {
                Log.d("solleliaShareQQZore", "shareQQZore cancel");
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    private void shareToWeChat(int scene){
        Declare application = (Declare) activity.getApplication();

        // Without a WeChat API the share is skipped silently, though the click still reports its
        // type to the listener.
        if (application.getShareManager().getWxApi() == null) {
            return;
        }

        WXWebpageObject wXWebpageObject = new WXWebpageObject();
        wXWebpageObject.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(wXWebpageObject);
        msg.title = title;

        if(!TextUtils.isEmpty(summary))
            msg.description = summary;
        // The thumbnail is attached only if the background load has finished by the time of the
        // click, after passing through ImageUtils.compressToSize.
        if(thumbnail!=null)
            msg.thumbData = ImageUtils.compressToSize(thumbnail, 32*1024, 30);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // scene is 0 from the chat button and 1 from the Moments button.
        req.scene = scene;
        application.getShareManager().getWxApi().sendReq(req);
    }

    public void setShareData(String title, String summary, final String imageUrl, String targetUrl){
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;

        if(!TextUtils.isEmpty(imageUrl)) {
            // Glide's submit().get() blocks, so the load runs on its own thread. A failure is only
            // logged and leaves thumbnail as it was.
            new Thread(){
                @Override
                public void run() {
                    try {
                        thumbnail = Glide.with(activity).asBitmap().load(imageUrl).submit().get();
                    } catch (Exception e) {
                        Log.d("smoke", e.getMessage());
                    }
                }
            }.start();
        }
    }

    /**
     * Disabling the layout alone would not stop the child buttons from taking clicks, so each
     * button is set too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        qqButton.setEnabled(enabled);
        qzoneButton.setEnabled(enabled);
        wechatButton.setEnabled(enabled);
        wechatMomentsButton.setEnabled(enabled);
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.shareListener = onShareListener;
    }

    public interface OnShareListener{
        void onShare(int type);
    }
}

/*
 * Lets the user share a photo and editable text to several targets. onCreate binds the views and
 * click handlers, then initContent sets photoFilePath from the launching intent, or reuses or
 * downloads a file for photoUrl, and builds the text. updatePhotoPreview is the one place that
 * shows or hides the preview, the remove button and the text padding, and it clears photoFilePath
 * when that file is missing or empty. Each share button reads the current text and photoFilePath
 * to build its request, and onActivityResult hands results back to the Tencent SDK and to
 * NamePicker.
 */
package com.sollelia.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.view.imageview.SKTouchedImageView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.umzid.R;

import download.ImageDownloader;
import share.NamePicker;
import share.TencentProvider;

/**
 * Every clickable view on this screen, the remove-photo button and all share buttons, is routed
 * through the single onClick below.
 */
public class ShareActivity extends baseActivityWithTitlebar implements View.OnClickListener {

    ImageView removePhotoButton;
    SKTouchedImageView photoView;
    EditText contentEdit;

    // QQ 分享引用
    Tencent tencent;
    /**
     * Created on the first tap of the share button that calls shareToWeibo and kept afterwards, so
     * onActivityResult can pass it results of the flow it started.
     */
    NamePicker shareHelper;

    // 要分享的图片的路径
    String photoFilePath;
    // 照片url
    String photoUrl;

    /**
     * The photo is resolved before the text because the text built at the end depends on whether
     * photoFilePath ended up set. A local path takes priority over a URL.
     */
    private void initContent() {
        photoFilePath = getIntent().getStringExtra("photofilepath");

        photoUrl = getIntent().getStringExtra("photourl");
        if (!TextUtils.isEmpty(photoFilePath)) {
            updatePhotoPreview();
        } else if (!TextUtils.isEmpty(photoUrl)) {
            // The local path is derived from the URL's file name, so the same URL always maps to
            // the same file and an earlier finished download is reused instead of fetched again.
            String localFilePath = FileUtils.getFilePath(context, 9, FileUtils.getFileName(photoUrl, true));
            if (FileUtils.isNonEmptyFile(localFilePath)) {
                // 照片已经下载到本地用于分享
                photoFilePath = localFilePath;
                updatePhotoPreview();
            } else {
                // 下载照片
                updatePhotoPreview();
                // Every listener callback that matters ends in updatePhotoPreview, which also
                // calls dismissProgress and so closes the loading dialog opened just before the
                // download starts.
                ImageDownloader imageDownloader =  new ImageDownloader();
                imageDownloader.setDownloadListener(new ImageDownloader.DownloadListener() {
                    @Override
                    public void onStart(int downloadID) {}

                    @Override
                    public void onSuccess(String resultFilePath) {
                        photoFilePath = resultFilePath;
                        updatePhotoPreview();
                    }

                    @Override
                    public void onFailure(int downloadID) {
                        // The photo URL is already in the text, so only the preview and the
                        // loading dialog need updating.
                        updatePhotoPreview();
                    }

                    @Override
                    public void onProgress(int progress) {}
                });
                // Shown only on the download path; success and failure both close it through
                // updatePhotoPreview.
                showLoading();
                imageDownloader.download(photoUrl, localFilePath, false);
            }
        } else {
            updatePhotoPreview();
        }

        String content = getIntent().getStringExtra("content");
        // The placeholder text is used only when there is no text, no local photo and no URL at
        // all.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(photoFilePath) && TextUtils.isEmpty(photoUrl)) {
            content = getString(R.string.share_unable_to_find_photo_and_content);
        }
        if (TextUtils.isEmpty(photoFilePath) && !TextUtils.isEmpty(photoUrl)) {
            // 如果要分享的信息没有本地图片, 但有网络图片, 把网络图片的 url 放在内容的末尾
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.share_photo_url_lead) + photoUrl;
            } else {
                // Example: content "Nice view" with URL u becomes "Nice view (" + the
                // share_photo_url_lead string + u + ")"; with no content it is just the lead
                // string followed by u.
                content = content + " (" + getString(R.string.share_photo_url_lead) + photoUrl + ")";
            }
        }
        contentEdit.setText(content);
    }

    // 转发到日志
    private void forwardToRt() {
        // Extras are added only when non-empty, so NewRtActivity receives no content or photo key
        // rather than an empty string; a photo always goes into the first slot with
        // forwardphotoindex "1".
        final Intent intent = new Intent();
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            intent.putExtra("content", contentEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(photoFilePath)) {
            intent.putExtra("photo1filepath", photoFilePath);
            intent.putExtra("forwardphotoindex", "1");
        }
        // The group id is forwarded only when the caller supplied one.
        if (getIntent().hasExtra("share_rtgroup_id")) {
            intent.putExtra("groupid", getIntent().getIntExtra("share_rtgroup_id", -1));
        }
        intent.setClass(context, NewRtActivity.class);
        context.startActivity(intent);
    }

    // 分享到 QQ
    private void shareToQq() {
        // req_type 1 sends a card with title, target link, the text box as summary and, when
        // known, the image URL; req_type 5 sends only the local file. A local file without a URL
        // takes the second branch; a URL, or no photo at all, takes the first.
        final Bundle params = new Bundle();
        // 只有本地照片而没有照片url时按纯图片分享, 否则按图文分享
        if (TextUtils.isEmpty(photoFilePath) || !TextUtils.isEmpty(photoUrl)) {
            params.putInt("req_type", 1);
            params.putString("targetUrl", "http://www.share-home.example");
            params.putString("title", getString(R.string.app_name_local));
            if (!TextUtils.isEmpty(photoUrl)) {
                params.putString("imageUrl", photoUrl);
            }
            params.putString("summary",  contentEdit.getText().toString());
        } else {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", photoFilePath);
        }
        params.putString("appName", getString(R.string.app_name));
        // The result reaches a ShareListener tagged "share_to_qq", which shows a toast only on
        // error.
        tencent.shareToQQ(ShareActivity.this, params, new ShareListener("share_to_qq"));
    }

    /**
     * Right padding of the text box is 115dp while the preview is visible and 10dp otherwise,
     * leaving room for the photo beside the text. A path whose file is missing or empty is reset
     * to "", so every share method afterwards treats the share as photo-less.
     */
    private void updatePhotoPreview() {
        dismissProgress();
        if (TextUtils.isEmpty(photoFilePath)) {
            photoView.setVisibility(View.GONE);
            removePhotoButton.setVisibility(View.GONE);
            contentEdit.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 25));
        } else {
            if (FileUtils.isNonEmptyFile(photoFilePath)) {
                photoView.setVisibility(View.VISIBLE);
                removePhotoButton.setVisibility(View.VISIBLE);
                photoView.setData(photoFilePath);
                contentEdit.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 115), AppUtils.dpToPx(context, 25));
            } else {
                photoFilePath = "";
                photoView.setVisibility(View.GONE);
                removePhotoButton.setVisibility(View.GONE);
                contentEdit.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 25));
            }
        }
    }

    /**
     * Behavior depends on the source tag: only "share_to_qq" shows a failure toast, and the
     * "login" listener created in onActivityResult ignores every callback.
     */
    class ShareListener implements IUiListener {
        String source;

        public ShareListener(String source) {
            this.source = source;
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError uiError) {
            if (source.equals("share_to_qq")) {
                Toast.makeText(ShareActivity.this.getApplicationContext(),
                        R.string.share_sent_failure, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int p0) {
        }
    }

    private void shareToWeibo() {
        if (shareHelper == null) {
            shareHelper = new NamePicker(this);
        }
        // An empty photoFilePath is passed through unchanged when there is no photo; the callback
        // reports success or failure with a toast.
        shareHelper.share(contentEdit.getText().toString(), photoFilePath, new NamePicker.ShareCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onFailure() {
                Toast.makeText(ShareActivity.this.context,
                        R.string.share_sent_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(ShareActivity.this.context,
                        R.string.share_sent_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With no photo the text goes out as a text message; otherwise the path returned by app.l().k
     * for photoFilePath is sent as an image together with a thumbnail.
     */
    private void shareToWeChat(int wechatScene) {
        // Nothing is sent when app.l().getWxApi() is null.
        if (app.l().getWxApi() != null) {
            WXMediaMessage msg = new WXMediaMessage();
            if (TextUtils.isEmpty(photoFilePath)) {
                WXTextObject textObj = new WXTextObject();
                textObj.text = contentEdit.getText().toString();
                msg.mediaObject = textObj;
                msg.description = contentEdit.getText().toString();
            } else {
                WXImageObject imageObj = new WXImageObject();
                String compressedFilePath = app.l().k(context, photoFilePath);
                imageObj.setImagePath(compressedFilePath);
                msg.mediaObject = imageObj;

                // 设置缩略图, 大小限制为 32k
                photoView.setDrawingCacheEnabled(true);
                // The thumbnail is taken from the preview's drawing cache, so it matches what is
                // on screen; the cache is enabled only around this call.
                byte[] byteArray = ImageUtils.compressToSize(photoView.getDrawingCache(), 32768L, 30);
                photoView.setDrawingCacheEnabled(false);
                msg.thumbData = byteArray;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id of the request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // 设置发送到朋友圈还是发给好友
            req.scene = wechatScene;
            app.l().getWxApi().sendReq(req);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two independent checks rather than else-if: results with request code 11101 go to the
        // Tencent SDK, and every result also reaches NamePicker once it exists.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener("login"));
        }
        if (shareHelper != null) {
            shareHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Removing the photo skips both the empty check and the share targets. Any other button is
        // refused when the preview is hidden and the text is empty; the preview is visible only
        // while photoFilePath names a non-empty file.
        if (view.getId() == R.id.removephotobutton) {
            // 移除照片
            photoFilePath = "";
            updatePhotoPreview();
            return;
        } else if (photoView.getVisibility() == View.GONE && TextUtils.isEmpty(contentEdit.getText())) {
            Toast.makeText(this, R.string.share_photo_and_text_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        if (view.getId() == R.id.sharetoweibobutton) {
            shareToWeibo();
        } else if (view.getId() == R.id.sharetoqqbutton) {
            // The Tencent instance is created on the first QQ share and reused afterwards.
            if (tencent == null) {
                // qq分享实例化
                tencent = TencentProvider.create(context);
            }
            shareToQq();
        } else if (view.getId() == R.id.sharetowechatbutton) {
            // 微信分享到好友
            shareToWeChat(SendMessageToWX.Req.WXSceneSession);
        } else if (view.getId() == R.id.sharetowechatcirclebutton) {
            // 微信分享到朋友圈
            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
        } else if (view.getId() == R.id.sharetojntithautton) {
            // 转发至日志
            forwardToRt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.share_activity);
        initTitleBar();
        toolbar.setTitle(R.string.share_title);
        photoView = findViewById(R.id.photoview);
        removePhotoButton = findViewById(R.id.removephotobutton);
        contentEdit = findViewById(R.id.contentedit);

        photoView.setTargetSize(AppUtils.dpToPx(context, 100), AppUtils.dpToPx(context, 150));
        removePhotoButton.setOnClickListener(this);
        findViewById(R.id.sharetoweibobutton).setOnClickListener(this);
        findViewById(R.id.sharetoqqbutton).setOnClickListener(this);
        findViewById(R.id.sharetowechatbutton).setOnClickListener(this);
        findViewById(R.id.sharetowechatcirclebutton).setOnClickListener(this);
        findViewById(R.id.sharetojntithautton).setOnClickListener(this);
        // Runs last because it writes to photoView, removePhotoButton and contentEdit, which must
        // already be bound.
        initContent();
    }
}

/*
 * Shows one possibly very tall image inside a WebView, taking it from a local path, an app cache
 * file or a download, and lets a long press save it to the media store. onCreate reads the intent
 * extras and queues loadImage, which sets filePath to whichever file ends up displayed; saveImage
 * later reads that field. Saving runs through a one-item popup, a permission check and, after
 * insertion, a MediaScannerConnection whose client scans the new image and then disconnects. The
 * popup view, popup window and scanner are created on first use and reused after that.
 */
package com.sollelia.activitys.viewimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.FileUtils;
import util.PermissionUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.view.popup.PopupSelectSingleView;

import download.ImageDownloader;

public class PreviewLongImageActivity extends baseActivity {
    /**
     * Request code passed with the storage permission request and matched again in
     * onRequestPermissionsResult before saving.
     */
    private static final int permissionRequestCode = 1;
    private RelativeLayout loadingLayout;
    private RoundProgressBar progressBar;
    private String filePath;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private MediaScannerConnection mediaScanner;
    private Uri imageUri;
    PopupSelectSingleView selectPopupView;
    PopupWindow popupWindow;
    /**
     * Set once back is pressed, so a long press during the exit animation opens no menu.
     */
    boolean exiting = false;

    @Override
    public void onBackPressed() {
        exiting = true;
        super.onBackPressed();
        // Replaces the default exit transition with a fade-out and no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(6);

        setContentView(R.layout.activity_preview_long_image);
        loadingLayout = findViewById(R.id.layout_loading);
        progressBar = findViewById(R.id.progress_bar);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        imageUrl = intent.getStringExtra("imageurl");
        imageWidth = intent.getIntExtra("imagewidth", 0);
        imageHeight = intent.getIntExtra("imageheight", 0);
        // With neither a path nor a URL nothing is loaded, and the loading layout keeps whatever
        // state the layout file gives it.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // Posting defers loadImage to the UI thread's queue, so it runs after onCreate has
        // returned.
        loadingLayout.post(() -> loadImage());
    }

    /**
     * Tries sources in order: the given file if it exists and is non-empty, then a cached file
     * named after the URL, then a download into that cache path. A given path whose file is
     * missing falls through to the URL only if one was passed; an empty path goes straight to the
     * URL, which onCreate guarantees is then non-empty.
     */
    private void loadImage() {
        loadingLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(filePath)) {
            if (FileUtils.isNonEmptyFile(filePath)) {
                showWebImage(filePath);
                return;
            }

            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
        }

        String fileName = FileUtils.getFileName(imageUrl, true);
        // Cache location that a download is written to, so a later open of the same URL finds the
        // file here and skips the network.
        String picturePath = FileUtils.getFilePath(context, 9, fileName);
        if (FileUtils.isNonEmptyFile(picturePath)) {
            filePath = picturePath;
            showWebImage(picturePath);
            return;
        }

        // The loading overlay and ring show only while a download runs; both the success and
        // failure callbacks hide it again.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.setDownloadListener(new ImageDownloader.DownloadListener() {
            @Override
            public void onStart(int totalSize) {

            }

            @Override
            public void onSuccess(String filePath) {
                // Stored in the field so saveImage saves the downloaded file rather than the empty
                // or missing original path.
                PreviewLongImageActivity.this.filePath = filePath;
                showWebImage(filePath);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int currentPercent) {
                progressBar.setProgress(currentPercent);
            }
        });
        imageDownloader.download(imageUrl, picturePath, false);
    }

    /**
     * Copies the current file into the media store; insertImage yields a content URI string, and a
     * null or empty result or any exception counts as failure and clears imageUri. On success the
     * scanner connects and scanClient performs the scan once connected. The toast reports either
     * outcome.
     */
    private void saveImage() {
        if (TextUtils.isEmpty(filePath) || !FileUtils.isNonEmptyFile(filePath)) {
            return;
        }

        try {
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    filePath, null, null);
            if (TextUtils.isEmpty(path)) {
                imageUri = null;
            } else {
                imageUri = Uri.parse(path);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imageUri = null;
        }
        String message;
        if (imageUri == null) {
            message = getString(R.string.savefaild);
        } else {
            message = getString(R.string.savesuccess);
            // Created on the first successful save and reused for later ones.
            if (mediaScanner == null) {
                mediaScanner = new MediaScannerConnection(context, scanClient);
            }
            mediaScanner.connect();
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void showWebImage(String filePath) {
        WebView webView = findViewById(R.id.img_web);
        webView.setVisibility(View.VISIBLE);

        // Zero is fully transparent, so the activity's own background shows around the image.
        webView.setBackgroundColor(0);
        webView.setOnLongClickListener(longClickListener);

        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width at first, and
        // built-in zoom with hidden controls leaves pinch zoom as the zoom gesture.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Local file access stays on so the img tag can read the image, while file-scheme pages
        // are denied universal and cross-file access.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);

        String realFileUrl = "file://" + filePath;
        StringBuffer html = new StringBuffer();
        html.append("<html>");
        html.append("<body>");
        html.append("<div align=\"center\"  margin=\"0px\">");
        html.append("<img src=\"");
        // The path is HTML-escaped so characters such as quotes or ampersands cannot break out of
        // the src attribute.
        html.append(TextUtils.htmlEncode(realFileUrl));
        html.append("\" ");
        // An image no wider than tall is stretched to the page width so its length scrolls
        // vertically; a wider one is fitted to the height instead. Without size extras both values
        // are 0, which takes the width=100% branch.
        if (imageWidth <= imageHeight) {
            html.append(" width=100% ");
        } else {
            html.append(" height=100% ");
        }
        html.append(" margin=\"0px\" />");
        html.append("</div>");
        html.append("</body>");
        html.append("</html>");
        webView.loadDataWithBaseURL("file:///", html.toString(), "text/html", "utf-8", null);
    }

    /**
     * Returning true marks the long press as handled, so the WebView's own long-press handling
     * does not also run.
     */
    private final View.OnLongClickListener longClickListener = v -> {
        showPopupMenu();
        return true;
    };

    /**
     * Builds the save menu on the first call and only refreshes its items afterwards; the single
     * item has index 0. Without storage permission a dialog explains the need first; confirming
     * requests permission, and when requestCameraAndStorage returns true the save runs at once,
     * otherwise it waits for onRequestPermissionsResult.
     */
    private void showPopupMenu() {
        if (exiting) {
            return;
        }

        String[] items = new String[] {context.getString(R.string.saveimage)};
        if (selectPopupView == null) {
            selectPopupView = new PopupSelectSingleView(context, 0);
            selectPopupView.setItemsWithoutChecked(items, -1);
            selectPopupView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                @Override
                public void onOutsideTouch() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onItemSelected(int index) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    if (index == 0) {
                        if (PermissionUtils.hasStoragePermission(PreviewLongImageActivity.this)) {
                            saveImage();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PreviewLongImageActivity.this);
                            builder.setMessage(R.string.sdcard_write_permission_1);
                            builder.setTitle(R.string.sdcard_write_permission);
                            builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (PermissionUtils.requestCameraAndStorage(PreviewLongImageActivity.this, PreviewLongImageActivity.permissionRequestCode)) {
                                        saveImage();
                                    }
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            });
        } else {
            selectPopupView.setItems(items, -1);
        }

        if (popupWindow == null) {
            // Full-screen, focusable window whose translucent background dims the page; outside
            // touches are enabled so the popup view can report them.
            popupWindow = new PopupWindow(selectPopupView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white_a30)));
        }
        // The popup is centred over the view with id text_size_view, which must exist in this
        // activity's layout.
        RelativeLayout mainLayout = findViewById(R.id.text_size_view);
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            // Runs after connect() in saveImage; the content URI is turned back into a file path
            // for the scan, with the type given as JPEG.
            if (imageUri != null) {
                final String path = FileUtils.getPathFromUri(context, imageUri);
                mediaScanner.scanFile(path, "image/jpeg");
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after each scan, so the next save has to connect again, which saveImage
            // does.
            mediaScanner.disconnect();
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup window from outliving its activity, and a scanner still
        // connected mid-scan is released.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (mediaScanner != null && mediaScanner.isConnected()) {
            mediaScanner.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted, and only this screen's request code leads to a save.
        if (PermissionUtils.allGranted(grantResults)) {
            if (requestCode == permissionRequestCode) {
                saveImage();
            }
        }
    }
}

/*
 * Shows one image from a local file path or a URL passed as intent extras, with a long-press menu
 * to save it to the media store or open text decoded from it as a QR code. loadImage takes the
 * first source that exists: the given file, then a cached copy named from the URL, then a download
 * into that cached path with a progress bar. showImage sends very tall images to a WebView and
 * others to a PhotoView as a down-scaled bitmap. The first long press also starts a background QR
 * decode of the cached file, and decoded text adds a second menu entry.
 */
package com.sollelia.activitys.viewimage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;
import util.QrCodeDecoder;

import com.github.chrisbanes.photoview.PhotoView;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.view.popup.PopupSelectSingleView;

import download.ImageDownloader;

public class PreviewImageActivity extends baseActivity {
    /**
     * Path of the image file being shown; loadImage and the download callback set it, and
     * saveImage copies from it, so saving only works once a file is known.
     */
    private String filePath;
    private String imageUrl;
    /**
     * Intent extras, 0 when absent; showImage compares them with the screen width to pick the
     * viewer.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Text decoded from the cached image as a QR code; when non-empty the menu gets a second entry
     * that opens it with ACTION_VIEW.
     */
    private String originalUrl;
    private RoundProgressBar progressBar;
    private RelativeLayout loadingLayout;
    final int displayMode=1;
    @Override
    public void onBackPressed() {
        // Set before the back handling so a long press arriving while the screen closes does not
        // open the menu.
        exiting=true;
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_to_rightout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(6);
        setContentView(R.layout.previewimage_activity);

        loadingLayout=findViewById(R.id.loadinglayout);
        progressBar=findViewById(R.id.progressbar);
        filePath=getIntent().getStringExtra("filepath");
        imageUrl=getIntent().getStringExtra("imageurl");
        imageWidth=getIntent().getIntExtra("imagewidth",0);
        imageHeight=getIntent().getIntExtra("imageheight",0);
        // With neither a path nor a URL there is nothing to load, so loadImage is never scheduled.
        if(TextUtils.isEmpty(filePath) && TextUtils.isEmpty(imageUrl)) return;

        // Posting defers loadImage to a later pass of the UI thread's message queue, after
        // onCreate has returned.
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });
    }
    @Override
    protected  void onDestroy(){
        // Dismissing the popup keeps its window from outliving the activity; the scanner is
        // disconnected only while connected.
        if(this.menuPopup!=null){
            this.menuPopup.dismiss();
        }
        if(this.mediaScanner!=null && this.mediaScanner.isConnected()){
            this.mediaScanner.disconnect();
        }
        super.onDestroy();
    }
    private  void loadImage(){
        // Hidden first so local or cached images show without the progress overlay; it is shown
        // again only when a download is needed.
        loadingLayout.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(filePath)){
            if(FileUtils.isNonEmptyFile(filePath)) {
                showImage(filePath);
                return;
            }
            // A missing local file falls back to the URL; without one there is nothing more to
            // try.
            if(TextUtils.isEmpty(imageUrl)) return;
        }

        // Cache location derived from the URL's file name; the downloader writes here and
        // DownloadImageTask later reads the same path.
        String tmpFilePath=FileUtils.getFilePath(context,9,FileUtils.getFileName(imageUrl,true));
        if(FileUtils.isNonEmptyFile(tmpFilePath)){
            filePath=tmpFilePath;
            showImage(tmpFilePath);
            return;
        }
        //need download image
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        ImageDownloader imageDownloader=new ImageDownloader();
        imageDownloader.setDownloadListener(new ImageDownloader.DownloadListener(){

            @Override
            public void onStart(int fileSize) {

            }

            @Override
            public void onProgress(int progress) {
                PreviewImageActivity.this.progressBar.setProgress(progress);
            }

            // On failure the overlay is hidden and no image is shown.
            @Override
            public void onFailure(int retryCount) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String filePath) {
                // Stored so saveImage copies the downloaded file.
                PreviewImageActivity.this.filePath=filePath;
                showImage(filePath);
                loadingLayout.setVisibility(View.GONE);
            }
        });
        imageDownloader.download(imageUrl,tmpFilePath,false);
    }
    private boolean exiting=false;

    /**
     * Shared by both viewers, so the menu opens whichever one showImage picked.
     */
    private  View.OnLongClickListener longClickListener=new View.OnLongClickListener(){
        @Override
        public boolean onLongClick(View v) {
            showMenu();
            return true;
        }
    };
    private void showPhotoView(){
        findViewById(R.id.webview).setVisibility(View.GONE);
        PhotoView photoView=(PhotoView)findViewById(R.id.photoview);
        photoView.setVisibility(View.VISIBLE);
        photoView.setOnLongClickListener(longClickListener);
    }
    private void showWebView(){
        findViewById(R.id.photoview).setVisibility(View.GONE);
        WebView webView=findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        // Background color 0 is fully transparent.
        webView.setBackgroundColor(0);
        webView.setOnLongClickListener(longClickListener);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
    }
    private void showImage(String imagePath){
        // Tall-image test: the height must exceed both twice the screen width and twice the image
        // width; e.g. screen 1080 and image 1000x2500 give 2160 < 2500 and 2500 > 2000, so the
        // WebView is used, while 1300x2500 goes to the PhotoView.
        if(screenWidth*2<imageHeight && imageHeight>imageWidth*2){
            //show big image
            showWebView();
            String imageURI = "file://" + imagePath;
            StringBuilder str = new StringBuilder();
            str.append("<HTML><Div align=\"center\"  margin=\"0px\">");
            str.append("<IMG src=\"" + imageURI + "\" ");
            if (imageWidth <= imageHeight) {
                str.append(" width=100% ");
            } else {
                str.append(" height=100% ");
            }
            str.append(" margin=\"0px\" /></Div>");
            WebView webView2= (WebView) findViewById(R.id.webview);
            webView2.loadDataWithBaseURL(imageURI, str.toString(), "text/html", "utf-8", null);
        }else {
            showPhotoView();
            // Decodes a copy scaled down to the screen size; a null result leaves the PhotoView
            // without a new bitmap.
            Bitmap bitmap=ImageUtils.loadScaledDown(imagePath,screenWidth,screenHeight,true);
            if(bitmap!=null){
                ((PhotoView)findViewById(R.id.photoview)).setImageBitmap(bitmap);
            }
        }
    }
    PopupSelectSingleView menuView;
    PopupWindow menuPopup;

    /**
     * Makes the QR decode task run once per activity, on the first long press.
     */
    boolean saveStarted;
    private void showMenu() {
        if(exiting) return;
        if(!saveStarted) {
            saveStarted = true;
            new DownloadImageTask().execute();
        }
        String[] menuItems;
        // The entries depend on originalUrl, which the decode task may fill in after the menu has
        // already been shown once.
        if(TextUtils.isEmpty(originalUrl)){
            menuItems=new String[1];
            menuItems[0]=context.getString(R.string.image_preview_save);
        }else{
            menuItems=new String[2];
            menuItems[0]=context.getString(R.string.image_preview_save);
            menuItems[1]=context.getString(R.string.image_preview_attachment_image_decoded);
        }
        // The menu view and its listener are built once; later calls only replace its items, e.g.
        // going from one entry to two after a successful decode.
        if(this.menuView==null) {
            this.menuView = new PopupSelectSingleView(this.context, 0);
            this.menuView.setItemsWithoutChecked(menuItems, -1);
            this.menuView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                @Override
                public void onOutsideTouch() {
                    if (menuPopup != null) {
                        menuPopup.dismiss();
                    }
                }

                @Override
                public void onItemSelected(int selectIndex) {
                    if (menuPopup != null) {
                        menuPopup.dismiss();
                    }
                    // Entry 0 saves: with storage permission it saves at once, otherwise a dialog
                    // explains why before asking.
                    if (selectIndex == 0) {
                        if (PermissionUtils.hasStoragePermission( PreviewImageActivity.this)) {
                            saveImage();
                        }else{
                            AlertDialog.Builder builder=new AlertDialog.Builder( PreviewImageActivity.this);
                            builder.setMessage(R.string.permission_storage_request_why);
                            builder.setTitle(R.string.permission_storage_request_title);
                            builder.setPositiveButton(getResources().getString(R.string.nextgen_dialog_positive_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Request code 1 is the one onRequestPermissionsResult
                                            // checks before saving; a true return lets the save go
                                            // ahead right away.
                                            if(PermissionUtils.requestCameraAndStorage( PreviewImageActivity.this, 1)) {
                                                saveImage();
                                            }
                                        }
                                    });
                            builder.setNegativeButton(getResources().getString(R.string.nextgen_dialog_negative_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    } else if (selectIndex == 1) {
                        //open browser
                        Intent action = new Intent();
                        action.setAction(Intent.ACTION_VIEW);
                        action.setData(Uri.parse(originalUrl));
                        // A missing handler for the decoded text is caught, so the tap does
                        // nothing instead of crashing.
                        try {
                            context.startActivity(action);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }else{
            this.menuView.setItems(menuItems, -1);
        }

        // The popup is created once, covering the window with the popup background color; later
        // calls reshow the same window centered on the root view.
        if(menuPopup==null) {
            this.menuPopup = new PopupWindow(this.menuView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            this.menuPopup.setFocusable(true);
            this.menuPopup.setOutsideTouchable(true);
            Drawable drawable=new ColorDrawable(ContextCompat.getColor(context,R.color.popup_background_color));
            this.menuPopup.setBackgroundDrawable(drawable);
        }
        RelativeLayout rootView=findViewById(R.id.rootview);
        this.menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void saveImage(){
        // Nothing happens, not even a toast, until a non-empty file exists at filePath.
        if( !TextUtils.isEmpty(filePath) && FileUtils.isNonEmptyFile(filePath)){
            try {
                // insertImage copies the file into the media store and returns its content URI as
                // a string; null, an empty string or a thrown exception all count as failure.
                String urlString= MediaStore.Images.Media.insertImage(this.context.getContentResolver(),
                        filePath,null,null);
                if(TextUtils.isEmpty(urlString)) {
                    savedUri=null;
                }else{
                    savedUri=Uri.parse(urlString);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                savedUri= null;
            }
            String toastMessage;
            if(savedUri==null){
                toastMessage=getString(R.string.toast_image_save_failed);
            }else{
                toastMessage=getString(R.string.toast_image_save_success);
                // A successful insert starts a scan; the scanner is created once and reconnected
                // on each save.
                if(this.mediaScanner==null) {
                    this.mediaScanner=new MediaScannerConnection(this.context, this.scanClient);
                }
                this.mediaScanner.connect();
            }
            Toast.makeText(this.context,toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
    private MediaScannerConnection mediaScanner;
    private Uri savedUri;
    /**
     * Once connected, the saved URI is turned back into a file path and scanned as JPEG; the
     * connection is closed when that scan completes.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient=new MediaScannerConnection.MediaScannerConnectionClient(){
        @Override
        public void onMediaScannerConnected() {
            if(savedUri!=null){
                String path=FileUtils.getPathFromUri(PreviewImageActivity.this.context, savedUri);
                mediaScanner.scanFile(path,"image/jpeg");
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            // Code 1 matches the request made from the menu; every grant result must be granted.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (PermissionUtils.allGranted(grantResults)) {
                    saveImage();
                }
            }
        }
    }

    /**
     * Reads the cached copy of imageUrl off the UI thread and decodes it as a QR code; the result
     * reaches onDownloaded on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, String> {
        protected String downloadImage(Void... voids) {
            String fileName = FileUtils.getFileName(imageUrl,true);
            String serializeFilePath = FileUtils.getFilePath(context,
                    9, fileName);
            // The cached file may not exist, e.g. when the image came from filePath or its
            // download is still running; then null is returned.
            if(FileUtils.isNonEmptyFile(serializeFilePath)){
                return QrCodeDecoder.decodeQrCodeFile(serializeFilePath);
            }
            return null;
        }

        protected void onDownloaded(String qrCodeContent) {
            super.onPostExecute(qrCodeContent);
            // Only non-empty text reopens the menu, now with the second entry; a failed decode
            // leaves the one-entry menu as it is.
            if(!TextUtils.isEmpty(qrCodeContent)) {
                originalUrl=qrCodeContent;
                showMenu();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return downloadImage(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            onDownloaded(s);
        }
    }
}

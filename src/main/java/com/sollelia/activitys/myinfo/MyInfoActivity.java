/*
 * Shows the user's profile screen: an avatar image plus cells that open other editing screens.
 * Tapping the avatar checks an app-wide upload-failed flag, then the camera and storage
 * permissions, then opens a single-image picker that crops to a 200x200 square. The cropped file
 * is Base64-encoded and uploaded on a background thread, which maps the request's result code to a
 * message code and posts it to a Handler bound to this activity. handleMessage then runs on the
 * main thread, hides the progress bar, and either shows the new avatar or shows a toast. The local
 * avatar file name is kept in app.getMeasurement().getCategory(); onCreate and the success path
 * both read it to find the file.
 */
package com.sollelia.activitys.myinfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;

import engine.ImageLoaderEngine;
import app.user.HeadPhotoUpdateRequest;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import java.util.List;

public class MyInfoActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

    /**
     * Values for message.what, set by the upload thread and matched in handleMessage. They are
     * final ints with constant initializers, so they can serve as switch case labels.
     */
    final int saveSuccessCode = 2;
    final int saveFailedCode = 3;
    final int networkErrorCode = 4;
    final int serverMessageCode = 5;
    final int pickerErrorCode = 6;
    final int uploadErrorCode = 7;

    final int serverMessageCodeAlt = 5;
    /**
     * Passed when permissions are requested, and matched again in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 1;
    ImageView avatarView;
    Handler handler;
    boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfoactivity_layout);
        toolbar.setTitle(R.string.title_activity_myinfo);
        avatarView = findViewById(R.id.avatarImageView);
        findViewById(R.id.avatarTextView).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        findViewById(R.id.baseInfoCell).setOnClickListener(this);
        findViewById(R.id.smokeInfoCell).setOnClickListener(this);
        findViewById(R.id.viewUserCell).setOnClickListener(this);
        findViewById(R.id.addressCell).setOnClickListener(this);
        // The Handler is created here on the main thread, so messages sent from the upload thread
        // are handled on the UI thread. It must exist before any avatar upload starts.
        handler = new Handler(this);
        // The category value holds the avatar file name. If no name is stored, a placeholder is
        // shown; if a name is stored but the path lookup returns empty, the view keeps its layout
        // default.
        if (!TextUtils.isEmpty(app.getMeasurement().getCategory())) {
            String path = FileUtils.getNonEmptyFilePath(context, 0, app.getMeasurement().getCategory());
            if (!TextUtils.isEmpty(path)) {
                avatarView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }else {
            avatarView.setImageResource(R.drawable.whatamiperson);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // Every grant result must be granted. An empty array, as from an interrupted
                // request, counts as denied.
                if (PermissionUtils.allGranted(grantResults)) {
                    openImagePicker();
                } else {
                    Toast toast = Toast.makeText(this, R.string.required_permission2, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the gallery for images only, one selection, with the camera allowed and GIFs excluded.
     * Cropping is forced to a 1:1 ratio with 200x200 output. The choice comes back through the
     * callback, not through onActivityResult.
     */
    private void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageLoaderEngine.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isWeChatStyle(true)
                .isEnableCrop(true)
                .cropImageWideHigh(200, 200)
                .showCropGrid(false)
                .isGif(false)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        // An empty result does nothing. Otherwise only the first item is used, and
                        // its cut path is sent to uploadAvatar.
                        if (result.size() > 0) {
                            LocalMedia localMedia = (LocalMedia) result.get(0);
                            uploadAvatar(localMedia.getCutPath());
                        }
                    }

                    // Cancelling the picker leaves the avatar and all state unchanged.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void uploadAvatar(final String avatarPath) {
        // The file is scaled to 200x200 and Base64-encoded. If the result is empty, no request is
        // sent, no progress is shown, and no message ever reaches handleMessage.
        final String base64 = ImageUtils.fileToBase64(avatarPath, 200, 200);
        if (!TextUtils.isEmpty(base64)) {
            // handleMessage calls hideProgressBar for every message code, so each upload that
            // starts here ends with the progress bar hidden.
            updateProgressBarMargin();
            uploading = true;
            new Thread() {
                @Override
                public void run() {
                    HeadPhotoUpdateRequest headPhotoUpdateRequest = new HeadPhotoUpdateRequest();
                    // The result code picks the message: 0 success, 2 network error, 3 server
                    // message, 4 picker error, 5 upload error, and any other value save failed.
                    // For example, r = 3 becomes serverMessageCode, and handleMessage shows the
                    // text in message.obj.
                    int r = headPhotoUpdateRequest.updateHeadPhoto(base64, false);
                    Message message = Message.obtain();
                    // The error message is attached for every outcome, but only the
                    // serverMessageCode case reads it.
                    message.obj = headPhotoUpdateRequest.getErrorMessage();
                    if (r == 0) {
                        //保存图片文件
                        if (!TextUtils.isEmpty(app.getMeasurement().getCategory())) {//删除原来的文件
                            String sharedOldPath = FileUtils.getFilePath(context, 0, app.getMeasurement().getCategory());
                            FileUtils.deletePath(sharedOldPath);
                        }
                        // A new file name is built from the current time in milliseconds, so the
                        // new path never equals the deleted one. The name is stored before the
                        // message is sent, so handleMessage decodes the new file.
                        String fileName = String.valueOf(System.currentTimeMillis());
                        FileUtils.copyFileByPath(avatarPath, FileUtils.getFilePath(context, 0, fileName));
                        app.getMeasurement().setCategory(fileName);

                        message.what = saveSuccessCode;
                    } else if (r == 2) {
                        message.what = networkErrorCode;
                    } else if (r == 3) {
                        message.what = serverMessageCode;
                    } else if (r == 4) {
                        message.what = pickerErrorCode;
                    } else if (r == 5) {
                        message.what = uploadErrorCode;
                    } else {
                        message.what = saveFailedCode;
                    }
                    // Hands the result to the main-thread Handler; all UI work happens there.
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.avatarTextView) || (view.getId() == R.id.avatarImageView)) {
            // Once a network failure has set the app-wide flag in handleMessage, avatar taps only
            // show the failure toast. This class never clears the flag.
            if (app.isUploadFailed()) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.upload_file_failed, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            if (PermissionUtils.hasCameraAndStorage(this)) {
                openImagePicker();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_request_message);
                builder.setTitle(R.string.permission_request_title);
                // The OK button requests the permissions. If the call returns true, the picker
                // opens at once; otherwise the picker opens later from onRequestPermissionsResult,
                // with permissionRequestCode.
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    if (PermissionUtils.requestCameraAndStorage(MyInfoActivity.this, permissionRequestCode)) {
                        openImagePicker();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (view.getId() == R.id.baseInfoCell) {
            Intent intent = new Intent();
            intent.setClass(this, UpdateBaseInfoActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.smokeInfoCell) {
            Intent intent = new Intent();
            intent.setClass(this, UpdateSmokeInfoActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.viewUserCell) {
            Intent intent = new Intent();
            intent.setClass(this, UpdateViewUserActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.addressCell) {
            Intent intent = new Intent();
            intent.putExtra("opentype", 0);
            intent.setClass(this, MyAddressActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs for every message, including codes that match no case.
        hideProgressBar();
        Toast toast;
        switch (message.what) {
            case saveSuccessCode:
                String path = FileUtils.getNonEmptyFilePath(context, 0, app.getMeasurement().getCategory());
                avatarView.setImageBitmap(BitmapFactory.decodeFile(path));
                break;
            // Network and upload errors show the same toast. Only a network error sets the
            // app-wide flag that blocks later avatar taps in onClick.
            case networkErrorCode:
            case uploadErrorCode:
                toast = Toast.makeText(getApplicationContext(), R.string.upload_file_failed, Toast.LENGTH_SHORT);
                toast.show();
                if (message.what == networkErrorCode) {
                    app.setUploadFailed(true);
                }
                break;
            case serverMessageCode:
                String serverMessage = String.valueOf(message.obj);
                // The server's text is shown when it is non-empty; otherwise the generic
                // save-failed string is shown.
                if (!TextUtils.isEmpty(serverMessage)) {
                    toast = Toast.makeText(getApplicationContext(), serverMessage, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case pickerErrorCode:
                toast = Toast.makeText(getApplicationContext(), R.string.pickavatar_failed, Toast.LENGTH_SHORT);
                toast.show();
                break;
            case saveFailedCode:
                toast = Toast.makeText(getApplicationContext(), R.string.itemselect_loadfailed, Toast.LENGTH_SHORT);
                toast.show();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well. The plain Handler
        // built in onCreate does not override it, so nothing more happens.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close this screen when the screen started with request code 5 reports success
        if ((resultCode == RESULT_OK) && (requestCode == 5)) {
            finish();
        }
    }
}

/*
 * Lets the user change a nickname (getZone) and an avatar image. Tapping the avatar opens
 * PictureSelector for one square 1080x1080 cropped image, which is copied into a fresh file from
 * createAvatarFile and previewed. On save, the nickname is masked, and the screen closes early
 * when nothing changed. Otherwise the new avatar is Base64-encoded and both values are sent on a
 * background thread that posts a result code to the Handler. On success, handleMessage replaces
 * the stored avatar file under a new timestamp key and updates the record.
 */
package com.sollelia.activitys.myinfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import java.util.List;

import engine.ImageLoaderEngine;
import app.user.BackgroundUpdateRequest;

public class UpdateViewUserActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {
    /**
     * newAvatarPath is set by the picker callback and read on save and on success. avatarChanged
     * turns true only after a pick. avatarData is the Base64 image, or "" when the avatar is
     * unchanged.
     */
    String newAvatarPath;
    Handler handler;
    EditText nicknameInput; ImageView avatarView;
    String newNickname; boolean avatarChanged = false;
    String avatarData;
    /**
     * MSG_FAILURE and MSG_SERVER_ERROR both equal 2. handleMessage has no branch for 2, so that
     * code reaches its final else.
     */
    final int MSG_FAILURE = 2;
    final int MSG_SUCCESS = 1;
    final int MSG_SERVER_ERROR = 2;
    final int MSG_USER_LOGOUT = 3;
    final int MSG_ERROR_TEXT = 4;
    final int MSG_NETWORK_ERROR = 5;
    final int MSG_TIMEOUT = 6;
    /**
     * REQUEST_PERMISSION_GALLERY is matched in onRequestPermissionsResult, which then starts the
     * image chooser with REQUEST_ALBUM.
     */
    final int REQUEST_PERMISSION_GALLERY = 11;
    final int REQUEST_ALBUM = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateviewuser);
        handler = new Handler(this);
        toolbar.setTitle(R.string.label_navigation_update_viewuser);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        avatarView = (ImageView)findViewById(R.id.avatar_image);
        nicknameInput = (EditText)findViewById(R.id.nick_input);
        avatarView.setOnClickListener(this);
        nicknameInput.setText(app.getMeasurement().getZone());
        // The stored avatar key is resolved through getNonEmptyFilePath, and the result is used as
        // the image path to load.
        String savedFile = FileUtils.getNonEmptyFilePath(context, 0, app.getMeasurement().getUnit());
        // When the stored key resolves to no path, the image view keeps its layout default.
        if (!TextUtils.isEmpty(savedFile)) {
            Glide.with(context).load(savedFile).into(avatarView);
        }
        // 限制输入不超过5行
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text wraps past five lines, one character is removed. It is the one
                // before the cursor when the cursor is a single point at position 1 or later but
                // before the end; otherwise it is the last character. For example, "abcdef" with
                // the cursor at 3 becomes "abdef". setText fires this watcher again, so trimming
                // repeats until five lines remain, and the cursor then moves to the end.
                if (nicknameInput.getLineCount() > 5) {
                    String text = s.toString();
                    int selectionStart = nicknameInput.getSelectionStart();
                    int selectionEnd = nicknameInput.getSelectionEnd();
                    String newText;
                    if (selectionStart == selectionEnd && selectionStart < text.length() && selectionStart >= 1) { // 光标前删除一个字符
                        newText = text.substring(0, selectionStart - 1) + text.substring(selectionStart);
                    } else {
                        newText = text.substring(0, s.length() - 1);
                    }
                    nicknameInput.setText(newText);
                    nicknameInput.setSelection(nicknameInput.getText().length());
                }
            }
        });
    }
    /**
     * Builds a path from FileUtils.getFilePath with category 9 and a millisecond timestamp key.
     * Any non-empty file already at that path is deleted so the copy starts fresh.
     */
    private String createAvatarFile() {
        String filepath = FileUtils.getFilePath(context, 9, String.valueOf(System.currentTimeMillis()));
        if (FileUtils.isNonEmptyFile(filepath)) {
            FileUtils.deletePath(filepath);
        }
        return filepath;
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Every message re-enables save and dismisses the progress view. Only MSG_SUCCESS closes
        // the screen.
        actionButton.setEnabled(true); dismissProgress();
        if (msg.what == MSG_SUCCESS) { // 修改成功
            // The old avatar file, found from the record's unit key, is deleted. The new image is
            // copied under a fresh timestamp key in category 0, and that key is stored so onCreate
            // can load it next time.
            if (avatarChanged && !TextUtils.isEmpty(newAvatarPath)) {
                String originFile = FileUtils.getNonEmptyFilePath(context, 0, app.getMeasurement().getUnit());
                if (!TextUtils.isEmpty(originFile)) { // 删除原文件
                    FileUtils.deletePath(originFile);
                }
                // 复制新头像文件
                String keyname = String.valueOf(System.currentTimeMillis());
                FileUtils.copyFileByPath(newAvatarPath, FileUtils.getFilePath(context, 0, keyname));
                app.getMeasurement().setUnit(keyname);
            }
            app.getMeasurement().setZone(newNickname);
            finish();
        } else if (msg.what == MSG_USER_LOGOUT || msg.what == MSG_TIMEOUT) { // 状态改变
            Toast.makeText(getApplicationContext(), 2131886934, Toast.LENGTH_SHORT).show();
            if (msg.what == MSG_USER_LOGOUT) {
                app.setReloginRequired(true);
            }
        } else if (msg.what == MSG_ERROR_TEXT) { // 错误文本
            String errorMsg = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(errorMsg)) {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.error_server_unavailable, Toast.LENGTH_SHORT).show();
            }
        } else if (msg.what == MSG_NETWORK_ERROR) {
            Toast.makeText(getApplicationContext(), R.string.error_net_timeout, Toast.LENGTH_SHORT).show();
        } else { // 服务器错误
            Toast.makeText(getApplicationContext(), R.string.error_server_internal, Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar_image) { // 点击头像
            // The picker allows one image, offers the camera and enforces a 1:1 crop with
            // 1080x1080 output. In onResult only the first item's cropped path is used. Cancelling
            // keeps the previous avatar state.
            PictureSelector.create(UpdateViewUserActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageLoaderEngine.getInstance())
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .isWeChatStyle(true)
                    .isEnableCrop(true)
                    .cropImageWideHigh(1080, 1080)
                    .showCropGrid(false)
                    .withAspectRatio(1080, 1080)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(List<LocalMedia> result) {
                            if (result.size() > 0) {
                                LocalMedia localMedia = result.get(0);
                                newAvatarPath = createAvatarFile();
                                FileUtils.copyFileByPath(localMedia.getCutPath(), newAvatarPath);
                                Glide.with(context).load(newAvatarPath).into(avatarView);
                                avatarChanged = true;
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (v.getId() == actionButton.getId()) { // 提交保存
            // While the relogin flag is set, saving is refused.
            if (app.isReloginRequired()) {
                Toast.makeText(getApplicationContext(), R.string.user_status_change, Toast.LENGTH_SHORT).show();
                return;
            }
            // The nickname is masked but not trimmed. An unchanged nickname with no new avatar
            // closes the screen without a request.
            newNickname = AppUtils.maskBlockedWords(context, nicknameInput.getText().toString());
            if (newNickname.equals(app.getMeasurement().getZone()) && !avatarChanged) {
                finish(); return;
            }
            avatarData = "";
            if (avatarChanged && !TextUtils.isEmpty(newAvatarPath)) {
                // The chosen file is encoded with 1080 and 1080 passed to fileToBase64.
                avatarData = ImageUtils.fileToBase64(newAvatarPath, 1080, 1080);
            }
            actionButton.setEnabled(false);
            showLoadingRes(R.string.str_loading_save);
            new Thread() {
                @Override
                public void run() {
                    BackgroundUpdateRequest request = new BackgroundUpdateRequest();
                    // The third argument is true when the avatar was not changed, alongside an
                    // empty avatarData.
                    int result = request.updateBackground(newNickname, avatarData, !avatarChanged);
                    Message message = Message.obtain();
                    message.obj = request.getErrorMessage();
                    // Result 0 means success, 2 logout, 3 error text, 4 network error and 5
                    // timeout. Any other code is posted as 2.
                    if (result == 0) {
                        message.what = MSG_SUCCESS;
                    } else if (result == 2) {
                        message.what = MSG_USER_LOGOUT;
                    } else if (result == 3) {
                        message.what = MSG_ERROR_TEXT;
                    } else if (result == 4) {
                        message.what = MSG_NETWORK_ERROR;
                    } else if (result == 5) {
                        message.what = MSG_TIMEOUT;
                    } else {
                        message.what = MSG_SERVER_ERROR;
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the gallery permission is granted, an openable image chooser opens with
        // REQUEST_ALBUM. Other request codes and denials do nothing here.
        if (requestCode == REQUEST_PERMISSION_GALLERY && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM); // 打开相册
        }
    }
}

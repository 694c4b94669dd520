/*
 * Collects a new tribe application (name, description, a square cropped avatar, a join type with
 * an optional password, and an exit type) and submits it. The join and exit types come back from
 * the two picker activities through onActivityResult and are kept in fields. The avatar picker
 * stores the cropped image as a preview and as base64. The action button requires a logged-in
 * contact and checks that every field is filled. CreateTribeTask then sends the application off
 * the main thread and reports the outcome with toasts, finishing on success.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.net.tribe.AddTribeApplicationRequest;

import engine.ImageLoaderEngine;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.view.SKTextChevronCell2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.tribe.TribeTypeLabels;

import util.AppUtils;
import util.ImageUtils;
import util.PermissionUtils;

public class TribeCreateActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    EditText nameInput;
    EditText descriptionInput;
    ImageView avatarView;
    SKTextChevronCell2 joinTypeCell;
    SKTextChevronCell2 exitTypeCell;
    /**
     * joinType and exitType use -1 for "not chosen yet", and submission is blocked until both are
     * 0 or more.
     */
    int joinType;
    /**
     * Needed only when joinType is 1, and cleared before sending for every other type.
     */
    String joinPassword;
    int exitType;
    String tribeName;
    String tribeDescription;
    /**
     * Base64 of the cropped avatar. It stays null until a picture is read successfully, which
     * blocks submission.
     */
    String avatarData;

    /**
     * These request codes tell the two picker results apart in onActivityResult.
     */
    final int joinTypeRequestCode = 4;
    final int exitTypeRequestCode = 5;

    private void pickAvatar() {
        // Opens a single-image gallery, with the camera allowed and GIFs excluded, and forces a
        // 1:1 crop output at 200x200.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageLoaderEngine.getInstance())
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isWeChatStyle(true)
                .isEnableCrop(true)
                .isGif(false)
                .cropImageWideHigh(200, 200)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        // Only the first selection is used, read from its cropped file path.
                        if (result.size() > 0) {
                            LocalMedia resultMedia = (LocalMedia)result.get(0);
                            Uri uri = Uri.fromFile(new File(resultMedia.getCutPath()));
                            if (uri != null) {
                                // Try-with-resources closes the stream. If opening or reading
                                // fails, the exception is printed and the previous avatar and
                                // avatarData stay as they were.
                                try (InputStream avatarStream = getContentResolver().openInputStream(uri)) {
                                    // 读取裁剪后的图片
                                    Bitmap avatarImage = BitmapFactory.decodeStream(avatarStream);
                                    avatarView.setImageBitmap(avatarImage);
                                    // Encoded at 200x200 to match the crop size.
                                    avatarData = ImageUtils.bitmapToBase64(avatarImage, 200, 200);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the stored choices untouched.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == joinTypeRequestCode) {
            // The join picker always sends both extras, so a switch to a non-password type also
            // replaces the password with an empty string.
            joinType = data.getIntExtra("jointype", -1);
            joinPassword = data.getStringExtra("password");
            joinTypeCell.subtitleText.setText(TribeTypeLabels.getJoinTypeName(context, joinType));
        } else if (requestCode == exitTypeRequestCode) {
            exitType = data.getIntExtra("exittype", -1);
            exitTypeCell.subtitleText.setText(TribeTypeLabels.getExitTypeName(context, exitType, true));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tribe_create);

        toolbar.setTitle(R.string.add_tribe_create_tribe_title);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        nameInput = (EditText)findViewById(R.id.tribe_name);
        descriptionInput = (EditText)findViewById(R.id.tribe_description);
        avatarView = (ImageView)findViewById(R.id.userinfo_avatar);
        joinTypeCell = (SKTextChevronCell2)findViewById(R.id.tribe_select_jointype_selection);
        exitTypeCell = (SKTextChevronCell2)findViewById(R.id.tribe_select_exittype_selection);

        TextView broadcastUser = (TextView)findViewById(R.id.tribe_broadcast_user);
        broadcastUser.setText(AppUtils.getFirstTypeLabel(context));
        broadcastUser.setOnClickListener(this);

        findViewById(R.id.tribe_select_avatar_button).setOnClickListener(this);

        joinTypeCell.setOnClickListener(this);
        exitTypeCell.setOnClickListener(this);

        // Sentinels that make validation reject a submission until both pickers have returned.
        joinType = -1;
        exitType = -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tribe_select_jointype_selection) {
            Intent intent = new Intent();
            // The current choice is passed only once one exists, so the picker opens pre-selected.
            // Otherwise it receives no extra and shows nothing checked.
            if (joinType >= 0) {
                intent.putExtra("jointype", joinType);
                intent.putExtra("password", joinPassword);
            }
            intent.setClass(this, SelectTribeJoinTypeActivity.class);
            startActivityForResult(intent, joinTypeRequestCode);
        } else if (v.getId() == R.id.tribe_select_exittype_selection) {
            Intent intent = new Intent();
            if (exitType >= 0) {
                intent.putExtra("exittype", exitType);
            }
            intent.setClass(this, SelectTribeExitTypeActivity.class);
            startActivityForResult(intent, exitTypeRequestCode);
        } else if (v.getId() == R.id.tribe_select_avatar_button) {
            final int galleryPermissionRequestCode = 1;
            // When this returns false, the picker is opened later from onRequestPermissionsResult,
            // which matches on the same code 1.
            boolean hasPermission = PermissionUtils.requestCameraAndStorage(this, galleryPermissionRequestCode);
            if (hasPermission) {
                pickAvatar();
            }
        }
        else if(v.getId() == R.id.tribe_broadcast_user) {
            Intent intent = new Intent();
            // Opens a message screen for the account from AppUtils, flagged as a stranger.
            intent.putExtra("userid", AppUtils.getTypeFirst());
            intent.putExtra("username", AppUtils.getFirstTypeLabel(context));
            intent.putExtra("usersex", 0);
            intent.putExtra("isstranger", true);
            intent.setClass(context, FriendMessageActivity.class);
            context.startActivity(intent);
        }
        else if (v.getId() == this.actionButton.getId()) {
            // Users without a contact are sent to LoginPage first. Request code 0 matches neither
            // picker code, so onActivityResult ignores its result.
            if (!AppUtils.hasAnyContact(app.getCurrentUser())) {
                Intent intent = new Intent();
                intent.setClass(this, LoginPage.class);
                startActivityForResult(intent, 0);
                return;
            }

            tribeName = nameInput.getText().toString();
            tribeDescription = descriptionInput.getText().toString();

            if (TextUtils.isEmpty(tribeName) || TextUtils.isEmpty(tribeDescription)) {
                Toast.makeText(getApplicationContext(), R.string.add_tribe_create_not_completed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(avatarData)) {
                Toast.makeText(getApplicationContext(), R.string.add_tribe_create_not_selected_avatar, Toast.LENGTH_SHORT).show();
                return;
            }

            // A password is required only for join type 1. For example, type 1 with a null or
            // empty password is rejected here.
            if (joinType < 0 || exitType < 0 || (joinType == 1 && TextUtils.isEmpty(joinPassword))) {
                Toast.makeText(getApplicationContext(), R.string.add_tribe_create_not_selected_join_options, Toast.LENGTH_SHORT).show();
                return;
            }

            // Drops a password left over from an earlier choice of type 1, so only type 1 submits
            // one.
            if (joinType != 1)
                joinPassword = "";

            // The progress shown here is dismissed in onPostExecute on every outcome.
            showLoading();

            // Blocks repeat submissions while the request runs. It is re-enabled only when the
            // request fails.
            actionButton.setEnabled(false);

            TribeCreateActivity.CreateTribeTask task = new TribeCreateActivity.CreateTribeTask();
            task.execute();
        }
    }

    private class CreateTribeTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            AddTribeApplicationRequest request = new AddTribeApplicationRequest();
            // The password is hashed with md5Hex before it is sent, and the empty password of
            // other join types is hashed as well.
            return request.addTribeApplication(tribeName, avatarData, tribeDescription, joinType, AppUtils.md5Hex(joinPassword), 0.0f, exitType);
        }

        @Override
        protected void onPostExecute(Integer error) {
            super.onPostExecute(error);
            dismissProgress();

            // 0 means success and closes the screen. 3 gets its own toast. Any other code shows a
            // generic failure. In every non-zero case the form stays open for another try.
            if (error == 0) {
                Toast.makeText(getApplicationContext(), R.string.add_tribe_create_submit_completed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                actionButton.setEnabled(true);

                if (error == 3) {
                    Toast.makeText(getApplicationContext(), R.string.add_tribe_create_submit_completed_review, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.common_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(requestCode, strings, ints);

        // Only code 1 is handled, the code the avatar button uses when it asks for permissions.
        switch (requestCode) {
            case 1:
                if (PermissionUtils.allGranted(ints)) {
                    pickAvatar();
                } else {
                    Toast.makeText(this, R.string.permisson_denied, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

/*
 * Lets a tribe member edit the tribe's name, notice and avatar, and submit the changes. onCreate
 * fills the fields from the inherited tribe and, per its rank check, shows the save button.
 * Tapping the avatar button checks camera and storage permission, then opens a single-image picker
 * that crops to a square; the picked image is shown and kept as Base64 in newAvatarBase64, and
 * onRequestPermissionsResult reopens the picker once permission is granted. Saving checks the
 * trimmed text, closes when nothing changed, and otherwise sends name, avatar and notice on a
 * background task that reports the numeric result. A second button opens a chat with a service
 * contact.
 */
package com.sollelia.activitys.tribe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import engine.ImageLoaderEngine;

import util.AppUtils;
import util.ImageUtils;
import util.PermissionUtils;

import app.net.tribe.UpdateTribeApplicationRequest;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.R;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.view.imageview.SKImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TribeUpdateTribeNameActivity extends baseTribeActivity implements View.OnClickListener {

    /**
     * Passed to PermissionUtils and matched in onRequestPermissionsResult, so only this activity's
     * camera and storage request reopens the picker.
     */
    final int REQUEST_PERMISSION_CODE =1;
    EditText tribeNameEdit;
    EditText tribeNoticeEdit;
    SKImageView avatarView;
    /**
     * Set in onClick just before the task starts and read by UpdateTribeTask on its worker thread.
     */
    String newTribeName;
    String newTribeNotice;
    /**
     * Null until an image is picked; an empty value here tells the save path that the avatar is
     * unchanged, and it is passed to the request as it stands.
     */
    String newAvatarBase64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_update_tribe_name);
        toolbar.setTitle(R.string.tribe_mine_info_edit_tribe_name_btn_text);

        this.tribeNameEdit=(EditText)findViewById(R.id.tribe_name_edit);
        this.tribeNoticeEdit=(EditText)findViewById(R.id.tribe_notice_edit);
        this.avatarView=(SKImageView)findViewById(R.id.tribe_logo_view) ;

        TextView tv=(TextView)findViewById(R.id.btnCustomerServiceAddr) ;
        // The same label is sent as the chat partner's name when this button is tapped.
        tv.setText(AppUtils.getSecondTypeLabel(context));
        tv.setOnClickListener(this);
        findViewById(R.id.btnUpdateAvatar).setOnClickListener(this);

        // With no tribe the fields stay empty and the save button keeps whatever visibility the
        // layout gives it.
        if (tribe!=null) {
            tribeNameEdit.setText(tribe.getName());
            tribeNoticeEdit.setText(tribe.getDescription());
            avatarView.loadImage(tribe.getTitle(), R.mipmap.default_chat_session_avatar);
            // only rank 2 may save changes
            if (tribe.getRank()==2) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnUpdateAvatar) {
            // When this returns false the picker is not opened here; onRequestPermissionsResult
            // opens it after every permission is granted.
            if (PermissionUtils.requestCameraAndStorage(this, REQUEST_PERMISSION_CODE)) {
                openPictureSelector();
            }
        } else if (v.getId() == R.id.btnCustomerServiceAddr) {
            // Opens a stranger chat with the service account, using the same id and label that the
            // button shows, and a fixed sex of 0.
            Intent intent=new Intent();
            intent.putExtra("userid", AppUtils.getTypeSecond());
            intent.putExtra("username", AppUtils.getSecondTypeLabel(context));
            intent.putExtra("usersex", 0);
            intent.putExtra("isstranger", true);
            intent.setClass(context, FriendMessageActivity.class);
            context.startActivity(intent);
        }
        else if (v.getId() ==actionButton.getId()) {
            newTribeName=tribeNameEdit.getText().toString().trim();
            newTribeNotice=tribeNoticeEdit.getText().toString().trim();
            // Both fields are required after trimming; for example, a notice of "   " trims to ""
            // and shows the tip without sending anything.
            if (TextUtils.isEmpty(newTribeName)|| TextUtils.isEmpty(newTribeNotice)){
                Toast.makeText(getApplicationContext(),R.string.tribe_mine_info_cannot_be_empty_tip,Toast.LENGTH_SHORT).show();
                return;
            }
            // No request is sent when the trimmed text equals the tribe's current values and no
            // new avatar was picked; this holds even when the only edit was surrounding spaces.
            if (tribe.getName().equals(newTribeName) && tribe.getDescription().equals(newTribeNotice) && TextUtils.isEmpty(newAvatarBase64) ) {
                finish();
                return;
            }
            showLoading();
            // Stops a second tap from starting another task; the button is re-enabled only on
            // failure, because success finishes the activity.
            actionButton.setEnabled(false);
            new UpdateTribeTask().execute();
        }
    }

    /**
     * Sends the edits off the main thread, then hides the loading view and either finishes or
     * shows a message chosen by the returned code.
     */
    private class UpdateTribeTask extends AsyncTask<Void, Void, Integer> {
        protected Integer doInBackground(Void... voids) {
            UpdateTribeApplicationRequest request=new UpdateTribeApplicationRequest();
            return request.updateTribeApplication(tribe.getId(),newTribeName,newAvatarBase64,newTribeNotice);
        }
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            // Code 0 closes the screen; code 3 shows the tribe-name tip, code 4 shows the
            // account-creation failure text, and every other code shows the generic update tip.
            if (result==0) {
                Toast.makeText(getApplicationContext(),R.string.tribe_mine_info_change_update_success_tip,Toast.LENGTH_SHORT).show();
                finish();
            } else {
                actionButton.setEnabled(true);
                if (result==3) {
                    Toast.makeText(getApplicationContext(), R.string.tribe_mine_info_update_tribe_name_tip, Toast.LENGTH_SHORT).show();
                } else if (result==4) {
                    Toast.makeText(getApplicationContext(), R.string.tribe_mine_create_account_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.tribe_mine_info_update_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Image gallery only, with a camera option, one item, no GIFs, and a 1:1 crop at 200x200, so
     * the result always has a cut path to read.
     */
    private void openPictureSelector() {
        PictureSelector.create(TribeUpdateTribeNameActivity.this)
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
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first selected item is used; an empty result leaves the current
                        // avatar and newAvatarBase64 untouched.
                        if (result.size()>0) {
                            LocalMedia media=result.get(0);
                            Uri imageCutUri = Uri.fromFile(new File(media.getCutPath()));
                            if (imageCutUri != null) {
                                try (InputStream in = getContentResolver().openInputStream(imageCutUri)) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                                    avatarView.setImageBitmap(bitmap);
                                    // The encoded avatar alone is enough to make a save go through
                                    // with unchanged text; if reading fails, the previous value is
                                    // kept.
                                    newAvatarBase64 = ImageUtils.bitmapToBase64(bitmap, 200, 200);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (PermissionUtils.allGranted(grantResults)) {
                openPictureSelector();
            } else {
                Toast.makeText(TribeUpdateTribeNameActivity.this,R.string.permission_camera_storage_disabled,Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Home screen that shows a countdown view, member status, a message icon, an optional promotion
 * image and shortcut buttons that open other activities. Content refreshes on resume and when the
 * fragment is unhidden, but only for plans with schema version 2. That refresh writes the current
 * seconds value into the plan's end time and passes it to the countdown view. Long-pressing the
 * countdown opens a popup that clears or replaces its background image. A picked and cropped image
 * is copied off the UI thread by CutImageTask, and its file name is stored as the sync settings
 * tag. Scrolling fades in the toolbar background.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.db.SmokePlanTimeDao;
import engine.ImageLoaderEngine;
import app.sync.DisplayFragment;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;
import util.PromotionHelper;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.main.training.view.KongyanCDView;
import com.sollelia.activitys.main.training.view.KongyanMemberView;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.activitys.rt.GroupRtActivity;
import com.sollelia.activitys.setting.SleepTimeActivity;
import com.sollelia.activitys.training.share.TrainingShareKongyanActivity;
import com.sollelia.activitys.training.smokeqty.UpdateSmokeQtyActivity;
import com.sollelia.activitys.training.timeline.TimelineListActivity;
import com.sollelia.model.SyncSettings;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.SKScrollView;
import com.sollelia.view.imageview.SKImageView;
import com.sollelia.view.popup.PopupSelectSingleView;
import com.yalantis.ucrop.R;

import java.util.List;

public class SmokingHomeFragment extends DisplayFragment implements View.OnClickListener {
    /**
     * Mode value handed to cdView.init.
     */
    final int viewModeCd = 2;
    final int requestSleepTime = 3;
    /**
     * The request codes passed to startActivityForResult are matched in onActivityResult. Only
     * requestCdRefresh triggers work there; the other two cases take no action.
     */
    final int requestUpdateSmoke = 4;
    final int requestCdRefresh = 5;

    RelativeLayout toolbarLayout;
    ImageView messageButton;
    SKScrollView scrollView;
    KongyanCDView cdView;
    KongyanMemberView memberView;
    SKImageView adImage;
    /**
     * Last scroll offset, kept so refreshContent can reapply the same toolbar alpha without a new
     * scroll event.
     */
    int scrollOffset;

    PopupWindow selectPopup;
    PopupSelectSingleView selectView;
    /**
     * Passed to PermissionUtils.requestCameraAndStorage as the permission request code.
     */
    final int requestPermission = 1;
    /**
     * Written by the gallery result callback just before CutImageTask starts, and read by that
     * task on its background thread.
     */
    private String cutImagePath;
    /**
     * Promotion chosen by refreshContent. A click on the ad image does nothing while this is null.
     */
    UploadConfig adInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kongyan_home, container, false);

        toolbarLayout = rootView.findViewById(R.id.home_toolbar);
        messageButton = rootView.findViewById(R.id.imageview_message);
        scrollView = rootView.findViewById(R.id.scrollView);
        cdView = rootView.findViewById(R.id.kongyan_countdown);
        memberView = rootView.findViewById(2131296375);

        // The countdown view receives requestCdRefresh so that the result of any activity it
        // starts comes back through onActivityResult and refreshes its counts.
        cdView.init(activity, this, viewModeCd, requestCdRefresh, screenWidth);
        rootView.findViewById(R.id.linearlayout_button_update_smoke).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_button_train_program).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_button_timeline).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_button_makeplan).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_button_changeplan).setOnClickListener(this);

        // Runs after attachment so the window inset is known. The toolbar gets the inset as top
        // padding and grows by the same amount, so its visible content keeps its height; for
        // example, a height of 150 with an inset of 60 becomes 210.
        toolbarLayout.post(new Runnable() {
            @Override
            public void run() {
                int topPadding = AppUtils.getTopInset(context, activity.getWindow());
                if (topPadding > 0) {
                    toolbarLayout.setPadding(0, topPadding, 0, 0);
                    ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
                    params.height = params.height + topPadding;
                    toolbarLayout.setLayoutParams(params);
                }
            }
        });

        messageButton.setOnClickListener(this);
        rootView.findViewById(R.id.smoketodaybutton).setOnClickListener(this);
        adImage = rootView.findViewById(R.id.adimage);
        adImage.setOnClickListener(this);

        // Without camera and storage permission, a dialog offers to request them. After the grant
        // button, the popup opens at once only when requestCameraAndStorage returns true.
        cdView.setKongyanCDListener(new KongyanCDView.KongyanCDListener() {
            @Override
            public void onLongPress() {
                if (PermissionUtils.hasCameraAndStorage(activity)) {
                    showSelectPopup();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.notification_missingpermission_photo);
                    builder.setTitle(R.string.noti_warning);
                    builder.setPositiveButton(activity.getResources().getString(R.string.common_grantpermission),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (PermissionUtils.requestCameraAndStorage(activity, requestPermission)) {
                                        showSelectPopup();
                                    }
                                }
                            });
                    builder.setNegativeButton(activity.getResources().getString(R.string.common_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        scrollView.setScrollViewListener(new SKScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(SKScrollView view, int x, int y, int oldX, int oldY) {
                updateToolbarAlpha(y);
            }
        });

        return rootView;
    }

    /**
     * The popup view and the window are built on first use and reused afterward, so the listener
     * below is registered only once.
     */
    private void showSelectPopup() {
        if (selectView == null) {
            selectView = new PopupSelectSingleView(activity, 0);

            String[] operations = new String[2];
            operations[0] = activity.getString(R.string.kongyan_tip_option_resetimage);
            operations[1] = activity.getString(R.string.kongyan_tip_option_addimage);

            selectView.setItemsWithoutChecked(operations, -1);
            selectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                @Override
                public void onOutsideTouch() {
                    if (selectPopup != null) {
                        selectPopup.dismiss();
                    }
                }

                @Override
                public void onItemSelected(int index) {
                    if (selectPopup != null) {
                        selectPopup.dismiss();
                    }

                    // Index 0 is the first option (reset). It deletes the stored image file,
                    // clears the tag and empties the avatar, and does nothing when no tag is set.
                    if (index == 0) {
                        SyncSettings syncSettings = app.getSyncSettings();
                        if (!TextUtils.isEmpty(syncSettings.getTag())) {
                            FileUtils.deletePath(FileUtils.getFilePath(activity, 0, syncSettings.getTag()));
                            syncSettings.setTag("");
                            cdView.setAvatar("");
                        }
                    } else {
                        // The crop is sized to the screen width by the countdown view's current
                        // height, so the result fills the countdown area. For example, 1080 by 600
                        // gives a 1080:600 aspect ratio.
                        int width = screenWidth;
                        int height = cdView.getHeight();

                        PictureSelector.create(activity)
                                .openGallery(PictureMimeType.ofImage())
                                .loadImageEngine(ImageLoaderEngine.getInstance())
                                .selectionMode(1)
                                .isCamera(true)
                                .isWeChatStyle(true)
                                .isEnableCrop(true)
                                .cropImageWideHigh(width, height)
                                .showCropGrid(false)
                                .withAspectRatio(width, height)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // Only the first item is used, and an empty result leaves
                                        // the image unchanged.
                                        if (result.size() > 0) {
                                            LocalMedia media = result.get(0);
                                            cutImagePath = media.getCutPath();

                                            new CutImageTask().execute();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                }
            });
        }

        // On later calls the existing window is kept and the same view is set again as its content
        // before showing.
        if (selectPopup == null) {
            selectPopup = new PopupWindow(selectView, -1, -1);
            selectPopup.setFocusable(true);
            selectPopup.setOutsideTouchable(true);
            selectPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.app_transparent)));
        } else {
            selectPopup.setContentView(selectView);
        }

        selectPopup.showAtLocation(cdView, Gravity.CENTER, 0, 0);
    }

    /**
     * The day-elapsed flag is set before the visibility check, so it is updated even while the
     * fragment is hidden. The countdown is only pushed to the view when the fragment is shown.
     */
    public void refreshCountdown() {
        // a full day (in seconds) has passed
        if (app.getPlan().getEndTime() >= 86400L) {
            app.setDayElapsed(true);
        }

        if (!isVisible() || isHidden()) {
            return;
        }

        cdView.setSmokeInterval((int)app.getPlan().getEndTime());
    }

    public void updateMessageIcon() {
        // Chooses the active icon when AppUtils.hasItems reports items in the sync settings, and
        // the plain icon otherwise.
        if (AppUtils.hasItems(app.getSyncSettings())) {
            messageButton.setImageResource(R.mipmap.icon_message_active);
        } else {
            messageButton.setImageResource(R.mipmap.icon_message);
        }
    }

    public void scrollToTop() {
        scrollView.fullScroll(33);
    }

    // Fades the toolbar background in as the content scrolls
    public void updateToolbarAlpha(int offset) {
        scrollOffset = offset;
        // The first 50 units of scroll leave the background transparent. The remainder goes
        // through AppUtils.pxToDp and is clamped to the 0 to 255 alpha range, so any negative
        // result becomes 0 and anything above 255 becomes 255.
        int alpha = offset - 50;
        alpha = AppUtils.pxToDp(activity, alpha);
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }

        // This changes the toolbar's background drawable in place, so the toolbar must have a
        // background set in the layout.
        Drawable background = toolbarLayout.getBackground();
        background.setAlpha(alpha);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestSleepTime:
                    break;
                case requestUpdateSmoke:
                    break;
                case requestCdRefresh:
                    cdView.refreshCounts();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == messageButton.getId()) {
            Intent intent = new Intent();
            intent.setClass(activity, MessageCenterActivity.class);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.smoketodaybutton) {
            Intent intent = new Intent();
            intent.setClass(activity, TrainingShareKongyanActivity.class);
            intent.putExtra("sharetext", cdView.getShareContent());

            // The last argument is the distance from the smoke button's top to the bottom of the
            // countdown view, plus 10dp. For example, height 900, button top 700 and 10dp equal to
            // 30 gives 230. The saved file path is sent to the share screen along with the share
            // text.
            String imagePath = ImageUtils.captureView(activity, cdView, 0, 0, 0,
                    cdView.getHeight() - cdView.getButtonSmokeTop() + AppUtils.dpToPx(activity, 10.0F));
            intent.putExtra("shareimagefilepath", imagePath);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.adimage) {
            if (adInfo != null) {
                // The current measurement's sequence is passed along with the chosen promotion.
                PromotionHelper.executeAction(activity, app.getMeasurement().getSequence(), adInfo, true);
            }
        } else if (view.getId() == R.id.linearlayout_button_update_smoke) {
            Intent intent = new Intent();
            intent.setClass(activity, UpdateSmokeQtyActivity.class);
            startActivityForResult(intent, requestUpdateSmoke);
        } else if (view.getId() == R.id.linearlayout_button_train_program) {
            Intent intent = new Intent();
            intent.putExtra("groupid", 6);
            intent.setClass(activity, GroupRtActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.linearlayout_button_timeline) {
            Intent intent = new Intent();
            intent.setClass(activity, TimelineListActivity.class);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.linearlayout_button_makeplan) {
            Intent intent = new Intent();
            intent.setClass(activity, LastSmokingTimeActivity.class);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.linearlayout_button_changeplan) {
            // The encrypt setting chooses the count. When it is true, all stored plan times are
            // counted with a null filter. Otherwise only those matching
            // AppUtils.formatDateTime(false, null) are counted.
            SmokePlanTimeDao planTimeDao = new SmokePlanTimeDao(activity);
            // the plan has to be checked only when no plan times are stored yet
            boolean checkPlanValid = (app.getSyncSettings().getEncrypt() ? planTimeDao.countPlanTimes(null) == 0 :
                    planTimeDao.countPlanTimes(AppUtils.formatDateTime(false, null)) == 0);

            Intent intent = new Intent();
            intent.setClass(activity, SleepTimeActivity.class);
            intent.putExtra("needCheckPlanValid", checkPlanValid);
            // The plan's distance, start time and heart-rate fields are sent under these extra
            // keys as they stand.
            intent.putExtra("plantype", app.getPlan().getDistance());
            intent.putExtra("startTimeMs", app.getPlan().getStartTime());
            intent.putExtra("startNum", app.getPlan().getHeartRate());
            intent.putExtra("periodDays", app.getPlan().getMinHeartRate());
            intent.putExtra("periodChangeNum", app.getPlan().getMaxHeartRate());
            startActivityForResult(intent, requestSleepTime);
        }
    }

    public void refreshContent() {
        // Plans with any other schema version leave the screen content untouched.
        if (app.getPlan().getSchemaVersion() != 2) {
            return;
        }

        updateToolbarAlpha(scrollOffset);

        // The value from getSecondOfDay is stored as the plan's end time before the countdown view
        // gets it. refreshCountdown later reads that same field.
        int smokeInterval = AppUtils.getSecondOfDay(0L);
        app.getPlan().setEndTime(smokeInterval);

        cdView.setData(smokeInterval, app.getSyncSettings().getTag());

        memberView.setVip(app.getMeasurement().getValid());

        updateMessageIcon();

        // A promotion is picked for slot 7, and the image is hidden when there is none or its
        // token is empty. The token is used as the image URL.
        adInfo = PromotionHelper.pickPromotion(activity, 7);
        if (adInfo == null || TextUtils.isEmpty(adInfo.getToken())) {
            adImage.setVisibility(View.GONE);
        } else {
            adImage.setVisibility(View.VISIBLE);
            adImage.setImageUrl(adInfo.getToken());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adImage.getLayoutParams();
            // The height keeps the promotion's batch-size to timeout ratio against the screen
            // width, using integer division. For example, 1080 * 1 / 3 gives 360.
            params.height = screenWidth * adInfo.getBatchSize() / adInfo.getTimeout();
            adImage.setLayoutParams(params);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity check skips the refresh if this fires before the fragment is attached.
        if (!hidden && activity != null) {
            refreshContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment waits for onHiddenChanged to refresh.
        if (!isHidden()) {
            refreshContent();
        }
    }

    /**
     * Copies the cropped image into app storage under a new name. It removes the previously tagged
     * file only after the copy returns without an exception, so a failed copy keeps the old file.
     * It returns the new name, or null on any exception.
     */
    private class CutImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... avoid) {
            try {
                // The current millisecond timestamp becomes the file name and, after success, the
                // stored tag.
                String newImageFileName = String.valueOf(System.currentTimeMillis());
                String newImagePath = FileUtils.getFilePath(activity, 0, newImageFileName);

                FileUtils.copyFileByPath(cutImagePath, newImagePath);
                if (!TextUtils.isEmpty(app.getSyncSettings().getTag())) {
                    FileUtils.deletePath(FileUtils.getFilePath(activity, 0, app.getSyncSettings().getTag()));
                }

                return newImageFileName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String imageFileName) {
            super.onPostExecute(imageFileName);

            // A null name leaves the old tag and avatar in place. The host must be a baseActivity,
            // because dismissProgress is called on both success and failure.
            if (!TextUtils.isEmpty(imageFileName)) {
                app.getSyncSettings().setTag(imageFileName);
                cdView.setAvatar(imageFileName);
            }

            ((baseActivity) activity).dismissProgress();
        }
    }
}

/*
 * Drives the training screen for Jieyan info with schema version 4. refresh() rewrites the end
 * time from ReminderScheduler and decides signedToday. When signedToday is false, it computes the
 * seconds left in the current 86400-second cycle, which tickCountdown counts down until the sign
 * button turns on. A long press on the countdown view, once camera and storage permission is
 * granted, opens a popup. The popup either clears the head image or picks and crops a photo;
 * SaveCroppedImageTask copies that photo into app storage and records its filename as the template
 * setting. onCreateView can also open the sign activity straight away.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import app.sync.DisplayFragment;
import util.AlarmScheduler;
import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;
import util.PermissionUtils;
import util.PromotionHelper;
import util.ReminderScheduler;

import engine.ImageLoaderEngine;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.main.training.view.JieyanCDView;
import com.sollelia.activitys.main.training.view.JieyanSurvivorView;
import com.sollelia.activitys.main.training.view.JieyanUContentView;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.activitys.training.share.TrainingShareJieyanActivity;
import com.sollelia.activitys.training.sign.TrainingJieyanSignActivity;
import com.sollelia.model.SyncSettings;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.SKScrollView;
import com.sollelia.view.imageview.SKImageView;
import com.sollelia.view.popup.PopupSelectSingleView;
import com.yalantis.ucrop.R;

import java.util.List;

public class JieyanTrainingFragment extends DisplayFragment
		implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private ImageView messageIcon;
	private SKScrollView scrollView;
	private JieyanCDView cdView;
	private JieyanUContentView uContentView;
	private JieyanSurvivorView survivorView;
	/**
	 * Shared by refresh, onCreateView and tickCountdown; it decides whether the countdown view's
	 * sign button is active.
	 */
	private boolean signedToday;
	/**
	 * Counted down by tickCountdown only while signedToday is false and the fragment is shown.
	 */
	private int countdownSeconds;
	/**
	 * The popup and its options view are built on first use and then reused.
	 */
	private PopupWindow photoPopup=null;
	private PopupSelectSingleView photoOptionsView =null;
	/**
	 * Set by the picker's result callback and read by SaveCroppedImageTask on its worker thread.
	 */
	private String croppedPath;
	final int mode=1;
	private SKImageView bannerImage;
	private UploadConfig banner; 
	/**
	 * Makes only the first bindData call after creation receive true.
	 */
	private boolean firstLoad=true;

	public JieyanTrainingFragment() {
		super();
	}
	public void refresh() {
		if (app.getJieyanInfo().getSchemaVersion()!=4) 
			return;
		
		updateTitleAlpha(scrollView.getScrollY());
		// The end time is overwritten before anything below reads it, so the sign check, the
		// countdown and the view all use the fresh value.
		app.getJieyanInfo().setEndTime(ReminderScheduler.secondsSince(app.getJieyanInfo().getDeviceId()));

		signedToday = ReminderScheduler.isDateOlderThan( app.getJieyanInfo().getDeviceId(), app.getJieyanInfo().getDistance());
		if (!signedToday) {
			// seconds left until the sign button is enabled
			countdownSeconds = 86400 - (int) (app.getJieyanInfo().getEndTime() % 86400L);
			ReminderScheduler.scheduleNextReminder(activity,
					app.getJieyanInfo().getEndTime(), app.getJieyanInfo().getDistance()) ;
		} else 
			AlarmScheduler.cancelAlarm(activity, 2); 
		
		
		// The first-load flag is passed and then cleared, so later refreshes bind with false.
		cdView.bindData(app.getJieyanInfo().getEndTime(),app.getJieyanInfo().getStepCount(),
				app.getJieyanInfo().getCalories(),app.getJieyanInfo().getDeviceId(),
			app.getUserInfo(),
			app.getSyncSettings().getPermissions(), 
			app.getSyncSettings().getShowProgress(), 
			app.getSyncSettings().getTemplate(),
			screenWidth, firstLoad, false);
		if (firstLoad)
			firstLoad=false;
		//need reset sign active
		cdView.setSignActive(signedToday);
		
		survivorView.refresh();
		uContentView.setVipMode(app.getUserInfo().getValid());
		updateMessageIcon();
		
		banner =PromotionHelper.pickPromotion(  activity , 7) ;
		if (banner!=null && !TextUtils.isEmpty(banner.getToken())) {
			bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageUrl(banner.getToken()); 
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
            // Same sizing as the summary screen: screen width scaled by the promotion's
            // batchSize/timeout ratio.
            layoutParams.height=(screenWidth*banner.getBatchSize())/banner.getTimeout();
            bannerImage.setLayoutParams(layoutParams); 
		} else
			bannerImage.setVisibility(View.GONE);
	}
 
	private void showPhotoPopup() {
		// init items
		if (photoOptionsView==null) {
			photoOptionsView =  new PopupSelectSingleView(activity, 0); 
			String[] items = { activity.getString(2131886838),
					activity.getString(2131886839) };
			photoOptionsView.setItemsWithoutChecked(items ,-1);  
			photoOptionsView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {  
				@Override
				public void onOutsideTouch() {
					if (photoPopup != null)
						photoPopup.dismiss();
				} 
				@Override
				public void onItemSelected(int position) {
					if (photoPopup != null)
						photoPopup.dismiss(); 
					// The first item deletes the stored template file, clears the setting and
					// blanks the head image. It does nothing when no template is set.
					if (position==0) {
						SyncSettings appSettings = app.getSyncSettings();
						if (!TextUtils.isEmpty(appSettings.getTemplate())) { 
							FileUtils.deletePath(FileUtils.getFilePath(activity,0,appSettings.getTemplate()));
							appSettings.setTemplate("");
							cdView.setHeadImage(""); 
						} 
					} else {  
						// The crop box matches the countdown view's current size, so the chosen
						// image fills that view.
						int width=screenWidth;
						int height=cdView.getHeight();
						PictureSelector.create(activity)
								.openGallery(PictureMimeType.ofImage())
								.loadImageEngine(ImageLoaderEngine.getInstance())
								.selectionMode(1)
								.isCamera(true)
								.isWeChatStyle(true) 
								.isEnableCrop(true) 
								.cropImageWideHigh(width, height)
								.showCropGrid(false)
								.withAspectRatio(width,height)
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(List<LocalMedia> result) {
										// The picker is in single-selection mode, so only the
										// first result is used.
										if (result.size() > 0) {
											LocalMedia media = result.get(0);
											croppedPath= media.getCutPath();
											new SaveCroppedImageTask().execute();
										}
									}
									@Override
									public void onCancel() { }
								});
					}
				}
			});
		}
		if (photoPopup == null) {
			photoPopup = new PopupWindow(photoOptionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			photoPopup.setFocusable(true);
			photoPopup.setOutsideTouchable(true); 
			photoPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, 2131100529)));
		} else
			photoPopup.setContentView(photoOptionsView);
		photoPopup.showAtLocation(cdView, Gravity.CENTER, 0, 0);
	}
	/**
	 * Copies the cropped image into the app's file directory under a timestamp name and deletes
	 * the previous template file. It returns the new name, or null on any exception. onPostExecute
	 * runs on the UI thread: it stores the name and updates the head image only on success, and it
	 * dismisses the activity's progress in either case.
	 */
	private class SaveCroppedImageTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... voids) {
			try {
				String filename = String.valueOf(System.currentTimeMillis());
				String imagePath=FileUtils.getFilePath(activity,0,filename);
				FileUtils.copyFileByPath(croppedPath, imagePath);
				if (!TextUtils.isEmpty(app.getSyncSettings().getTemplate())) 
					FileUtils.deletePath(FileUtils.getFilePath(activity,0,app.getSyncSettings().getTemplate()));
				return filename;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		protected void onPostExecute(String filename) {
			super.onPostExecute(filename);
			if (!TextUtils.isEmpty(filename)) {
				app.getSyncSettings().setTemplate(filename);
				cdView.setHeadImage(filename);
			}
			((baseActivity) activity).dismissProgress();
		}
	}
	/**
	 * Refreshes the countdown view each call while the fragment is visible and shown. Calls that
	 * arrive while hidden do not decrement countdownSeconds; the next refresh recomputes it from
	 * the end time instead.
	 */
	public void tickCountdown() {
		if (isVisible() && !isHidden()) {
			cdView.updateCountdown(app.getJieyanInfo().getEndTime(), app.getUserInfo().getSampleSize(),app.getUserInfo().getAverage(),app.getUserInfo().getDeviation());
		}

		// Handle countdown for the sign button
		if (isVisible() && !isHidden() && !signedToday && countdownSeconds > 0) {
			countdownSeconds--;

			// Example: at 1 the counter drops to 0, which sets signedToday and activates the sign
			// button without waiting for a refresh.
			if (countdownSeconds == 0) {
				// Countdown completed, activate the sign button
				signedToday = true;
				cdView.setSignActive(true);
			}
		}
	}
	public void updateMessageIcon() {

		if (AppUtils.hasItems( app.getSyncSettings())) {
			messageIcon.setImageResource(2131689688);
		} else {
			messageIcon.setImageResource(2131689687);
		}
	}
	public void scrollToTop()
	{
		scrollView.fullScroll(View.FOCUS_UP); 
	}
	public void updateTitleAlpha(int scrollY) {
		int alpha = AppUtils.pxToDp(activity, scrollY - 50);
		if (alpha < 0)
			alpha = 0;
		if (alpha > 255)
			alpha = 255;
		rootLayout.getBackground().setAlpha(alpha);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == messageIcon.getId()) {
			Intent intent = new Intent();
			intent.setClass(activity, MessageCenterActivity.class);
			activity.startActivity(intent); 
			return;
		}
		if (v.getId() == 2131297111) {
			// The formatted message with the elapsed-time string is used only when the end time is
			// positive and the countdown view returns a non-empty string; otherwise the plain
			// message is used.
			String shareText="";
			if (app.getJieyanInfo().getEndTime()>0L) 
			{
				String jieyanTime=cdView.getJieyanTimeString() ;
				if (TextUtils.isEmpty(jieyanTime))
					shareText=getString(2131887365);
				else
					shareText=String.format(getString(2131887364),jieyanTime);
			} else {
				shareText = getString(2131887365);
			}
			Intent intent = new Intent();
			intent.setClass(activity, TrainingShareJieyanActivity.class);
			intent.putExtra("sharetext",shareText);
			// The share screen receives a capture of the countdown view, plus its head-progress
			// and sign image paths and its day, hour and time values.
			intent.putExtra("shareimagefilepath", ImageUtils.captureView(activity, cdView,0,0,0,0));
			intent.putExtra("headprogressimagefilepath",  cdView.getHeadProgressImageFilePath());
			intent.putExtra("signimagefilepath", cdView.getSignViewImageFilePath());
			intent.putExtra("jieyandays",  cdView.getJieyanDays());
			intent.putExtra("jieyanhours",  cdView.getJieyanHours());
			intent.putExtra("jieyantime",  cdView.getJieyanTime());
			activity.startActivity(intent);
			return;
		}	
		if (v.getId() == 2131296924 && banner!=null) {
			PromotionHelper.executeAction( activity ,app.getUserInfo().getSequence(), banner, true); 
			return;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(2131493006, container, false);
		rootLayout=(RelativeLayout)view.findViewById(2131297533);
		messageIcon = (ImageView) view.findViewById(2131297099);
		scrollView = (SKScrollView) view.findViewById(R.id.scrollView);
		cdView = (JieyanCDView) view.findViewById(2131296355);  
		survivorView = (JieyanSurvivorView) view.findViewById(2131296407); 
		uContentView = (JieyanUContentView) view.findViewById(2131296417);
		cdView.setMyActivity(activity);
		survivorView.setActivity(activity);

		messageIcon.setOnClickListener(this);  
		view.findViewById(2131297111).setOnClickListener(this);
		bannerImage = (SKImageView) view.findViewById(2131296924);
		bannerImage.setOnClickListener(this);

		//need put below code after loaded 
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the summary screen, only the root grows by the inset here; the countdown
				// view keeps its height.
				int topInset = AppUtils.getTopInset(context, activity.getWindow());
				if (topInset > 0) {
					rootLayout.setPadding(0, topInset, 0, 0);
					ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
					layoutParams.height = layoutParams.height + topInset;
					rootLayout.setLayoutParams(layoutParams);
				}
			}
		});

		scrollView.setScrollViewListener(new SKScrollView.ScrollViewListener() {
			@Override
			public void onScrolled(SKScrollView scrollView, int x, int y, int oldx, int oldy) {
				updateTitleAlpha(y);
			}
		});
		cdView.setJieyanCDListener(new JieyanCDView.JieyanCDListener() {
			@Override
			public void onLongPress() {
				// With permission already granted, the popup opens directly. Otherwise a dialog
				// asks first, and its positive button requests permission with code 1, showing the
				// popup only if that call returns true.
				if (PermissionUtils.hasCameraAndStorage(activity)){
					showPhotoPopup();
					return;
				} 
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(2131886757);
				builder.setTitle(2131886758); 
				builder.setPositiveButton(activity.getResources().getString(2131886854), (dialog, which) -> {
					dialog.dismiss();
					if (PermissionUtils.requestCameraAndStorage(activity,1))
						showPhotoPopup();
				});
				builder.setNegativeButton(activity.getResources().getString(2131886845), (dialog, which) -> {
					dialog.dismiss();
				});
				builder.create().show(); 
			}
		});
		//force to goto jieyan_signform
		signedToday = ReminderScheduler.isDateOlderThan( app.getJieyanInfo().getDeviceId(), app.getJieyanInfo().getDistance());
		// The sign activity opens at creation only when signedToday is true, the user's dimension
		// code fails AppUtils.isValidCode, and the app reports the sign page as not yet shown.
		if (signedToday && !AppUtils.isValidCode(app.getUserInfo().getDimension()) && !app.isSignPageShown() )  {
			Intent intent = new Intent();
			intent.setClass(activity, TrainingJieyanSignActivity.class);  
			activity.startActivity(intent);  
		}
		return view;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// When re-shown, refresh the view
		if (!hidden && activity != null) {
			refresh();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		if (!isHidden()) {
			// refresh itself sets the header alpha from the scroll position, so no separate call
			// is needed here.
			refresh();
		}
	}

	 
	 
}

/*
 * Shows a summary screen built from the app's shared Jieyan info, user info and sync settings.
 * refresh() returns at once unless the info's schema version is 5; otherwise it binds the
 * countdown view, refreshes the survivor and content views, swaps the message icon and shows or
 * hides a promotion banner. onCreateView looks up the child views, wires clicks and scrolling, and
 * posts a task that pads the header for the window's top inset. onHiddenChanged and onResume call
 * refresh only while the fragment is shown, and scrolling sets the header background's alpha.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.sync.DisplayFragment;
import util.AppUtils;
import util.ImageUtils;
import util.PromotionHelper;

import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.main.training.view.JieyanCDView;
import com.sollelia.activitys.main.training.view.JieyanSurvivorView;
import com.sollelia.activitys.main.training.view.JieyanUContentView;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.SKScrollView;
import com.sollelia.view.imageview.SKImageView;
import com.yalantis.ucrop.R;

public class JieyanSummaryFragment extends DisplayFragment
		implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private ImageView messageIcon;
	private SKScrollView scrollView;  
	private JieyanCDView cdView;
	private JieyanSurvivorView survivorView;
	private JieyanUContentView uContentView;
	private SKImageView bannerImage;
	private UploadConfig banner;
	
	public void refresh() {
		// Any other schema version leaves every view as it was last bound, banner included.
		if (app.getJieyanInfo().getSchemaVersion()!=5) 
			return;
		 
		// Both trailing flags are passed as true on every refresh, whereas the training screen
		// passes its first-load flag and false.
		cdView.bindData(app.getJieyanInfo().getEndTime(),app.getJieyanInfo().getStepCount(),
				app.getJieyanInfo().getCalories(),app.getJieyanInfo().getDeviceId(),
			app.getUserInfo(),
			app.getSyncSettings().getPermissions(), 
			app.getSyncSettings().getShowProgress(), 
			app.getSyncSettings().getTemplate(),
			screenWidth,true, true);
		survivorView.refresh();
		uContentView.setVipMode(app.getUserInfo().getValid());
		updateMessageIcon();
		
		
		// The picked promotion is kept in a field so that onClick acts on the banner currently on
		// screen.
		banner =PromotionHelper.pickPromotion(  activity , 7) ;
		if (banner!=null && !TextUtils.isEmpty(banner.getToken())) {
			bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageUrl(banner.getToken());  
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
            // The banner keeps the promotion's batchSize:timeout ratio at full screen width;
            // multiplying before the integer division keeps precision, e.g. 1080 × 300 / 1000 =
            // 324.
            layoutParams.height=(screenWidth*banner.getBatchSize())/banner.getTimeout();
            bannerImage.setLayoutParams(layoutParams); 
		} else
			bannerImage.setVisibility(View.GONE);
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
		// The scroll offset minus 50 px is converted to dp and clamped to 0–255. At scrollY 350
		// with density 2, this gives 150; at 50 px or less, the header stays fully transparent.
		int alpha=AppUtils.pxToDp(activity,scrollY-50); 
		if (alpha<0)
			alpha=0;
		if (alpha>255)
			alpha=255;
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
			Intent intent = new Intent();
			intent.setClass(activity, ShareActivity.class);  
			intent.putExtra("content",getString(2131887344));
			intent.putExtra("photofilepath", ImageUtils.captureView(activity, cdView,0,0,0,0));
			activity.startActivity(intent); 
			return;
		}	
		
		// With no promotion picked yet, or none available, a banner click does nothing.
		if (v.getId() == 2131296924 && banner!=null) { 
			PromotionHelper.executeAction( activity ,app.getUserInfo().getSequence(), banner, true)	;
			return;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(2131493005, container, false);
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
				int topInset=AppUtils.getTopInset(context,activity.getWindow());
				if (topInset > 0) {
					rootLayout.setPadding(0, topInset, 0, 0);
					ViewGroup.LayoutParams layoutParams=rootLayout.getLayoutParams();
					layoutParams.height =layoutParams.height+topInset;
					rootLayout.setLayoutParams(layoutParams);

					layoutParams=cdView.getLayoutParams();
					layoutParams.height =layoutParams.height+topInset;
					cdView.setLayoutParams(layoutParams);
				}
			}
		});

		scrollView.setScrollViewListener(new SKScrollView.ScrollViewListener() {
			@Override
			public void onScrolled(SKScrollView scrollView, int x, int y, int oldx, int oldy) {
				updateTitleAlpha(y);
			}
		});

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
			// No scroll event fires on resume, so the header alpha is set from the current scroll
			// position before refreshing.
			updateTitleAlpha(scrollView.getScrollY());
			refresh();
		}
	}

	 
}

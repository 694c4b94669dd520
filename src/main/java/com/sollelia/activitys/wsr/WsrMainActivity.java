/*
 * Drives a record home screen with four cards: a chart, the record page (or a type picker first),
 * a study timeline and a craving timeline. onResume counts type-13 records in two time windows and
 * shows how long ago the first one before now was. A long press on the middle card raises the
 * shown counters by one, adds a record and opens a craving popup after a short delay. Submitting
 * the popup stores a craving locally and sends it to the server on a background thread, marking it
 * synced only on success. onCreate retries the latest unsynced craving.
 */
package com.sollelia.activitys.wsr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.db.CravingDao;
import app.network.requests.AddCravingRequest;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.training.chart.ChartWsrActivity;
import com.sollelia.activitys.training.timeline.TimelineListActivity;
import com.sollelia.activitys.wsr.views.CravingRecordPopupView;
import com.sollelia.model.NumericRange;

import util.AppUtils;
import util.RecordHelper;

public class WsrMainActivity extends baseActivityWithTitlebar implements View.OnClickListener{

	TextView countView,secondCountView;
	TextView timeValueView,timeUnitView;
	
	public void onClick(View v) {
		int id=v.getId();
		
		if(id==R.id.btn_card_left)
		{
			Intent intent=new Intent();
			intent.setClass(context, ChartWsrActivity.class);
			context.startActivity(intent);
		}
		else if(id==R.id.btn_card_right)//wsr
		{
		   int wsrtype= ((Declare)context.getApplicationContext()).getAppState().getOwner();
		   // Owner -1 means no type has been chosen, so the picker opens with "jumptowsr" set.
		   if(wsrtype==-1)//select type first if no type selected yet
		   {
			   Intent intent=new Intent();
			   intent.putExtra("jumptowsr", true);
			   intent.setClass(context, SelectTypeActivity.class);
			   context.startActivity(intent);
		   }
		   else
		   {
			  Intent intent=new Intent();
			  intent.setClass(context, WsrActivity.class);
			  context.startActivity(intent);
		     
		   }
		}
		else if(id==R.id.btn_card_study)
		{
			Intent intent=new Intent();
			intent.putExtra("viewType", 1);
			intent.setClass(context, TimelineListActivity.class);
			context.startActivity(intent);
		}
		else if(id==R.id.btn_card_craving)
		{
			Intent intent=new Intent();
			intent.setClass(context, CravingTimelineActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setNavigationBarColorStyle(5);
		
		// 初始化界面
		this.setContentView(R.layout.activity_wsr_home);
		this.toolbar.setTitle(R.string.title_record);
		
		countView=(TextView)findViewById(R.id.tv_count);
		secondCountView=(TextView)findViewById(R.id.tv_count_second);
		timeValueView=(TextView)findViewById(R.id.tv_time_value);
		timeUnitView=(TextView)findViewById(R.id.tv_time_text);
		Typeface typeface1=AppUtils.getBebasFont(context);
		countView.setTypeface(typeface1);
		secondCountView.setTypeface(typeface1);
		timeValueView.setTypeface(typeface1);
		
		findViewById(R.id.btn_card_left).setOnClickListener(this);
		findViewById(R.id.btn_card_study).setOnClickListener(this);
		findViewById(R.id.btn_card_craving).setOnClickListener(this);
		
		findViewById(R.id.btn_card_mid).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returns false after the counters are updated.
				refreshCounters(true);
				return false;
			}
		});
		
		//sync craving still not saved popup note
		NumericRange craving=new CravingDao(context).queryLatestUnsynced();
		if(craving!=null)
			saveCravingRecordAsync(craving);
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		//show times
		updateTimeSince();
	}
	
	private void updateTimeSince()
	{
		//当天凌晨
		long curtime=System.currentTimeMillis();//精确到毫秒
		// The window starts getEndTime()%86400 seconds before now; with an end time of 90000 that
		// is 3600 seconds, so it covers the last hour.
		long stampDay = curtime-(app.getSession().getEndTime()%86400)*1000;
		int countForDay = RecordHelper.countType13(context, stampDay,curtime);
		
		// The second window reaches back the full getEndTime() seconds.
		long stamp = curtime-app.getSession().getEndTime()*1000;
		int count = RecordHelper.countType13(context, stamp,curtime);
		
		countView.setText(String.valueOf(countForDay));
		secondCountView.setText(String.valueOf(count));
		
		long lastCount = RecordHelper.getFirstType13Time(context, curtime);
		// Elapsed seconds choose the unit: 432000 (5 days) shows "5" days, 14400 shows "4" hours,
		// and 10740 shows "179" minutes; anything above getEndTime() shows the fixed text instead.
		long seconds=(curtime-lastCount)/1000;
		if(seconds>app.getSession().getEndTime())
		{
			timeValueView.setText(R.string.half_month_ago);
			timeUnitView.setText("");
		}
		else if(seconds>3*24*3600)//3天起以天为单位
		{
			long days=seconds/86400;
			timeValueView.setText(String.valueOf(days));
			timeUnitView.setText(R.string.unit_day);
		}
		else if(seconds>3*3600)//3小时起以小时为单位
		{
			long hours=seconds/3600;
			timeValueView.setText(String.valueOf(hours));
			timeUnitView.setText(R.string.unit_hour);
		}
		else//否则以分钟为单位
		{
			long minutes=seconds/60;
			timeValueView.setText(String.valueOf(minutes));
			timeUnitView.setText(R.string.unit_minute);
		}
	}
	
	private void refreshCounters(boolean need_confirm)
	{
		// 当前计数
		int count_day=AppUtils.parseClampedInt(countView.getText().toString(), Integer.MAX_VALUE, 0, 0);
		int count_total=AppUtils.parseClampedInt(secondCountView.getText().toString(), Integer.MAX_VALUE, 0, 0);
		// 时间自动定位到现在
		countView.setText(String.valueOf(count_day+1));
		secondCountView.setText(String.valueOf(count_total+1));
		timeValueView.setText("0");
		timeUnitView.setText(R.string.unit_minute);
		
		// With confirmation the count scales from twice its size down to normal over 300 ms after
		// a 200 ms offset, and the popup waits 300 ms; without it the popup waits 100 ms.
		long delay = 300;
		if(need_confirm)
		{
			// 动画
			ScaleAnimation anim = new ScaleAnimation(
			        2.0f, 1.0f,
			        2.0f, 1.0f,
			        Animation.RELATIVE_TO_SELF, 0.5f,
			        Animation.RELATIVE_TO_SELF, 0.7f
			);
			anim.setDuration(delay);
			anim.setStartOffset(200);
			
			countView.setAnimation(anim);
		}
		else
			delay = 100;
		
		long curtime = app.getSession().getEndTime();//精确到秒
		// The returned value becomes the popup's record id, and curtime its creation time.
		long created = RecordHelper.addRecordAt(context,curtime);
		
		// 弹出popup
		final long time = created;
		final long t = curtime;
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	showCravingPopup(time,t);
		    }
		}, delay);
	}
	
	//*region of craving popup*/
	PopupWindow cravingPopup;
	CravingRecordPopupView cravingPopupView;
	
	// popup 添加一条craving记录
	private void showCravingPopup(long recordId,long timeCreated)
	{
		// The popup view and window are built once and reused; bind sets mode 2 and the new record
		// before each showing.
		if(cravingPopupView==null)
		{
			cravingPopupView=new CravingRecordPopupView(context);
			cravingPopupView.setOnPopupCravingRecordListener(new CravingRecordPopupView.OnCravingRecordListener() {
				
				@Override
				public void onRecordSubmit(int level, String note, long recordId, long timeCreated) {
					// 保存到数据库
					NumericRange craving=new NumericRange();
					// The fields carry the record id in minimum, the time in maximum, the level in
					// count and the note in label; markSynced later finds the row by minimum.
					craving.setMinimum(recordId);
					craving.setMaximum(timeCreated);
					craving.setCount(level);
					craving.setLabel(note);
					// Storing before sending leaves an unsynced row if the send fails, which
					// onCreate picks up next time.
					new CravingDao(context).insertCraving(craving);
					// 异步发送到服务器
					saveCravingRecordAsync(craving);
					
					if(cravingPopup!=null)
						cravingPopup.dismiss();
				}

				@Override
				public void onNoteSubmit(String note) {
					if(cravingPopup!=null)
					{
						// A note under 8 characters after trimming closes at once; a longer one
						// asks for confirmation before it is discarded.
						if(note.trim().length()<8)//内容短于8个字，直接关闭
						{
							cravingPopup.dismiss();
						}
						else
						{
    						//弹出框，提示未保存，是否确定返回
    				    	AlertDialog.Builder builder= new AlertDialog.Builder(context);
    						builder.setMessage(R.string.text_not_saved_cancel_recording);
    						builder.setTitle(R.string.popup_title_info);
    						builder.setPositiveButton(context.getResources().getString(R.string.text_ok),
    				                new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which)
    									{
    										dialog.dismiss();
    										cravingPopup.dismiss();
    									}});
    						
    						builder.setNegativeButton(context.getResources().getString(R.string.text_cancel),
    						 new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which){
    										dialog.dismiss();
    										}});				
    				        		builder.create().show(); 
    			    	            return;
						}
					}
				}
			});
		}
		cravingPopupView.bind(2, recordId, timeCreated);
		
		if(cravingPopup==null)
		{
			cravingPopup = new PopupWindow(cravingPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// Focusable so the full-screen popup receives key and touch input first.
			cravingPopup.setFocusable(true);
		}
		else
		{
			cravingPopup.setContentView(cravingPopupView);
		}
        // Show
		cravingPopup.showAtLocation((View) findViewById(R.id.btn_card_mid),Gravity.CENTER, 0, 0);
	}
	/*endregion of craving recording popup*/
    
	//region of save craving online
	private void saveCravingRecordAsync(final NumericRange craving){
		new Thread(){
			public void run() {
				// Runs on a plain thread with no callback to the screen; only a return code of 0
				// marks the row synced.
				int ec=new AddCravingRequest().addUserCraving(craving.getMinimum(), craving.getMaximum(), craving.getCount(), craving.getLabel());
				if(ec==0)
				{
					// mark as synced
					new CravingDao(context).markSynced(craving.getMinimum());					
				}
			}
		}.start();
	}
}

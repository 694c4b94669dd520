/*
 * Handles the actions a RtCellView reports for an rt in TribeRtListActivity: confirming a delete,
 * opening the detail screen, toggling an attitude and opening the reply editor. Each id-based
 * handler scans activity.rts in order for the PlayerProfile with that id and acts on the first
 * match only, doing nothing when none matches. The detail and reply screens are started for a
 * result with the activity's request codes, so TribeRtListActivity.onActivityResult applies their
 * outcome back to the shared list.
 */
package com.sollelia.activitys.tribe.rt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;

import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.model.PlayerProfile;

import app.callback.Listener;

import java.util.ArrayList;

import util.AppUtils;

class RtCellActionListener implements Listener
{
	final TribeRtListActivity activity;
	
	RtCellActionListener(TribeRtListActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Deleting goes through a confirmation dialog, and the positive button's DeleteConfirmListener
	 * carries rtId and topicId forward to the delete.
	 */
	@Override
	public void onRange(int rtId, int topicId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.hint_ask_for_delete_topic);
		builder.setTitle(R.string.delete_action_title);
		builder.setPositiveButton(activity.getResources().getString(R.string.delete_action_confirm),
				new DeleteConfirmListener(this, rtId, topicId));
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel_action),
				new CancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The extras "rtid", "isattituded" and "replynum" are the ones onActivityResult reads back for
	 * REQUEST_RT_DETAIL when the detail screen returns RESULT_OK.
	 */
	@Override
	public void onSelected(int rtId) {
		for(int i=0; i<activity.rts.size(); i++)
		{
			PlayerProfile rt = (PlayerProfile)activity.rts.get(i);
			if(rt.getId()==rtId)
			{
				Intent intent = new Intent();
				intent.putExtra("ismanagermode", activity.isManagerMode);
				intent.putExtra("topicid", rt.getExp());   //讨论帖Id
				intent.putExtra("rtid", rt.getId());
				intent.putExtra("userid", rt.getAge());   //用户id
				intent.putExtra("username", rt.getName());  //用户名
				intent.putExtra("usersex", rt.getScore());
				intent.putExtra("tribeusertype", rt.getBadge());
				intent.putExtra("headphotourl", rt.getBio());
				intent.putExtra("headthumbnailphotourl", rt.getWebsite());
				intent.putExtra("rtcontent", rt.getPhone());  //内容
				intent.putExtra("rtphotonum", rt.getWins());  //图片数量
				intent.putExtra("rttime", rt.getEmail());	   //发信时间
				intent.putExtra("replynum", rt.getHp());
				intent.putExtra("replytime", rt.getNickname());
				
				intent.putExtra("isattituded", rt.isVerified());
				intent.putExtra("tribeId", activity.tribe.getId());
				
				// Only the photo entries AppUtils.filterUniqueByType selects for rtId are passed,
				// and the cast requires the returned list to be an ArrayList of Parcelable items.
				intent.putParcelableArrayListExtra("rtphotolist", 
						(ArrayList<? extends Parcelable>) AppUtils.filterUniqueByType(activity.rtPhotos, rtId));
				
				intent.putExtra("currentTribe", activity.tribe);
				intent.setClass(activity, TribeRtDetailActivity.class);
				activity.startActivityForResult(intent, activity.REQUEST_RT_DETAIL);
				break;
			}
		}
	}
	
	/**
	 * Passes the like or unlike to BackgroundTasks.syncInBackground with type 10, the same value
	 * the list load gives AttitudeStore.isLiked, along with the rt's user id from getAge.
	 */
	@Override
	public void onToggle(int rtId, boolean attituded) {
		for(int i=0; i<activity.rts.size(); i++)
		{
			PlayerProfile rt = (PlayerProfile)activity.rts.get(i);
			if(rt.getId()==rtId)
			{
				BackgroundTasks.syncInBackground(activity, 
						10, rtId, rt.getAge(), attituded);
				break;
			}
		}
	}

	/**
	 * Opens NewRtActivity prefilled as a reply to this rt. On RESULT_OK, onActivityResult reads
	 * the new rt back and may raise this rt's reply count.
	 */
	@Override
	public void onProgress(int rtId) {
		for(int i=0; i<activity.rts.size(); i++)
		{
			PlayerProfile rt = (PlayerProfile)activity.rts.get(i);
			if(rt.getId()==rtId)
			{
				Intent intent = new Intent();
				intent.putExtra("replytopicid", rt.getExp());
				intent.putExtra("replyrtid", rt.getId());
				intent.putExtra("replyuserid", rt.getAge());  
				intent.putExtra("replyusername", rt.getName());
				intent.putExtra("tribeid", activity.tribe.getId());
				
				intent.setClass(activity, NewRtActivity.class);
				activity.startActivityForResult(intent, activity.REQUEST_NEW_RT);
				break;
			}
		}
	}
}

/*
 * A list cell that shows either a notice row (title, icon, optional unread badge) or a message row
 * filled from a TrainingLog. Each binding method shows its own layout and hides the other's. The
 * constructor inflates cellview_message and caches the child views that both binding methods
 * reuse. The head photo and unread badge are shared by both modes.
 */
package com.sollelia.activitys.messagecenter.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.TrainingLog;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class MessageCenterCellView extends RelativeLayout {
	
	SKHeadPhotoView headPhoto;
	ImageView unreadBadge;
	RelativeLayout noticeLayout;
	TextView noticeText;
	RelativeLayout messageLayout;
	SKUserNameTextView nicknameView;
	TextView timeText;
	TextView contentText;
	Context context;
	
	public MessageCenterCellView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cellview_message, this);
        headPhoto = (SKHeadPhotoView)findViewById(R.id.headImageView);
        // Taps on the head photo are turned off, so a tap goes to the list row.
        headPhoto.setDisabledClickListener(true);;
        unreadBadge=(ImageView)findViewById(R.id.unread_badge);
        
        noticeLayout=(RelativeLayout)findViewById(R.id.notice_layout);
        noticeText=(TextView)findViewById(R.id.notice_text_view);
        
        messageLayout=(RelativeLayout)findViewById(R.id.message_layout);
        nicknameView=(SKUserNameTextView)findViewById(R.id.nickname_view);
        timeText=(TextView)findViewById(R.id.time_text_view);
        contentText=(TextView)findViewById(R.id.content_text_view);
	}
	
	/**
	 * Switches the cell to notice mode; the badge is shown or hidden on each call, so a reused
	 * cell drops an earlier badge.
	 */
	public void showNotice(String noticeTitle,int imgRes,boolean hasUnreadIcon){
		noticeLayout.setVisibility(View.VISIBLE);
		messageLayout.setVisibility(View.GONE);
		
		noticeText.setText(noticeTitle);
		headPhoto.setImageResource(imgRes);
		
		if(hasUnreadIcon){
			unreadBadge.setVisibility(View.VISIBLE);
		}else{
			unreadBadge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Switches the cell to message mode. The badge shows when restSeconds is 0, and reps,
	 * exerciseName and weightKg are passed to the name and head-photo views as the user to
	 * display.
	 */
	public void setMessage(TrainingLog msg){
		noticeLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.VISIBLE);
		if(msg.getRestSeconds()==0){
            unreadBadge.setVisibility(View.VISIBLE);
        }
        else{
        	unreadBadge.setVisibility(View.GONE);
        }
		nicknameView.bindUser(msg.getReps(), msg.getExerciseName(), msg.getWeightKg(), true, false);
		//较长时只显示第5到第10个字符
		if(msg.getTitle().length()>10)
		{
			// A 16-character title shows its characters at indices 5 through 9; a title of 10
			// characters or fewer is shown whole.
			timeText.setText(msg.getTitle().substring(5, 10));
		}
		else {
			timeText.setText(msg.getTitle());
		}
		
		// Category text wins; otherwise a non-empty location shows a fixed string. When both are
		// empty, neither branch runs and contentText keeps whatever it held before.
		if(!TextUtils.isEmpty(msg.getCategory())){
			contentText.setText(TextTagUtils.toSpannableText(context, msg.getCategory()));
		}else if(!TextUtils.isEmpty(msg.getLocation())){
			contentText.setText(R.string.user_message_location);
		}
		headPhoto.bindUser(msg.getReps(), msg.getExerciseName(), msg.getWeightKg(),msg.getNotes());
	}
}

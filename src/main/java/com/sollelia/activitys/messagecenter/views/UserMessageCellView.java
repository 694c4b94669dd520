/*
 * Draws one Message2 row for the user message list. The sender's avatar and name come first, then
 * a summary line made of a body prefix plus a label chosen by type code and flags or likeCount.
 * Type code 0 then shows quoted text or a meme with an optional thumbnail, and other types show a
 * fixed icon. An optional category line and a half-size second image follow. setData sets the
 * visibility of every optional view on each path, so a recycled cell carries no earlier row's
 * views.
 */
package com.sollelia.activitys.messagecenter.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.IntPair;
import com.sollelia.model.Message2;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoRoundedView;
import com.sollelia.view.imageview.SKImageView;

public class UserMessageCellView extends RelativeLayout {
	Context context;
	SKHeadPhotoRoundedView avatar;
	SKUserNameTextView nameView;
	TextView summaryText;
	TextView quoteText;
	SKImageView imageView;
	SKMemeView memeView;
	TextView subText;
	SKImageView secondImageView;
	public UserMessageCellView(Context context,int maxWidth) {
		super(context);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cellview_user_message, this);;
        
        avatar=(SKHeadPhotoRoundedView)findViewById(R.id.headImageView);
        nameView=(SKUserNameTextView)findViewById(R.id.user_name_view);
        summaryText=(TextView)findViewById(R.id.summary_text_view);
        quoteText=(TextView)findViewById(R.id.content_text_view);
        imageView=(SKImageView)findViewById(R.id.image_view);
        memeView=(SKMemeView)findViewById(R.id.meme_view);
        subText=(TextView)findViewById(R.id.sub_text_view);
        secondImageView=(SKImageView)findViewById(R.id.second_image_view);
        
        // The meme width is capped at the given width minus dpToPx of 170; if dpToPx returns 510,
        // a width of 1080 leaves 570.
        memeView.setMaxWidth(maxWidth-AppUtils.dpToPx(context, 170));
	}
	
	public void setData(Message2 msg){
		// sequenceNo, senderName and viewCount identify the sender to both the avatar and the name
		// view; only the avatar also gets the image URL.
		avatar.bindUser(msg.getSequenceNo(), msg.getSenderName(), msg.getViewCount(), msg.getAvatarUrl());
		nameView.setUser(msg.getSequenceNo(), msg.getSenderName(),msg.getViewCount(), true);
		
		// The summary starts with the body's first ten characters and two spaces, then the label
		// chosen below.
		StringBuilder sb=new StringBuilder();
		if(!TextUtils.isEmpty(msg.getBody())){
			sb.append(msg.getBody().substring(0, 10));
			sb.append("  ");
		}
		// Type code 1 uses the at-account label for flags 10 and 11 and the reply label otherwise.
		// Other types go by likeCount, and codes 60 and 61 append the link in parentheses, e.g.
		// "label(name)".
		if(msg.getTypeCode()==1){
			if(msg.getFlags()==11 || msg.getFlags()==10){
				sb.append(context.getString(R.string.msg_content_ataccount));
			}else{
				sb.append(context.getString(R.string.msg_content_reply));
			}
		}else if(msg.getLikeCount()==11 || msg.getLikeCount()==10){
			sb.append(context.getString(R.string.msg_content_ataccount));
		}else if(msg.getLikeCount()==60){
			sb.append(context.getString(R.string.msg_content_survivor_comment));
			sb.append("(");
			sb.append(msg.getLink());
			sb.append(")");
		}else if(msg.getLikeCount()==61){
			sb.append(context.getString(R.string.msg_content_tribe_comment));
			sb.append("(");
			sb.append(msg.getLink());
			sb.append(")");
		}else if(msg.getLikeCount()==62){
			sb.append(context.getString(R.string.msg_content_mgroup_message));
		}else{
		
			sb.append(context.getString(R.string.msg_content_reply));
		
		}
		
		
		summaryText.setText(sb.toString());
		
		// For type code 0, a summary that is a special tag is drawn as a meme, with the title as
		// its text, in place of the quote.
		if(msg.getTypeCode()==0){
			if(TextTagUtils.isSpecialTag(msg.getSummary())){
				memeView.setVisibility(View.VISIBLE);
				quoteText.setVisibility(View.GONE);
				memeView.updateMeme(msg.getSummary(), msg.getTitle(),"",false);
			}else{
				memeView.setVisibility(View.GONE);
				if(TextUtils.isEmpty(msg.getTitle())){
					quoteText.setVisibility(View.GONE);
				}else{
					quoteText.setVisibility(View.VISIBLE);
					quoteText.setText(TextTagUtils.toSpannableText(context, msg.getTitle()));
				}
				
			}
			
			if(TextUtils.isEmpty(msg.getAuthor())){
				imageView.setVisibility(View.GONE);
			}else{
				imageView.setVisibility(View.VISIBLE);
				// The thumbnail size comes from sortWeight and status. The cast to LinearLayout
				// params holds only while the image view's parent in the layout is a LinearLayout.
				IntPair rsize=AppUtils.computeThumbnailSize(context, msg.getSortWeight(),msg.getStatus());
				imageView.setImageUrl(msg.getAuthor());
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
				params.width=rsize.getFirst();
				params.height=rsize.getSecond();
				imageView.setLayoutParams(params);
			}
		}else{
			//固定显示24dp的图标
			quoteText.setVisibility(View.GONE);
			memeView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// Every non-zero type shows the same drawable, whatever the message holds.
			imageView.setImageResource(R.drawable.ic_swap_vertical_circle_grey600_18dp);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.width=AppUtils.dpToPx(context, 24);
			params.height=AppUtils.dpToPx(context, 24);
			imageView.setLayoutParams(params);
		}
		
		if(TextUtils.isEmpty(msg.getCategory())){
			subText.setVisibility(View.GONE);
		}else{
			subText.setVisibility(View.VISIBLE);
			subText.setText(TextTagUtils.toSpannableText(context, msg.getCategory()));
		}
		
		//第二张图按缩略尺寸的一半显示
		if(!TextUtils.isEmpty(msg.getExtra()) && msg.getLevel()>0 && msg.getRank()>0){
			secondImageView.setVisibility(View.VISIBLE);
			IntPair rsize=AppUtils.computeThumbnailSize(context, msg.getLevel(),msg.getRank());
			secondImageView.setImageUrl(msg.getExtra());
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)secondImageView.getLayoutParams();
			params.width=rsize.getFirst()/2;
			params.height=rsize.getSecond()/2;
			secondImageView.setLayoutParams(params);
		}else{
			secondImageView.setVisibility(View.GONE);
		}
	}
}

/*
 * Header for a topic's reply list, showing the author, time, text, images and reply count. The
 * constructor inflates the layout and sizes the image grid. bind() fills every view from a
 * PlayerProfile and keeps the author id, name and role in fields. setReplyNum() later changes only
 * the count label.
 */
package com.sollelia.activitys.rt.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

import java.util.List;

/**
 * The topic message cell view.
 * 
 */
public class ViewRtHeadView extends LinearLayout {

	Context context;

	SKImageGridView imageGridView;

	int userId;
	String userName;
	int userRole;

	public void bind(PlayerProfile topic, List images, boolean isObjectiveTribe) {
		userId = topic.getAge();
		userName = topic.getName();
		userRole = topic.getScore();

		// bind user name
		SKUserNameTextView userNameView = (SKUserNameTextView) findViewById(R.id.user_name_text);
		TextView contentView = (TextView) findViewById(R.id.content_text);
		TextView timeView = (TextView) findViewById(R.id.time_text);
		TextView replyView = (TextView) findViewById(R.id.reply_count_text);

		userNameView.setUser(topic.getAge(), topic.getName(),
				topic.getScore(), true);

		// bind user photo
		SKHeadPhotoLabelView userPhotoImageView = (SKHeadPhotoLabelView) findViewById(R.id.user_photo_image);
		userPhotoImageView.setHeadPhotoUrl(topic.getWebsite());
		userPhotoImageView.setPlaceHolderByUserId(topic.getAge());
		userPhotoImageView.bindUserClick(topic.getAge(),
				topic.getName(), topic.getScore());
		// The same branch as in the reply cell: 102 selects the tribe parameters, any other value
		// the badge set.
		if (topic.getLevel() == 102) {
			userPhotoImageView.setTribeUserParams(topic.getGold());
		} else {
			userPhotoImageView.updateBadges(topic.getGold(),
					topic.isPremium(), topic.getPoints());
		}

		// bind the date time
		timeView.setText(topic.getEmail().substring(0, 16)
				+ "   "
				+ context.getResources().getString(2131887022)
				+ " "
				+ AppUtils.getErrorMessage(context, topic.getLevel()));

		// bind topic content
		// check if contains text
		if (TextUtils.isEmpty(topic.getPhone())) {
			contentView.setVisibility(View.GONE);
		} else {
			// Here the label flag passed to appendSourceLabel is isObjectiveTribe rather than a
			// source-tag flag.
			contentView.setVisibility(View.VISIBLE);

			// build the content
			String text = AppUtils
					.appendSourceLabel(context, topic.getPhone(),
							topic.getRank(), topic.getGold(),
							isObjectiveTribe);

			contentView.setText(TextTagUtils.toSpannableText(context,
					text));
		}

		// bind images
		if (images == null || images.size() == 0) {
			// A null image list and an empty one both hide the grid.
			imageGridView.setVisibility(View.GONE);
		} else {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setMediaList(images);
		}

		// update the reply number
		replyView.setText(String.valueOf(topic.getHp()));
	}

	/**
	 * Updates only the count label and leaves the rest of bind()'s output unchanged.
	 */
	public void setReplyNum(int replyNum) {
		TextView replyView = (TextView) findViewById(R.id.reply_count_text);
		replyView.setText(String.valueOf(replyNum));
	}

	/**
	 * Constructor.
	 */
	public ViewRtHeadView(Context context, int screenWidth) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The grid width is the screen width minus 20 dp, a smaller margin than the reply cell's
		// 65 dp.
		inflater.inflate(2131493036, this);

		// find views
		imageGridView = (SKImageGridView) findViewById(R.id.topic_image_grid_view);

		// adjust image grid view size

		imageGridView.setGridWidth(screenWidth - AppUtils.dpToPx(context, 20.0F));
		imageGridView.setShowThumbnailSizeWhenSingle(true);
		imageGridView.setShowThumbnail(true);
	}
}

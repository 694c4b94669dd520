/*
 * Builds one row of a selectable list in code: a label on the left, a small image placed just
 * right of the label, and a check image pinned to the right edge, all centred vertically. setItem
 * fills the label and sets both images' visibility in one call, while setChecked and
 * setVipLabelVisibility change a single image afterwards.
 */
package com.sollelia.view.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

public class CheckItemView extends RelativeLayout{

	private final int sideMargin;
	private final int checkSize;
	private TextView textView;
	private ImageView vipLabel;
	private ImageView checkIcon;
	private Context context;
	private boolean checked;
	
	public CheckItemView(Context context) {
		super(context);
		
		this.context = context;
		// The same 15 dp margin is used left of the label and right of the check image, so both
		// ends of the row line up.
		sideMargin = AppUtils.dpToPx(context, 15);
		checkSize = AppUtils.dpToPx(this.context, 18);
		
		textView = new TextView(this.context);
		// The id is needed because the small image is positioned RIGHT_OF this view; without an id
		// that rule has no anchor.
		textView.setId(R.id.itemLabelTextView);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = sideMargin;
		textView.setLayoutParams(lp);
		textView.setTextColor(ContextCompat.getColor(this.context,R.color.gray4));
		textView.setTextSize(17);
		addView(textView);
		
		// Fixed 26 by 13 dp box for the small image, starting 5 dp after the end of the text.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this.context, 26),AppUtils.dpToPx(this.context, 13));
		lp2.addRule(CENTER_VERTICAL);
		lp2.addRule(RIGHT_OF, textView.getId());
		lp2.leftMargin = AppUtils.dpToPx(this.context, 5);
		vipLabel = new ImageView(this.context);
		vipLabel.setLayoutParams(lp2);
		vipLabel.setImageResource(R.drawable.vip_tip);
		addView(vipLabel);
		
		checkIcon = new ImageView(this.context);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(checkSize,checkSize);
		lp3.addRule(CENTER_VERTICAL);
		// Anchored to the parent's right edge rather than to the text, so its position does not
		// depend on the label's length.
		lp3.addRule(ALIGN_PARENT_RIGHT);
		lp3.rightMargin = sideMargin;
		checkIcon.setLayoutParams(lp3);
		checkIcon.setImageResource(R.drawable.check_ok);
		addView(checkIcon);
	}
	
	/**
	 * Meant for each bind of a row, so every visible part is set; a reused row keeps nothing from
	 * the item it showed before.
	 */
	public void setItem(String label, boolean isChecked, boolean haveVipLabel){
		textView.setText(label);
		setChecked(isChecked);
		if(haveVipLabel)
			vipLabel.setVisibility(View.VISIBLE);
		else 
			vipLabel.setVisibility(View.GONE);
		
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
		
		// GONE rather than INVISIBLE takes the image out of layout; since it is aligned to the
		// parent edge, this does not move the label.
		if(checked){
			checkIcon.setVisibility(View.VISIBLE);
		}else
			checkIcon.setVisibility(View.GONE);
	}
	
	public void setVipLabelVisibility(int vipLabelVisibility){
		vipLabel.setVisibility(vipLabelVisibility);
	}
	
}

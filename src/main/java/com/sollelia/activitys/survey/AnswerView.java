/*
 * Draws one selectable answer option of a survey: bind fills the title, an optional description,
 * an optional picture and a choice control from a TransferRecord, and setSelected later flips the
 * control without a full rebind. The picture is sized from the width given to the constructor.
 */
package com.sollelia.activitys.survey;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.TransferRecord;
import com.sollelia.view.imageview.SKImageView;

public class AnswerView extends RelativeLayout {

	Context context;
	int parentWidth;
	
	public AnswerView(Context context, int parentWidth) {
		super(context);
		this.context = context;
		this.parentWidth = parentWidth;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.survey_answer_cell, this);
	}
	
	public void bind(TransferRecord source, int volume, boolean selected){
		TextView tv = (TextView)this.findViewById(R.id.textViewTitle);
		tv.setText(source.getReference());
		
		tv = (TextView)this.findViewById(R.id.textViewInfo);
		if (TextUtils.isEmpty(source.getStatus()))
			tv.setVisibility(View.GONE);
		else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(source.getStatus());
		}
		
		SKImageView iv = (SKImageView)this.findViewById(R.id.imageView);
		// The picture shows only with a channel string and a positive amount and fee, which also
		// keeps the height division below from dividing by zero.
		if (TextUtils.isEmpty(source.getChannel()) || source.getAmount()<=0 || source.getFee()<=0)
			iv.setVisibility(View.GONE);
		else{
			iv.setVisibility(View.VISIBLE);
			int w = parentWidth - AppUtils.dpToPx(context, 70);
			// The cast expects the image view to sit in a LinearLayout inside the cell layout.
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)iv.getLayoutParams();
			// Height keeps the fee:amount ratio against the width less 70dp, in integer math; e.g.
			// w 870px, fee 3, amount 4 gives 652px.
			lp.height = w*source.getFee()/source.getAmount();
			iv.setLayoutParams(lp);
			iv.loadImage(source.getChannel(), 0);
		}
		
		CheckBox cbox = (CheckBox)this.findViewById(R.id.checkBox);
		RadioButton rbox = (RadioButton)this.findViewById(R.id.radioBtn);
		if (volume==0){ //single choice uses the radio button
			cbox.setVisibility(View.GONE);
			rbox.setVisibility(View.VISIBLE);
		}
		else{
			cbox.setVisibility(View.VISIBLE);
			rbox.setVisibility(View.GONE);
		}
		// Both controls get the state, so it is right whichever one volume made visible.
		cbox.setChecked(selected);
		rbox.setChecked(selected);
	}
	
	@Override
	public void setSelected(boolean selected) {
		CheckBox cbox = (CheckBox)this.findViewById(R.id.checkBox);
		cbox.setChecked(selected);
		RadioButton rbox = (RadioButton)this.findViewById(R.id.radioBtn);
		rbox.setChecked(selected);
	}

}

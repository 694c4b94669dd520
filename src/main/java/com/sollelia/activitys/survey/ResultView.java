/*
 * Draws one row of survey results: bind shows the option's text and optional picture as AnswerView
 * does, then a bar whose width scales the option's vote count against total, a vote-count label,
 * and a bar colour picked from the row position.
 */
package com.sollelia.activitys.survey;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.TransferRecord;
import com.sollelia.view.imageview.SKImageView;

public class ResultView extends RelativeLayout {
	
	Context context;
	int parentWidth;

	public ResultView(Context context, int parentWidth) {
		super(context);
		this.context = context;
		this.parentWidth = parentWidth;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.survey_result_cell, this);
	}
	
	public void bind(TransferRecord answer, int total, int pos){
		TextView tv = (TextView)this.findViewById(R.id.textViewTitle);
		tv.setText(answer.getReference());
		
		tv = (TextView)this.findViewById(R.id.textViewInfo);
		if (TextUtils.isEmpty(answer.getStatus()))
			tv.setVisibility(View.GONE);
		else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(answer.getStatus());
		}
		
		SKImageView iv = (SKImageView)this.findViewById(R.id.imageView);
		// The picture is shown only with a channel and a positive amount and fee, which keeps the
		// height division from dividing by zero.
		if (TextUtils.isEmpty(answer.getChannel()) || answer.getAmount()<=0 || answer.getFee()<=0)
			iv.setVisibility(View.GONE);
		else{
			iv.setVisibility(View.VISIBLE);
			int w = parentWidth - AppUtils.dpToPx(context, 70);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)iv.getLayoutParams();
			lp.height = w*answer.getFee()/answer.getAmount();
			iv.setLayoutParams(lp);
			iv.loadImage(answer.getChannel(), 0);
		}
		
		View v = this.findViewById(R.id.view);
		tv = (TextView)this.findViewById(R.id.textViewNick);
		// The margin reserves room beside the bar for the count label. Any total over 999 takes
		// 135dp, and any total over 999999 takes 150dp.
		int margin = 120;
		if (total>999999)
			margin = 150;
		else if (total>999)
			margin = 135;
		// Bar width is 10dp plus the free width times retries over total; e.g. at 1px per dp,
		// width 1000, margin 120, retries 44, total 88 gives 10 + 880*44/88 = 450px, and retries
		// equal to total fill the whole free width.
		int w = AppUtils.dpToPx(context, 10) + (parentWidth - AppUtils.dpToPx(context, margin))*answer.getRetries()/total;
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)v.getLayoutParams();
		lp.width = w;
		v.setLayoutParams(lp);
		
		// The label is the vote count with thousands grouping from AppUtils, a space, and the
		// vote_text string.
		String str = AppUtils.formatThousands(answer.getRetries()) + " " + context.getString(R.string.vote_text);
		tv.setText(str);
		
		// Colours cycle every seven rows: positions 0 to 5 get fixed colours and 6 falls to blue,
		// so row 7 is green again.
		switch(pos%7){
		case 0:
			v.setBackgroundResource(R.drawable.result_marker_green_fill);
			break;
		case 1:
			v.setBackgroundResource(R.drawable.result_marker_red_fill);
			break;
		case 2:
			v.setBackgroundResource(R.drawable.result_marker_lemon_fill);
			break;
		case 3:
			v.setBackgroundResource(R.drawable.result_marker_orange_fill);
			break;
		case 4:
			v.setBackgroundResource(R.drawable.result_marker_pink_fill);
			break;
		case 5:
			v.setBackgroundResource(R.drawable.result_marker_turquoise_fill);
			break;
		default:
			v.setBackgroundResource(R.drawable.result_marker_blue_fill);
			break;
		}
	}

}

/*
 * Forms the list header for one survey question: setData shows the question's publisher text
 * followed by a single- or multiple-choice hint, and an optional picture scaled to the width given
 * to the constructor.
 */
package com.sollelia.activitys.survey;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.CatalogEntry;
import com.sollelia.view.imageview.SKImageView;

public class QuestionView extends LinearLayout {
	
	Context context;
	int parentWidth;

	public QuestionView(Context context, int parentWidth) {
		super(context);
		this.context = context;
		this.parentWidth = parentWidth;
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.survey_question_header, this);
	}
	
	public void setData(CatalogEntry question){
		int sourceId = 0;
		// Only volumes 0 and 1 set a string. Any other value leaves sourceId at 0, and the title
		// then shows the question text alone.
		switch(question.getVolume()){
		case 0: //single choice
			sourceId = R.string.survey_choice_one;
			break;
		case 1: //multiple choice
			sourceId = R.string.survey_choice_many;
			break;
		}
		
		TextView tv = (TextView)this.findViewById(R.id.textViewTitle);
		// For volume 0 this gives the publisher text, a space, then the survey_choice_one string.
		String str = sourceId != 0 ? question.getPublisher() + " " + context.getString(sourceId) : question.getPublisher();
		tv.setText(str);
		SKImageView iv = (SKImageView)this.findViewById(R.id.imageView);
		// Requiring positive pages and copies keeps the height ratio below free of division by
		// zero.
		if (TextUtils.isEmpty(question.getEdition()) || question.getPages()<=0 || question.getCopies()<=0)
			iv.setVisibility(View.GONE);
		else{
			iv.setVisibility(View.VISIBLE);
			int w = parentWidth - AppUtils.dpToPx(context, 20);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)iv.getLayoutParams();
			// Height is the width less 20dp, times copies over pages, in integer math; e.g. w
			// 1020px, copies 9, pages 16 gives 573px.
			lp.height = w*question.getCopies()/question.getPages();
			iv.setLayoutParams(lp);
			iv.loadImage(question.getEdition(), 0);
		}
	}

}

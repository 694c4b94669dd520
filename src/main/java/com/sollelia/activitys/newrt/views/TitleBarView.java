/*
 * Title bar built by inflating view_titlebar into this RelativeLayout. Every constructor runs
 * initView before anything touches the children, so the child fields are set before any text is
 * applied. The back icon, action button, progress bar and right-side container are public fields
 * that callers wire up directly. The title is set through setTitle or, in the two-argument
 * constructor only, from the htext XML attribute.
 */
package com.sollelia.activitys.newrt.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

@SuppressLint("Recycle")
public class TitleBarView extends RelativeLayout {
	public ImageView backIcon;
	public Button actionButton;
	public ProgressBar progressBar;
	public LinearLayout rightContainer;
	private TextView titleText;
	
	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_titlebar, this);
		
		backIcon = (ImageView) findViewById(R.id.back_button);
		actionButton = (Button) findViewById(R.id.action_button);
		rightContainer = (LinearLayout) findViewById(R.id.group_container);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		titleText=(TextView)findViewById(R.id.pname);
	}
	/**
	 * Sets the title text and shows or hides the notification_count view; hiding uses GONE, so the
	 * view also gives up its space.
	 */
	public void setTitle(String ss,boolean ishas){
		 titleText.setText(ss);
	
		if(ishas){
			findViewById(R.id.notification_count).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.notification_count).setVisibility(View.GONE);
		}
		 
	 }
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
		
		// Only this constructor reads htext; the three-argument constructor leaves the title text
		// unset.
		TypedArray typearr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		String textOfTitle= typearr.getString(R.styleable.CustomView_htext);
		// The string is taken out before recycle, so the TypedArray goes back to its pool before
		// the text is applied.
		typearr.recycle();
		 titleText.setText(textOfTitle);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initView(context);
	}

}

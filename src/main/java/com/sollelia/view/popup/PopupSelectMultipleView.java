/*
 * A RelativeLayout for a multi-select popup whose title setters write into a header text view
 * found by id, and which hands out its stored list of selected indexes.
 */
package com.sollelia.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PopupSelectMultipleView extends RelativeLayout {

	public interface Listener {

	}
	List arraySelectedIndex;
	
	protected PopupSelectMultipleView(Context context) {
		super(context);
	}
	
	/**
	 * Returns the list object the view holds, not a copy.
	 */
	public List<Integer> getArraySelectedIndex() {
		return arraySelectedIndex;
	}
	
	/**
	 * findViewById searches this layout's children, so a view with headerTitleTextView must
	 * already be present when either setTitle runs.
	 */
	public void setTitle(String title){
		((TextView)findViewById(R.id.headerTitleTextView)).setText(title);
	}
	
	public void setTitle(int titleResId){
		((TextView)findViewById(R.id.headerTitleTextView)).setText(titleResId);
	}
	
	public void setOnPopupSelectMultipleViewListener(Listener listener){
		
	}
	
}

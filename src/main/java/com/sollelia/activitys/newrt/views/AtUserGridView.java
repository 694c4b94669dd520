/*
 * Shows user names as a grid of single-line blue labels. Each label's text is the tag_prefix
 * string, a space and the name. setData takes a SparseArray of names: the first call attaches the
 * adapter and later calls only refresh it, so the adapter always reads the array set last.
 * onMeasure asks for as much height as all rows need, so the grid can sit inside a scrolling
 * parent and never scroll by itself.
 */
package com.sollelia.activitys.newrt.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

public class AtUserGridView extends GridView
{

	
	int rowHeight;
	int rowPadding;
	Context context;
	String prefix;
	SparseArray userNames;
	private void initView(Context context)
	{
		this.context = context;
		// AUTO_FIT with a 100dp column width and stretched columns makes the column count follow
		// the view's width, and spreads the leftover space across the columns.
		setNumColumns(GridView.AUTO_FIT);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setVerticalScrollBarEnabled(false); 
		setHorizontalScrollBarEnabled(false); 
		setColumnWidth(AppUtils.dpToPx(context, 100.0F)); 
		setVerticalFadingEdgeEnabled(false);
		// Only the pressed-and-enabled state gets a drawable, so an item is tinted just while it
		// is pressed.
		StateListDrawable gvSelectorDraw = new StateListDrawable(); 
        Drawable pressedDrawable = ContextCompat.getDrawable(context, R.color.colorThemeMiddle); 
        
        gvSelectorDraw.addState(GridView.PRESSED_ENABLED_STATE_SET, pressedDrawable);
       
        
        setSelector(gvSelectorDraw);
		prefix = context.getResources().getString(R.string.tag_prefix);
		
		rowHeight = AppUtils.dpToPx(context, 25.0F);
		rowPadding = AppUtils.dpToPx(context, 10.0F);
	}
	


	private class UserAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return userNames.size();
		}

		@Override
		public Object getItem(int position)
		{
			return userNames.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				TextView tv = new TextView(context);
				convertView = tv;
				// Row height and left padding come from initView, so every cell is 25dp high with
				// a 10dp left inset.
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight)); 
				tv.setPadding(rowPadding, 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(ContextCompat.getColor(context, R.color.colorBlue));
				tv.setTextSize(12);
				tv.setSingleLine(true);
			}
			
			((TextView)convertView).setText(prefix+" "+(String)userNames.valueAt(position));
			return convertView;
		}
		
	}

	public AtUserGridView(Context context)
	{
		super(context);
		
		initView(context);
	}

	public void setData(SparseArray<String> data)
	{
		this.userNames = data;
		// getCount reads userNames, so the adapter is attached only here, after the array has been
		// set.
		if(getAdapter()==null){
			setAdapter(new UserAdapter()); 
		}else{
			((UserAdapter)getAdapter()).notifyDataSetChanged(); 
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Measure with a very large AT_MOST height so every row is laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}


	public AtUserGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView(context);
	}
	
	
}

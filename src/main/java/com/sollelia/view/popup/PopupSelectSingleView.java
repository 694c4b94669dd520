/*
 * A single-choice popup: a list of text rows over a gray area, with the list height capped to a
 * whole number of rows that fit the display. Callers pass items through one of the setItems
 * variants, which store the arrays, resize the list and create or refresh ItemAdapter. The adapter
 * builds each row as a CheckItemView, checked when its position equals selectedIndex and showing
 * the small image when its position is in checkedIndexes. Row taps and a touch-down on the gray
 * area are forwarded to the registered Listener.
 */
package com.sollelia.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollelia.R;

import util.AppUtils;

@SuppressLint("ViewConstructor")
public class PopupSelectSingleView extends RelativeLayout {

	public interface Listener {
		void onItemSelected(int index);

		void onOutsideTouch();
	}

	protected Context context;
	protected ListView listView;
	String[] items;
	int[] checkedIndexes;
	int selectedIndex;
	int itemHeight;
	int maxHeight;
	Listener listener;

	public PopupSelectSingleView(Context context, int displayHeight) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_select_single, this);

		itemHeight = AppUtils.dpToPx(context, 50);
		if(displayHeight > 0){
			// Leaves 160 dp of the display for the rest of the popup.
			maxHeight = displayHeight - AppUtils.dpToPx(context, 160);
			// Integer division rounds down to whole rows, e.g. 1330 px with 100 px rows gives
			// 1300, so no row is cut off at the bottom.
			maxHeight = maxHeight / itemHeight * itemHeight;
		}else{
			// A display height of zero or less means no cap, so the list always wraps its content.
			maxHeight = Integer.MAX_VALUE;
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dispatchItemClick(position);
			}
		});
		listView.setSelector(R.drawable.ripple_bg_trans_yellow);

		// 设置按钮黑色遮罩被点击后的回调接口
		View grayArea = findViewById(R.id.grayArea);
		grayArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (listener != null) {
						listener.onOutsideTouch();
					}
				}

				// Returning false leaves the event unconsumed, so the gray area keeps its normal
				// touch handling after the listener runs.
				return false;
			}
		});
	}

	private void updateListHeight() {
		// The cast requires the list's parent in popup_select_single to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView
				.getLayoutParams();

		// items must already be set, since its length decides whether the cap applies.
		if (items.length * itemHeight > maxHeight) {
			lp.height = maxHeight;
			listView.setVerticalScrollBarEnabled(true);
		} else {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			listView.setVerticalScrollBarEnabled(false);
		}
		listView.setLayoutParams(lp);
	}

	protected void dispatchItemClick(int index) {
		if (listener != null) {
			listener.onItemSelected(index);
		}
	}

	
	/**
	 * Must follow a setItems call: it reads items and casts the adapter, which only
	 * setItemsWithChecked creates.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.updateListHeight();
		((ItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * 设置条目
	 */
	public void setItems(String[] items, int selectedIndex) {
		// Passes the checkedIndexes already stored, so flags from an earlier setItemsWithChecked
		// call carry over to the new items.
		this.setItemsWithChecked(items, selectedIndex, checkedIndexes);
	}

	public void setItemsWithoutChecked(String[] items, int selectedIndex) {
		this.setItemsWithChecked(items, selectedIndex, null);
	}

	public void setItemsWithChecked(String[] items, int selectedIndex,
			int[] checkedIndexes) {
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.checkedIndexes = checkedIndexes;
		this.updateListHeight();

		// The adapter reads this view's fields directly, so once it exists a notify is enough to
		// show new data.
		if (listView.getAdapter() == null) {
			ItemAdapter adapter = new ItemAdapter();
			listView.setAdapter(adapter);
		} else {
			((ItemAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CheckItemView(context);
				// Each new row gets the fixed itemHeight, the same unit maxHeight was rounded to.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			}

			boolean checked = false, vipLabel = false;
			if (position == selectedIndex) {
				checked = true;
			}

			if (checkedIndexes != null) {
				// Linear scan per row; the break stops at the first match, so duplicate indexes
				// change nothing.
				for (int i = 0; i < checkedIndexes.length; i++) {
					if (position == checkedIndexes[i]) {
						vipLabel = true;
						break;
					}
				}
			}

			((CheckItemView) convertView).setItem(items[position], checked,
					vipLabel);
			return convertView;
		}
	}

	public void setOnPopupSelectSingleViewListener(Listener listener) {
		this.listener = listener;
	}
}

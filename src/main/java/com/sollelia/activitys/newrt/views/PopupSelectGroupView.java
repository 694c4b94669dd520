/*
 * Popup list for a fixed set of five group ids. Row labels come from AppUtils.getErrorMessage, and
 * a click reports the group id rather than the row index.
 */
package com.sollelia.activitys.newrt.views;

import android.content.Context;

import util.AppUtils;

import com.sollelia.view.popup.PopupSelectSingleView;

public class PopupSelectGroupView extends PopupSelectSingleView {
	int[] groupIds;
	Context context2;
	public PopupSelectGroupView(Context context, int position) {
		super(context, position);
		context2=context;
	}

	@Override
	protected void dispatchItemClick(int position){
		// The row position is mapped to its group id; for example, a click on row 1 reports 6.
		super.dispatchItemClick(groupIds[position]);
	}
	

	
	/**
	 * Needs setGroupId first, since groupIds is only filled there; an id not in the list selects
	 * index -1.
	 */
	public void selectById(int groupId) {
		int index = -1;
		for(int i=0; i < groupIds.length; i++) {
			if (groupId == groupIds[i]) {
				index = i;
			}
		}
		setSelectedIndex(index);
	}
	public void setGroupId(int groupId){
		int itemsCnt = 5;
		// The row order is fixed: ids 0, 6, 1, 2, 3.
		groupIds = new int[itemsCnt];
		groupIds[0] = 0;
		groupIds[1] = 6;
		groupIds[2] = 1;
		groupIds[3] = 2;
		groupIds[4] = 3;
		
		
		String[] items = new String[groupIds.length];
		int checkedIndex = -1;
		for(int i=0; i < groupIds.length; i++) {
			items[i] = AppUtils.getErrorMessage(context2,groupIds[i]);
			if (groupId == groupIds[i]) {
				checkedIndex = i;
			}
		}

		setItemsWithoutChecked(items, checkedIndex);		
		
	}

}

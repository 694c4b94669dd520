/*
 * Adds a customer-service entry to the toolbar of every screen that sets its content through this
 * base class. Tapping it opens FriendMessageActivity as a stranger chat with the account id
 * returned by AppUtils.getTypeSecond.
 */
package com.sollelia.activitys.shop;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.friendmessage.FriendMessageActivity;

public class ShopBaseActivity extends baseActivityWithTitlebar {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// The menu is inflated on every setContentView call, so calling it twice adds the items a
		// second time.
		toolbar.inflateMenu(R.menu.shopbase);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_customer_service) {
					int customerService = AppUtils.getTypeSecond();
					
					Intent intent = new Intent();
					intent.putExtra("userid", customerService);
					intent.putExtra("username", AppUtils.getSecondTypeLabel(context));
		    		intent.putExtra("usersex", 0);
		    		intent.putExtra("isstranger", true);
		    		intent.setClass(context, FriendMessageActivity.class);
		    		context.startActivity(intent);
				}
				// Returning false reports the click as not consumed; any other item id does
				// nothing here.
				return false;
			}
		});
	}
	
}

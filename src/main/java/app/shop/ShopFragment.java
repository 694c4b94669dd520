/*
 * Shows the shop list: a background thread requests shop items, groups them into rows, and signals
 * a main-thread Handler that swaps the rows into the adapter. onCreateView builds the views and
 * the Handler and starts the first load. onResume and onHiddenChanged refresh the message icon and
 * call refreshIfStale. The loading flag keeps loads from overlapping.
 */
package app.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import shop.ShopItemListRequest;
import app.sync.DisplayFragment;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.main.shop.view.ShopBannerItemCellView;
import com.sollelia.activitys.main.shop.view.ShopListHeaderView;
import com.sollelia.activitys.main.shop.view.ShopOneItemCellView;
import com.sollelia.activitys.main.shop.view.ShopTwoItemCellView;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends  DisplayFragment implements Handler.Callback{
	/**
	 * One list row: second is filled only when two consecutive items with getTotalSets of 1 are
	 * paired, and is null otherwise.
	 */
	class ShopRow{
		public  WorkoutPlan first;		
		public WorkoutPlan second;	 
		public ShopRow(WorkoutPlan first, WorkoutPlan second){
			super();
			this.first = first;
			this.second = second;
		}
	}		
    RelativeLayout rootLayout;
	ShopListHeaderView headerView;
	ListView listView;
    SKLoadingView		loadingView;
	ShopListAdapter adapter;
	ImageView messageIcon;
	/**
	 * True from the start of loadActivities until handleMessage receives the success or failure
	 * message.
	 */
	boolean	loading;
	List activities;
	/**
	 * Built by the load thread and moved into activities only in handleMessage, so the adapter
	 * always reads a finished list.
	 */
	List pendingActivities;
	final int  MSG_LOAD_SUCCESS = 0;
	final int  MSG_LOAD_FAILED = 1;
	final int  MSG_REFRESH_HEADER = 2;
	long lastLoadTime;
	Handler handler;

	private  void refreshIfStale(){
		headerView.updateCartIcon();

		if( loading ){ // in loading state, do nothing
			return;
		}

		// A null or empty list loads at once; otherwise data older than 1000*3600*4 = 14,400,000
		// ms (four hours) is cleared and the adapter notified, so the list shows empty while the
		// reload runs.
		if( this.activities == null || this.activities.size() == 0 ){
			// first time load
			loadActivities();
		}else if(  System.currentTimeMillis() - this.lastLoadTime > 1000*3600*4  ){
			// data expired, reload
			this.activities = new ArrayList();
			adapter.notifyDataSetChanged();
			loadActivities();
		}
	}

	@Override
	public void onHiddenChanged(boolean show){
		super.onHiddenChanged(show);
		// The parameter carries Android's hidden flag despite its name, so false means the
		// fragment has just become visible.
		if( !show ){ // become visible
			if( activity != null ){
				updateMessageIcon();
				refreshIfStale();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if( !this.isHidden() ){
			updateMessageIcon();
			refreshIfStale();
		}
	}


	
	private void loadActivities(){
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
		loading = true;
		Thread thread = new Thread(){
			public void run(){
				ShopItemListRequest req = new ShopItemListRequest();
				// Only a status of 0 with at least one item counts as success; an empty result is
				// reported as a failure.
				if( req.fetchShopItems(-1,-1,-1,200)==0 && req.getTotalResult() > 0  ){
					lastLoadTime = System.currentTimeMillis();
					 pendingActivities = new ArrayList();
					 // two consecutive single items share one row
					 for( int i = 0; i < req.getItems().size(); i++ ){
						 WorkoutPlan act = (WorkoutPlan)req.getItems().get(i);
						 // For example, getTotalSets values 1,1,1,0 give rows (1,1), (1,null),
						 // (0,null): a 1 pairs only with a following 1, and i++ skips the partner
						 // already used.
						 if( act.getTotalSets() == 1 &&  i+1 < req.getItems().size() ){
							 WorkoutPlan act2 = (WorkoutPlan)req.getItems().get(i+1);
							 if( act2.getTotalSets() == 1 ){
								 pendingActivities.add(new ShopRow(act,act2));
								 i++;
							 }else{
								 pendingActivities.add(new ShopRow(act,null));
							 }
						 }else{
							 pendingActivities.add(new ShopRow(act,null));
						 }
					 }
					 
		  			 handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
				}else{
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		};
		thread.start();
	}
	
	@Override
	public boolean handleMessage(Message msg){
		if( msg.what == MSG_LOAD_SUCCESS  ){
			loading = false;
            loadingView.setVisibility(View.GONE);
			 activities = pendingActivities;
			adapter.notifyDataSetChanged();
			pendingActivities = null;
		}else if( msg.what == MSG_LOAD_FAILED   ){
			 loading = false;
             loadingView.showDefaultError();
		}else if( msg.what == MSG_REFRESH_HEADER){
			headerView.updateOrderIcon();
		}
		// Returning false tells Handler the callback did not consume the message, so Handler's own
		// handleMessage also runs.
		return false;
	} 
	
	class ShopListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			if( activities == null ){
				return 0;
			}else{
				return activities.size();
			}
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
		public int getViewTypeCount(){
			return 3;
		}
		
		@Override
	    public int getItemViewType(int position) {
	        // The view type is the first item's getTotalSets value, so it has to lie in 0 to 2 to
	        // fit getViewTypeCount and match the cell class chosen in getView.
	        return ((ShopRow)activities.get(position)).first.getTotalSets();
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopRow row = (ShopRow)activities.get(position);

			// 0 gives a single-item cell, 2 gives a banner, and any other value, including paired
			// 1s, gives a two-item cell.
			if( row.first.getTotalSets() == 0 ){ // item one
				if( convertView == null ){
					convertView = new ShopOneItemCellView(activity,screenWidth);
				}
				ShopOneItemCellView cellView = (ShopOneItemCellView)convertView;
				cellView.setData(row.first);
			}else if( row.first.getTotalSets() == 2 ){ // banner
				if( convertView == null ){
					convertView = new ShopBannerItemCellView(activity,screenWidth);
				}
				ShopBannerItemCellView cellView = (ShopBannerItemCellView)convertView;
				cellView.setData(row.first);
			}else{// item two
				if( convertView == null ){
					convertView = new ShopTwoItemCellView(activity,screenWidth);
				}
				ShopTwoItemCellView cellView = (ShopTwoItemCellView)convertView;
				cellView.bindGoods(row.first, row.second);
			}

			// Position 0 is the first row below the header and gets top padding unless it is a
			// banner; every other row resets its padding because recycled views may carry it.
			if( position == 0 && row.first.getTotalSets() != 2 ){ // first
				convertView.setPadding(0,activity.getResources().getDimensionPixelOffset(R.dimen.shop_list_top_padding),0,0);
			}else{
				convertView.setPadding(0,0,0,0);
			}
			return convertView;
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_shop, container,false);
		
		 messageIcon = (ImageView)view.findViewById(R.id.message_icon);

        loadingView = (SKLoadingView)view.findViewById(R.id.loading_view);

		listView = (ListView)view.findViewById(R.id.list_view);
		listView.setSelected(false);
		listView.setFastScrollEnabled(false);
		headerView = new ShopListHeaderView( activity );
		listView.addHeaderView(headerView);
		adapter = new ShopListAdapter();
		listView.setAdapter(adapter);
		
		 // Created on the main thread before loadActivities runs below, because the load thread
		 // reports its result through it.
		 handler = new Handler(this);

		 messageIcon.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v){
				 Intent intent = new Intent();
				 intent.setClass(activity,MessageCenterActivity.class);
				 activity.startActivity(intent);			 
			 }
		 });

		 rootLayout = (RelativeLayout)view.findViewById(R.id.root_layout);
		// push the layout below the status bar
		 rootLayout.post(new Runnable() {
			 @Override
			 public void run() {
				 int top = AppUtils.getTopInset(context,activity.getWindow());
				 if( top > 0 ){
					 rootLayout.setPadding(0,top,0,0);
					 ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
					 params.height += top;
					 rootLayout.setLayoutParams(params);
				 }
			 }
		 });

		 loadActivities();

		return view;
	}	
	
	public void updateMessageIcon(){
        // Shows the active icon when AppUtils.hasItems reports messages in app.getMessages().
        if (AppUtils.hasItems(app.getMessages())) {
            messageIcon.setImageResource(R.drawable.ic_launcher_message_active);
        } else {
            messageIcon.setImageResource(R.drawable.ic_launcher_message);
        }
    }


}

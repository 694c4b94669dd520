/*
 * Shows one page at a time of 25 topics, filtered by one of two flags picked from the "chosentype"
 * intent extra, with next, previous and page-picker controls. Worker threads fetch the page
 * (reloadPage) and the total count (countPages) and report to handleMessage on the main thread
 * through handler, which hands the lists to the adapter and the page info to navigationPage. init
 * starts both threads together, so the count can arrive before or after the first page. Results
 * coming back under request codes 1 and 3 patch like states, reply counts and reply rows in the
 * loaded list.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.message.MessageListBuilder;
import app.news.adapter.NewsFeedAdapter;
import app.rt.RtCountRequest;
import app.rt.TopicRtRequest;
import profile.ProfileData;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.NavigationPage;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.ArrayList;
import java.util.List;

public class ChosenRtActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

	PullRefreshListView listView;
	NewsFeedAdapter  				adapter;
	NavigationPage			navigationPage;
	/**
	 * Both lists are replaced by the worker thread in reloadPage and only handed to the adapter
	 * after msgLoadSuccess reaches handleMessage.
	 */
	List 					items,extraItems;
	Handler 				handler;
	
	PopupSelectSingleView pageSelectView;
	PopupWindow popupWindow;
	
	/**
	 * currentPage is 1-based; pageCount stays 0 until countPages succeeds and is capped at
	 * maxPages.
	 */
	int currentPage,pageCount;
	/**
	 * Exactly one of these is set to 1 in onCreate and the other stays -1; both are passed as they
	 * are into the count and page requests.
	 */
	int chosenTypeA=-1;		  
	int chosenTypeB=-1;
	
	//常量定义放到这来啦
	int msgLoadSuccess 	= 0;
	/**
	 * These are the what codes handleMessage branches on; msgNoData is sent by countPages but has
	 * no branch, so an empty count leaves pageCount at 0 and the page info unchanged.
	 */
	int msgLoadFailed  	= 1;
	int msgPagesReady  	= 2;
	int msgNoData  		= 3;
	
	final int maxPages	= 999;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setNavigationBarColorStyle(3);
		setContentView(2131492906);
		
		// A missing extra reads as 0 and selects chosenTypeA; any other value selects chosenTypeB.
		int type=this.getIntent().getIntExtra("chosentype", 0);
		if (type==0){
			this.chosenTypeA=1;
			toolbar.setTitle(2131886352);
		}else{
			this.chosenTypeB=1;
			toolbar.setTitle(2131886339);
		}
	
		listView=(PullRefreshListView)findViewById(2131297238);
		// The list never refreshes by pulling; its load-more footer only serves as a busy
		// indicator while a page loads.
		listView.setPullToRefreshEnabled(false); 
		listView.setDivider(false);
		listView.setFastScrollEnabled(false);
		
		navigationPage=(NavigationPage)findViewById(2131297166);
		navigationPage.setOnClickListener(this);
		
		// Created on the main thread, so messages sent from the worker threads are handled there.
		handler=new Handler(this);
		init();
				
	}//onCreate
	
	/**
	 * 获取总页数
	 */
	private void countPages()
	{
		final  Thread thread=new Thread(){
			
			@Override
			public void run() {
				Message msg=new Message();
				int count=0;
				// The two calls differ only in which argument carries the 1 matching the chosen
				// type; a non-zero return leaves count at 0, which reports msgNoData.
				if (chosenTypeA==1){
					RtCountRequest request=new RtCountRequest();
					if (request.requestRtCount(-1, -1, 0, 1, -1, -1, 0)==0)
						count=request.getCount();
				}else if (chosenTypeB==1){
					RtCountRequest request=new RtCountRequest();
					if (request.requestRtCount(-1, -1, 0, -1, -1, 1, 0)==0)
						count=request.getCount();
				}
				
				if (count>0){
					// Ceiling division by the page size: 51 rows gives 51/25 = 2 with remainder 1,
					// so 3 pages, while 50 rows give exactly 2.
					if (count%25>0)
						pageCount=count/25+1;
					else
						pageCount=count/25;
					if (pageCount>maxPages) pageCount=maxPages;
					
					msg.what=msgPagesReady;
				}else{
					msg.what=msgNoData;
				}
				handler.sendMessage(msg);
			}//run
			
		};
		thread.start();
	}
	
	/**
	 *   刷新页面
	 */
	private void reloadPage(){//reset
		// The old page is emptied first so it does not stay visible while the new one loads.
		if (items.size()>0){
			items.clear();
			extraItems.clear();
			adapter.updateData(items, extraItems);
		}
		listView.setLoadMoreEnabled(true);
		listView.setLoadingMore(true);
		// Disabled so no second page change starts while a request is in flight; handleMessage
		// enables it again on success and on failure.
		navigationPage.setEnabled(false);
		
		final Thread thread=new Thread(){
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				TopicRtRequest request = new TopicRtRequest(context);
				
				if (request.requestTopicRts(-1, -1, -1, chosenTypeA, 0, -1, 0, chosenTypeB, 0, -1, "-1", "-1", "", "", currentPage, 25, 2)==0){
					// With a zero total, items stays the empty list cleared above, and
					// msgLoadSuccess still shows an empty page.
					if ( request.getTotalResult() > 0 ) {
						AttitudeStore store=new AttitudeStore(context);
						for (PlayerProfile player:(List<PlayerProfile>)request.getRts()){
							// The liked flag is looked up only for rows with a positive getMana();
							// all other rows are set false.
							if (player.getMana()>0){
								boolean liked=store.isLiked(player.getId(),10);
								player.setVerified(liked);
							}else{
								player.setVerified(false);
							}
						}//for
						items = MessageListBuilder.buildItems(context,null,request.getRts(),null,null,null,true, true );
						extraItems = request.getRtPhotos();
					}
					handler.sendEmptyMessage(msgLoadSuccess);
				}else
					handler.sendEmptyMessage(msgLoadFailed);
			}//run
			
		};
		thread.start();
	}
	
	
	/**
	 *   初始化列表
	 */
	private void init(){
		items=new ArrayList();
		extraItems=new ArrayList();
		adapter=new NewsFeedAdapter(this,items,extraItems,true,true,this.screenWidth,-1,false);
		listView.getRefreshableView().setAdapter(adapter);
		currentPage=1;
		pageCount=0;
		navigationPage.setPageInfo(1,0);
		
		// The two threads run in parallel, and which result arrives first is not fixed.
		reloadPage();
		countPages();
	}//init
	
	/**
	 *   显示页码选择框
	 */
	private void showPageSelector(){
		// The selector is built once with the pageCount known at first open; later opens only move
		// the selection, so it keeps its first set of entries.
		if (pageSelectView==null){
			pageSelectView=new PopupSelectSingleView(context,screenHeight);
			String[] strs=new String[pageCount];
			String fmt=context.getResources().getString(2131886732);
			for(int i=0;i<pageCount;i++)
				strs[i]= String.format(fmt, i+1);
			// The selection index is 0-based, so page 3 is index 2.
			pageSelectView.setItemsWithoutChecked(strs, currentPage-1);
			pageSelectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener(){

				@Override
				public void onItemSelected(int position) {
					currentPage=position+1;
					reloadPage();
					popupWindow.dismiss();
				}

				@Override
				public void onOutsideTouch() {
					if (popupWindow!=null)
						popupWindow.dismiss();
				}
				
			});
		}else
			pageSelectView.setSelectedIndex(currentPage-1);
		
		if (popupWindow==null){
			// The popup is created once and fills the screen; being focusable and
			// outside-touchable, a touch outside it closes it.
			popupWindow=new PopupWindow(pageSelectView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT); 
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,2131100529)));
		}
		popupWindow.showAtLocation(navigationPage,Gravity.CENTER,0,0);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what==msgLoadSuccess){
			adapter.updateData(items, extraItems);
			navigationPage.setPageInfo(currentPage,pageCount);
			navigationPage.setEnabled(true);
			listView.stopLoadingMore();
			listView.setLoadMoreEnabled(false);
		}else if (msg.what==msgLoadFailed){
			if ( !paused )
				Toast.makeText(this.getApplicationContext(),2131886940,Toast.LENGTH_SHORT).show();
			// setPageInfo runs only on success, so the navigator still shows the last page that
			// loaded; a failed Next from page 2 puts currentPage back to 2.
			currentPage=navigationPage.getPageIndex();
			navigationPage.setEnabled(true);
			listView.stopLoadingMore();
			listView.setLoadMoreEnabled(false);
		}else if (msg.what==msgPagesReady){
			// Only the total changes; the page index already shown is kept.
			navigationPage.setPageInfo(navigationPage.getPageIndex(),pageCount);
			if (navigationPage.isEnabled()){
				navigationPage.setEnabled(true);
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 carries parallel lists of ids and like states, plus a topic id with its new reply
		// count, all applied through the adapter.
		if (requestCode==1){
			if (resultCode==RESULT_OK) {
				Bundle bundle=data.getExtras();
				if (bundle!=null && bundle.containsKey("rtid")){
					ArrayList<Integer> rtids=bundle.getIntegerArrayList("rtid");
					ArrayList<Integer> isattitudeds=bundle.getIntegerArrayList("isattituded");
					adapter.updateLikeStatus(rtids, isattitudeds);
				}
				if (bundle!=null && bundle.containsKey("topicid")){
					int topicid=bundle.getInt("topicid");
					int replynum=bundle.getInt("replynum");
					adapter.updateReplyCount(topicid,replynum);
				}
			}
		}else if (requestCode==3){
			if (resultCode == RESULT_OK) {
				ReplyDao dao=new ReplyDao(context);
				PlayerProfile replyRt=dao.queryRt(1,data.getIntExtra("newrtid",0));
				// Only replies (getCoins() == 1) change the list. The first level-0 row whose id
				// matches getExp() has getHp() raised by one and its nickname set from
				// getEmail().
				if (replyRt!=null && replyRt.getCoins()==1){
					// Unlike loaded rows elsewhere, only the first matching level-0 entry is
					// updated before the loop stops.
					for (int i=0;i<items.size();i++){
						PlayerProfile questionRt=((ProfileData)items.get(i)).getUserInfo();
						if (((ProfileData)items.get(i)).getLevel()==0
								&& questionRt.getId()==replyRt.getExp()){
							questionRt.setHp(questionRt.getHp()+1);
							questionRt.setNickname(replyRt.getEmail());
							adapter.updateData(items, extraItems);
							break;
						}
					}
				}//if reply
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// currentPage changes before reloadPage reads it on the worker thread; if the load fails,
		// handleMessage restores it from navigationPage.
		if (v==navigationPage.getBtnNext()){
			currentPage++;
			reloadPage();
		}else if (v==navigationPage.getBtnPrivious()){
			currentPage--;
			reloadPage();
		}else if (v==navigationPage.getBtnPage()){
			showPageSelector();
		}
	}

}//class

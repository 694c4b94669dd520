/*
 * Lists the topics of one group, chosen by the "groupid" intent extra, with pull-to-refresh for
 * newer rows and load-more for older ones. refresh and loadMore run fetchPage on worker threads
 * under a lock on the activity; it bounds each request by the newestTime or oldestTime cursor and
 * passes the page to handleMessage on the main thread through handler. handleMessage filters the
 * rows, builds list entries and updates the adapter. loadGroupInfo fetches a top notice in
 * parallel, and it is used as groupInfo only if it has arrived by the time the first page is
 * built. Results under request codes 1, 2 and 3 patch the loaded list in place.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;
import util.ItemFilter;
import util.ItemListHelper;

import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtGroupStatusDao;
import app.db.RtPhotoDao;
import app.message.MessageListBuilder;
import app.news.RtTopNewsRequest;
import app.news.adapter.NewsFeedAdapter;
import app.rt.TopicRtRequest;
import profile.ProfileData;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.trainingfail.ReasonTongjiActivity;
import com.sollelia.model.CatalogEntry;
import com.sollelia.model.ContactCard;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*
 	【类型】Activity 列表
 */
public class GroupRtActivity extends baseActivityWithTitlebar implements Handler.Callback {

	PullRefreshListView listView;
	NewsFeedAdapter adapter;
	Handler handler;
	
	/**
	 * items is replaced on the main thread by handleMessage, while fetchPage reads its size on a
	 * worker thread to tell a first load from a later one.
	 */
	List items;
	List pageData;
	List extraItems;
	ContactCard groupInfo;
	/**
	 * These are time strings taken from getNickname() of rows; refresh asks for rows after
	 * newestTime and load-more for rows before oldestTime. Both stay empty until the first page
	 * arrives.
	 */
	String oldestTime="", newestTime="";
	int groupId; 
	//加载数据
	final int msgRefresh=0;
	/**
	 * msgRefresh, msgLoadMore and msgError are handler codes, while modeRefresh and modeLoadMore
	 * only choose which time bound fetchPage sends.
	 */
	final int msgLoadMore=1;
	final int modeRefresh=0;
	final int modeLoadMore=1;
	final int msgError=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492907);

		
		//设置标题
		this.groupId=getIntent().getIntExtra("groupid", 0);
		// The title text is looked up through AppUtils.getErrorMessage, keyed by groupId.
		toolbar.setTitle(AppUtils.getErrorMessage(context,this.groupId));
		
		initToolbar();
		
		listView=(PullRefreshListView)findViewById(2131297238);
		listView.setDivider(false);
		
		handler=new Handler(this);
		// Created before the adapter so it is shared with it; photos from every page are appended
		// to it.
		extraItems=new ArrayList();
		// Started before the first refresh but never waited for, so groupInfo may still be null
		// when the first page is built.
		loadGroupInfo();
		initListView();
	}//onCreate
	
	

	/**
	 * 初始化标题栏
	 */
	private void initToolbar() {
		// Group 5 gets one menu and group 4 gets none; any other group gets a menu only when
		// RtGroupStatusDao returns no status rows for it.
		if (this.groupId==5) {
			toolbar.inflateMenu(2131623939);
		} else if (this.groupId!=4) {
			List status=new RtGroupStatusDao(context).queryStatus(groupId,1);
			if ( status.size()==0 )
				toolbar.inflateMenu(2131623942);
		}
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 2131297102) {
					Intent i = new Intent();
					i.putExtra("groupid" , groupId );
					i.setClass(GroupRtActivity.this,NewRtActivity.class);
					// Request code 3 routes the new topic back through onActivityResult, where it
					// is inserted at the top.
					startActivityForResult(i, 3);
				} else if (item.getItemId() == 2131297097 ) {
					Intent intent=new Intent();
					intent.setClass(GroupRtActivity.this,ReasonTongjiActivity.class);
					startActivity(intent);
				}
				return false;
			}
		});
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2131297102) {
			Intent i = new Intent();
			i.putExtra("groupid" , groupId );
			i.setClass(GroupRtActivity.this,NewRtActivity.class);
			// This path starts the same screen without a result, so a topic created from here is
			// not inserted until the next refresh.
			startActivity(i);
		} else if (item.getItemId() == 2131297097 ) {
			Intent intent=new Intent();
			intent.setClass(GroupRtActivity.this,ReasonTongjiActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	*   初始化列表
	*/
	private void initListView(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				refresh();
			}
			
		});
		
		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				loadMore();
			}
			
		});
		
		items=new ArrayList();
		adapter=new NewsFeedAdapter(this,items,extraItems,true,false,this.screenWidth,this.groupId,false);
		listView.getRefreshableView().setAdapter(adapter);
		
		// The list is empty at this point, so this refresh takes the first-page branch in
		// fetchPage and handleMessage.
		listView.setRefreshing(true);
		refresh();
		
	}//initListView
	
	
	//加载顶部新通知
	private void loadGroupInfo(){
		Thread thread=new Thread(){

			@Override
			public void run() {
				RtTopNewsRequest request=new RtTopNewsRequest();
				if ( request.fetchRtTopNews(groupId,1)==0 ){
					if ( request.getTotal()>0 ){
						// Only the first news item is kept; a failed or empty request leaves
						// groupInfo null.
						groupInfo=(ContactCard)request.getNews().get(0);
					}
			
				}
			}//run
			
		};
		thread.start();
	}
	
	private void refresh(){
		Thread thread=new Thread(){

			@Override
			public void run() {
				// Locking on the activity makes refresh and load-more fetches run one at a time,
				// since both write pageData and the two time cursors.
				synchronized (GroupRtActivity.this) {
					if ( fetchPage(modeRefresh) ){
						// The page travels as the message object, so handleMessage works on this
						// list even if a later fetch replaces the field.
						handler.sendMessage(handler.obtainMessage(msgRefresh, pageData));
					}else
						handler.sendEmptyMessage(msgError);
				}
			}//run
			
		};
		thread.start();
	}
	
	private void loadMore(){
		Thread thread=new Thread(){

			@Override
			public void run() {
				synchronized (GroupRtActivity.this) {
					if ( fetchPage(modeLoadMore) ){
						handler.sendMessage(handler.obtainMessage(msgLoadMore, pageData));
					}else
						handler.sendEmptyMessage(msgError);
				}
			}//run
			
		};
		thread.start();
	}
	
	/**
	*   请求网络数据
	*/
	@SuppressWarnings("unchecked")
	private boolean fetchPage(int mode){
		TopicRtRequest request=new TopicRtRequest(context);
		String  start="", end="";
		// Refresh sends newestTime as the start and load-more sends oldestTime as the end; the
		// other bound stays empty.
		if (mode==modeRefresh){
			start=newestTime;
			end="";
		}else{
			start="";
			end=oldestTime;
		}
		// The fifth argument is 1 only while the list is empty; each request asks for 25 rows on
		// page 1, narrowed by the time bounds.
		if (request.requestTopicRts(-1, -1, -1, -1, items.size()==0?1:0, groupId, -1, -1, 0, -1, "-1", "-1",start,end, 1,25,2)==0){
			if ( request.getTotalResult()>0 ){
				
				// The first page sets both cursors, and later pages move only the cursor for their
				// own direction.
				if ( items.size()==0 ){
					newestTime= ((PlayerProfile)request.getRts().get(0)).getNickname();
					//首条getVip()>0时，向后查找更新的时间
					if ( ((PlayerProfile)request.getRts().get(0)).getVip()>0){
						long tt= AppUtils.parseDate(((PlayerProfile)request.getRts().get(0)).getNickname()).getTime();
						for ( int i=1;i<request.getRts().size();i++){
							long tt2 =AppUtils.parseDate(((PlayerProfile)request.getRts().get(i)).getNickname()).getTime();
							if ( tt < tt2 ){
								newestTime= ((PlayerProfile)request.getRts().get(i)).getNickname();
								if ( ((PlayerProfile)request.getRts().get(i)).getVip() ==0 )
									break;
								else tt=tt2;
							}
						}
					}
					// The last row of the first page is taken as the oldest.
					oldestTime= ((PlayerProfile)request.getRts().get(request.getRts().size()-1)).getNickname();
				}else{
					if (mode==modeRefresh)
						newestTime= ((PlayerProfile)request.getRts().get(0)).getNickname();
					else
						oldestTime= ((PlayerProfile)request.getRts().get(request.getRts().size()-1)).getNickname();
				}
				pageData=request.getRts();
				AttitudeStore store=new AttitudeStore(context);
				for (PlayerProfile player:(List<PlayerProfile>)pageData){
					if (player.getMana()>0){
						boolean liked=store.isLiked(player.getId(),10);
						player.setVerified(liked);
					}else{
						player.setVerified(false);
					}
				}//for
			
				// extraItems only grows, so photos from every loaded page stay. The adapter reads it,
				// so they are added on the UI thread, ahead of the page's message.
				if ( request.getRtPhotoTotal()>0)
					handler.post(() -> extraItems.addAll(request.getRtPhotos()));
			}else{
				// A successful request with no rows still returns true, giving handleMessage an
				// empty page.
				pageData=new ArrayList();
			}
			
			return true;
		}
		return false;
	}//fetchPage 
	
	@Override
	public boolean handleMessage(Message msg) {
		List pageData=(List)msg.obj;
		if (msg.what==msgRefresh){
			if (items.size()==0){
				// A first page of fewer than 25 rows means nothing older exists, so load-more
				// stays off.
				if ( pageData.size()< 25 )
					listView.setLoadMoreEnabled(false);
				else
					listView.setLoadMoreEnabled(true);
				
				// Forbidden rows are filtered only when the measurement has any contact; each
				// branch passes its own last argument (3, 0 or 1) to the filter.
				if(AppUtils.hasAnyContact(app.getMeasurement()))
					MessageListBuilder.filterForbiddenItems(context,app.getMeasurement().getSequence(),pageData,3);
				// Every group except 3 is built as official.
				boolean isOfficial = groupId != 3;
				CatalogEntry catalogEntry = ItemListHelper.findByTag( context, groupId );
				// Only the first build adds the filter settings, the catalog entry and groupInfo;
				// later refreshes pass the current items and only the new rows.
				items=MessageListBuilder.buildItems(context,null,pageData,null,ItemFilter.collectUnique(groupId,app.getFilterSettings()),catalogEntry,groupInfo,true, isOfficial);
				adapter.updateData(items, extraItems);
			}else{
				if(AppUtils.hasAnyContact(app.getMeasurement()))
					MessageListBuilder.filterForbiddenItems(context,app.getMeasurement().getSequence(),pageData,0);
				if (pageData.size()>0){ //加新的数据
					items=MessageListBuilder.buildItems(context,items,pageData,null,null,null,true,false);
					adapter.updateData(items, extraItems);
				}
				
			}
			pageData=null;
			listView.refreshList();
		}else if (msg.what==msgLoadMore){
			
			// A short page is the last one, so further load-more is switched off.
			if (pageData.size()<25 )
				listView.setLoadMoreEnabled(false);
			
			if(AppUtils.hasAnyContact(app.getMeasurement()))
				MessageListBuilder.filterForbiddenItems(context,app.getMeasurement().getSequence(),pageData,1);
			
			boolean isOfficial = groupId != 3;
			items=MessageListBuilder.buildItems(context,items,pageData,null,null,null,false, isOfficial);
			adapter.updateData(items, extraItems);
			
			listView.stopLoadingMore();
			pageData=null;
		}else if (msg.what==msgError){
			
			// The toast shows only when a refresh or load-more indicator was active and the screen
			// is not paused; both indicators are then stopped.
			if ((listView.isRefreshing() || listView.isLoadingMore() ) && !paused )
				Toast.makeText(this.getApplicationContext(),2131886940,Toast.LENGTH_SHORT).show();
			if (listView.isRefreshing())
				listView.refreshList();
			if (listView.isLoadingMore())
				listView.stopLoadingMore();
		}
		
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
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
		}else if(requestCode == 2){
			if (resultCode==RESULT_OK) {
				// For code 2, the first level-3 entry gets the current catalog entry, or is
				// removed when findByTag returns null; only that first entry is touched.
				CatalogEntry card = ItemListHelper.findByTag(context,this.groupId);
				for ( int i=0;i<items.size();i++){
					if ( ((ProfileData)items.get(i)).getLevel() == 3){
						if ( card == null )
							items.remove(i);
						else ((ProfileData)items.get(i)).setBadge(card);
						adapter.updateData(items, extraItems);
						break;
					}
				}//for
			}
		}else if (requestCode==3){
			boolean flag = false;
			if (resultCode == RESULT_OK) {
				ReplyDao dao=new ReplyDao(context);
				PlayerProfile replyRt=dao.queryRt(1,data.getIntExtra("newrtid",0));
				if ( replyRt!=null){
					// A new topic in this group goes to the top, and newestTime moves to its time
					// so the next refresh asks only for rows after it.
					if (replyRt.getCoins()==0 && replyRt.getLevel()==this.groupId){ //新话题，加入到最前面
						flag=true;
						replyRt.setPremium(app.getMeasurement().getValid());
						replyRt.setPoints(app.getPreferences().getStepCount());
						newestTime = replyRt.getNickname();
						ProfileData profileData = new ProfileData();
						profileData.setLevel(0);
						profileData.setUserInfo(replyRt);
						items.add(0,profileData );
						
						// Photos come from the local RtPhotoDao only when getWins() is positive.
						if ( replyRt.getWins()>0){
							List list = new RtPhotoDao(context).findByRtId(replyRt.getId());
							extraItems.addAll(list);
						}
					}else if (replyRt.getCoins()==1){ //批复，更新话题
						// Every matching level-0 row is updated, not just the first, and the
						// adapter refreshes once afterward through flag.
						for (int i=0;i<items.size();i++){
							PlayerProfile questionRt=((ProfileData)items.get(i)).getUserInfo();
							if (((ProfileData)items.get(i)).getLevel()==0
									&& questionRt.getId()==replyRt.getExp()){
								questionRt.setHp(questionRt.getHp()+1);
								questionRt.setNickname(replyRt.getEmail()); //同步
								flag = true;
							}
						}
					} 
					if ( flag )
						adapter.updateData(items, extraItems);
				}//if reply
			}
		}
		
	}
	
	

}//class

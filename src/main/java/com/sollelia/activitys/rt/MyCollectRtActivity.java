/*
 * Lists the user's collected topics in pages of 25, loading each page with LoadCollectTask. A task
 * requests from the offset items.size(), sets the liked flags, and adds photos to extraItems.
 * onPostExecute then appends the rows, updates the adapter, and enables load-more only after a
 * full page. When nothing was collected, the loading view shows an error state. Results under
 * request codes 1 and 3 patch like states, reply counts and replied rows.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.rt.GetUserCollectRtRequest;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.rt.view.RtCellAdapter;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

/*
 	【类型】Activity 列表
 */
public class MyCollectRtActivity extends baseActivityWithTitlebar {

	PullRefreshListView listView;
	RtCellAdapter adapter;
	List items,extraItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492907);
		
		toolbar.setTitle(2131886676);
		
		listView=(PullRefreshListView)findViewById(2131297238);
		// Pull-to-refresh is off; setRefreshing below only serves as the indicator for the first
		// load.
		listView.setPullToRefreshEnabled(false);
		listView.setDivider(false);

		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				new LoadCollectTask().execute();
			}
			
		});
		
		items=new ArrayList();
		extraItems = new ArrayList();
		adapter = new RtCellAdapter(this,items,extraItems,true,true,screenWidth,true,false,false);
		listView.getRefreshableView().setAdapter(adapter);
		
		// Load-more starts disabled, and onPostExecute enables it only after a full page.
		listView.setLoadMoreEnabled(false);
		
		listView.setRefreshing(true);
		new LoadCollectTask().execute();
	}
	
	private class LoadCollectTask extends AsyncTask<Void,Void,Integer>{
		
		List pageItems;
		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(Void... params) {
			// The offset is the number of rows already shown, so the second page starts at 25.
			int startId = items != null ? items.size() : 0;
			GetUserCollectRtRequest collectRt = new GetUserCollectRtRequest( context );
			if(collectRt.getUserCollectRt(startId,25)==0){
				if(collectRt.getTotalResult() > 0){
					pageItems = collectRt.getRts();
					AttitudeStore store = new AttitudeStore(context);
					for(PlayerProfile player:(List<PlayerProfile>)pageItems){
						if (player.getMana() > 0) {
							boolean liked = store.isLiked(player.getId(), 10);
							player.setVerified(liked);
						} else {
							player.setVerified(false);
						}
					}
					if(collectRt.getRtPhotoTotal() > 0 ){
						// Photos are appended from the background thread, before onPostExecute
						// passes extraItems to the adapter.
						extraItems.addAll(collectRt.getRtPhotos());
					}
				}
				// A successful request returns 0 even with no rows, leaving pageItems null.
				return 0;
			}else{
				return 1;
			}
			
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(listView.isRefreshing()){
				listView.setPullToRefreshEnabled(false);
				listView.refreshList();
			}
			if(listView.isLoadingMore()){
				listView.stopLoadingMore();
			}
			
			// Load-more is disabled first and enabled again only when this page held 25 or more
			// rows.
			listView.setLoadMoreEnabled(false);
			//数据处理
			if(result==0){
				if(pageItems!=null && pageItems.size()> 0){
					items.addAll(pageItems);
					adapter.setData(items,extraItems);
					if(pageItems.size() >= 25){
						listView.setLoadMoreEnabled(true);
					}
					pageItems = null;
					listView.stopLoadingMore();
				}
				// Reached only on success; with no rows at all, the loading view shows its error
				// state in place of the empty list.
				if(items==null || items.size()== 0 ){
					SKLoadingView loadingView = (SKLoadingView)findViewById(2131297422);
					loadingView.setVisibility(View.VISIBLE);
					loadingView.showError(2131689649, 2131886876);
				}
			}else{
				// On failure the rows already shown stay, and the toast is skipped while paused.
				if(!paused)
				Toast.makeText(getApplicationContext(),2131886940,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1){
			if (resultCode==RESULT_OK) {
				Bundle bundle=data.getExtras();
				if (bundle!=null && bundle.containsKey("rtid")){
					ArrayList<Integer> rtids=bundle.getIntegerArrayList("rtid");
					ArrayList<Integer> isattitudeds=bundle.getIntegerArrayList("isattituded");
					adapter.updateLikeStates(rtids, isattitudeds);
				}
				if (bundle!=null && bundle.containsKey("topicid")){
					int topicid=bundle.getInt("topicid");
					int replynum=bundle.getInt("replynum");
					adapter.updateReplyCounts(topicid,replynum);
				}
			}
		}else if (requestCode==3){
			if (resultCode == RESULT_OK) {
				ReplyDao dao=new ReplyDao(context);
				PlayerProfile replyRt=dao.queryRt(1,data.getIntExtra("newrtid",0));
				if (replyRt!=null && replyRt.getCoins()==1){
					for (int i=0;i<items.size();i++){
						// Here items holds PlayerProfile rows directly, so the topic is matched by
						// id against getExp() and only the first match is updated.
						PlayerProfile questionRt=(PlayerProfile)items.get(i);
						if (questionRt.getId()==replyRt.getExp()){
							questionRt.setHp(questionRt.getHp()+1);
							questionRt.setNickname(replyRt.getEmail()); //同步
							adapter.setData(items,extraItems);
							break;
						}
					}
				}//if reply
			}
		}
		
	}

}//class

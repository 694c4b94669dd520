/*
 * Shows the rts of one tribe in a pull-to-load-more list. It loads them page by page from the
 * server and patches the list in place when the detail or new-rt screens return. Two parallel
 * lists back the adapter: rts holds PlayerProfile entries, and rtPhotos holds the photo entries of
 * every loaded rt, which getView filters per rt id. loadRts runs a LoadRtsTask whose background
 * step fetches 25 rts starting at the current rts size, and whose UI step appends them and
 * disables load-more once a page comes back short.
 */
package com.sollelia.activitys.tribe.rt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.rt.view.RtCellView;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.view.PullRefreshListView;

import app.callback.Listener;
import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.net.tribe.GetTribeTopicRtRequest;

import java.util.ArrayList;
import java.util.List;

public class TribeRtListActivity extends baseTribeActivity {
	PullRefreshListView listView;
	RtListAdapter adapter;
	
	/**
	 * Shared with RtCellActionListener, which scans it by rt id. It changes only in onCreate,
	 * showResult and onActivityResult, all of which run on the UI thread.
	 */
	List rts; 
	List rtPhotos; 
	
	/**
	 * Read from the launching intent. In manager mode the new-rt menu is not added, and every cell
	 * is built with this flag.
	 */
	boolean isManagerMode;

    final int REQUEST_NEW_RT = 1;
	final int REQUEST_RT_DETAIL = 2;
    private Listener rtCellListener = new RtCellActionListener(this);

	/**
	 * Acts only on RESULT_OK, and each branch finds its target rt by id with a linear scan.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)    
	{  
	    super.onActivityResult(requestCode, resultCode, data);    
	    
	    if(resultCode==RESULT_OK)
	    {
	    	if(requestCode==REQUEST_RT_DETAIL)
	    	{
	    		int rid = data.getIntExtra("rtid", 0);
	    		
	    		for(int i=0; i<rts.size(); i++)
	    		{
	    			PlayerProfile r = (PlayerProfile) rts.get(i);
	    			if(r.getId() == rid)
	    			{
	    				// The current value is the default, so a missing extra changes nothing.
	    				// When the flag flips, getMana moves by one: 4 becomes 5 on a new like and
	    				// 3 on an unlike.
	    				boolean isAttituded = data.getBooleanExtra("isattituded", r.isVerified());
	    				if(isAttituded != r.isVerified())
	    				{
	    					r.setVerified(isAttituded);
	    					if(isAttituded)
	    						r.setMana(r.getMana()+1);
	    					else 
	    						r.setMana(r.getMana()-1);
	    				}
	    				
		    			// The reply count falls back to its current value when the extra is
		    			// absent.
		    			r.setHp(data.getIntExtra("replynum", r.getHp()));
	    				
	    				adapter.notifyDataSetChanged();
	    				break;
	    			}
	    		}
	    	}
	    	else if(requestCode == REQUEST_NEW_RT)
	    	{
	    		ReplyDao dao = new ReplyDao(context);
	    		
	    		int newRtId = data.getIntExtra("newrtid", 0);
	    		
	    		// The rt is looked up locally by the id returned in "newrtid". A null result
	    		// leaves the list unchanged.
	    		PlayerProfile rt = dao.queryRt(1, newRtId);
	    		if(rt!=null)
	    		{
	    			// An rt with getCoins() 0 and getLevel() 102 is inserted at position 0 with
	    			// the tribe id stored through setStars. Any other combination except
	    			// getCoins() 1 is dropped.
	    			if(rt.getCoins()==0 && rt.getLevel()==102)
	    			{
	    				rt.setStars(tribe.getId());
	    				
	    				// Photos are looked up only when getWins() is above 0. They go into the
	    				// shared rtPhotos list, which getView filters by rt id.
	    				if(rt.getWins()>0)
	    				{
	    					RtPhotoDao rDao = new RtPhotoDao(context);
	    					
	    					List photos = rDao.findByRtId(rt.getId());
	    					for(int i=0; i<photos.size(); i++)
	    					{
	    						rtPhotos.add((RtPhotoInfo)photos.get(i));
	    					}
	    				}
	    				
	    				// Inserting also raises rts.size(), which loadRts uses as the next page
	    				// offset.
	    				rts.add(0, rt);
	    				adapter.notifyDataSetChanged();
	    			}
	    			else if(rt.getCoins()==1)
	    			{
	    				// a reply: update the reply count and reply time of the rt it belongs to
	    				for(int i=0; i<rts.size(); i++)
		    			{
		    				PlayerProfile r = (PlayerProfile) rts.get(i);
		    				if(r.getId() == rt.getExp())
		    				{
		    					r.setHp(r.getHp()+1);
		    					// The reply's send time (getEmail) becomes the parent's reply time
		    					// (getNickname).
		    					r.setNickname(rt.getEmail());
		    					adapter.notifyDataSetChanged();
		    					break;
		    				}
		    			}
	    			}
	    		}
	    	}
	    }
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tribe_rt_list);
		
		toolbar.setTitle(R.string.tribe_rt_list_menu_rt);
		
		// Without a tribe, onCreate returns before the list, the lists and the adapter are set up.
		if(tribe==null)
			return;

		isManagerMode = getIntent().getBooleanExtra("ismanagermode", false);
		
		if(!isManagerMode)
       {
        // The done item opens NewRtActivity for a new top-level rt in this tribe, and its result
        // arrives under REQUEST_NEW_RT.
        toolbar.inflateMenu(R.menu.activity_new_rt_done_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.done_action_item)
                {
                	Intent intent = new Intent();
            		intent.putExtra("tribeid", tribe.getId());
    				intent.setClass(TribeRtListActivity.this, NewRtActivity.class);
    				startActivityForResult(intent, REQUEST_NEW_RT);
                }
                return false;
            }
        });
       }

		listView = (PullRefreshListView)findViewById(R.id.tribertlist_listview);
		listView.setDivider(false);
		
		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	loadRts();
            }
        });
		
		// Created before the adapter is attached, so getCount never sees a null list.
		rts = new ArrayList();
		rtPhotos = new ArrayList();
		
		
		adapter = new RtListAdapter();
		
		listView.getRefreshableView().setAdapter(adapter);
		
		// Shows the loading state for the first page, and showResult stops it.
		listView.setLoadingMore(true);
		loadRts();
	}
	
	
	private void loadRts()
	{
		// Re-enables load-more on every call. showResult turns it off again on failure or on a
		// short page.
		listView.setLoadMoreEnabled(true);
		
		class LoadRtsTask extends AsyncTask<Void, Void,  Boolean>
		{
			/**
			 * Page results local to the task, separate from the activity's lists of the same
			 * names, which are reached through TribeRtListActivity.this.
			 */
			List rts;
			List rtPhotos;
			
			protected Boolean doInBackground(Void... v)
			{
				return Boolean.valueOf(fetchRts(v));
			}
			
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				
				showResult(result);
			}
			
			private boolean fetchRts(Void... v)
			{
				GetTribeTopicRtRequest request = new GetTribeTopicRtRequest(context);
				
				// The current list size is the offset and 25 the page size, so with 50 rts loaded
				// the request asks for items 50 to 74. A return value of 0 means success.
				if(request.getTopicRts(tribe.getId(), -1,  TribeRtListActivity.this.rts.size(), 25)==0)
				{
					if(request.getRtCount()>0)
					{
						rts = request.getRts();
						
						AttitudeStore attitudeStore = new AttitudeStore(context);
						
						for(int i=0; i<rts.size(); i++)
						{
							PlayerProfile rt = (PlayerProfile)rts.get(i);
							
							// Only rts with a positive like count consult AttitudeStore, so zero
							// likes means not liked without a lookup.
							if(rt.getMana()>0)
							{
								rt.setVerified(attitudeStore.isLiked(rt.getId(), 10));
							}
							else 
							{
								rt.setVerified(false);
							}
						}
						
						if(request.getRtPhotoTotal()>0)
						{
							rtPhotos = request.getRtPhotos();
						}
					}
					
					// A successful call with no rts leaves the task's rts null, which showResult
					// treats as the last page.
					return true;	
				}
				else 
				{
					return false;
				}
				
			}
			
			private void showResult(Boolean success)
			{
				listView.stopLoadingMore();
				
				// Results that arrive while paused are dropped, after the loading indicator has
				// already been stopped.
				if(paused)
					return;
				
				if(!success.booleanValue())
				{
					listView.setLoadMoreEnabled(false);
					Toast.makeText(getApplicationContext(), R.string.get_rts_failed, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A page of fewer than 25 rts, or none, ends paging: for example, 12 rts are
					// still appended and load-more is switched off.
					if(rts==null || rts.size()<25)
					{
						listView.setLoadMoreEnabled(false);
					}
					
					if(rts!=null && rts.size()>0)
					{
						// Photos are appended before notifyDataSetChanged so that getView finds
						// them for the new rows.
						if(rtPhotos!=null)
							TribeRtListActivity.this.rtPhotos.addAll(rtPhotos);
						TribeRtListActivity.this.rts.addAll(rts);
						TribeRtListActivity.this.adapter.notifyDataSetChanged();	
						
						String msg = context.getString(R.string.get_rts_ok) + String.valueOf(rts.size());

						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
		new LoadRtsTask().execute();
		
	}
	
	class RtListAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			return rts.size();
		}

		@Override
		public Object getItem(int index) {
			return rts.get(index);
		}

		@Override
		public long getItemId(int pos) {
			// The position serves as the id, so ids shift when an rt is inserted at index 0.
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// Cells are recycled, so the listener is attached only when a cell is created, while
			// bind refreshes the content at every position.
			if(v==null)
			{
				v = new RtCellView(TribeRtListActivity.this, screenWidth, tribe, isManagerMode);
				((RtCellView)v).setOnRtCellClickListener(rtCellListener);
			}
			
			PlayerProfile rt = (PlayerProfile)rts.get(pos);
			
			List photos = AppUtils.filterUniqueByType(rtPhotos, rt.getId());
			
			((RtCellView)v).bind(rt, photos, tribe.getId());
			
			// Only the last row gets bottom padding. Other rows are reset to zero because a
			// recycled view may still carry that padding from an earlier last position.
			if(pos+1==rts.size())
			{
				v.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.rt_padding_bottom));
			}
			else 
				v.setPadding(0, 0, 0, 0);
			
			return v;
		}
	}
}

/*
 * Shows one tribe rt with a header, a paged list of replies, a like button and a reply button.
 * onCreate rebuilds the rt from intent extras; initContent then either fetches it by topic with
 * RtLoadTask when no rt id came in, or shows it at once and starts TribeInfoLoadTask and
 * ReplyLoadTask as needed. replies and replyPhotos are filled by ReplyLoadTask and
 * onActivityResult and read by ReplyAdapter, while ReplyCellListener and DeleteConfirmListener
 * change replies from outside. The config's paused flag is sent with each reply request and
 * decides whether a new reply goes first or last; flipping it reverses or reloads the list. Like
 * toggles and new replies set changed, which makes isBackAllowed set a result.
 */
package com.sollelia.activitys.tribe.rt;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.AppUtils;
import util.BackgroundTasks;

import com.luck.picture.lib.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.rt.view.RtReplyCellView;
import com.sollelia.activitys.tribe.rt.view.ViewRtHeadView;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.model.TribeInfo;
import com.sollelia.view.PullRefreshListView;

import app.callback.Listener;
import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;
import app.net.tribe.GetTribeDetailRequest;
import app.net.tribe.GetTribeRtReplyRequest;
import app.net.tribe.GetTribeTopicRtRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TribeRtDetailActivity extends baseTribeActivity implements View.OnClickListener {
	
	LinearLayout attitudeLayout;
    LinearLayout replyLayout;
    ImageView attitudeIcon;
 	/**
 	 * Set by a like toggle or an accepted new reply; read only in isBackAllowed.
 	 */
 	boolean changed;
 	PullRefreshListView listView;
 	ViewRtHeadView headView;
 	/**
 	 * Replies in display order; its size is the offset for the next ReplyLoadTask page.
 	 * replyPhotos pools the photos of all loaded replies, filtered per cell in getView.
 	 */
 	List replies;
    List replyPhotos;
    /**
     * getExp() holds the topic id, getId() the rt id, getAge() the author id, getStars() the tribe
     * id and getHp() the reply count, as set from the intent in onCreate; RtLoadTask may replace
     * the whole object.
     */
    PlayerProfile rt;
    List photoList;
    ReplyAdapter replyAdapter;
    boolean isManagerMode;
    /**
     * Ties openReply's startActivityForResult to the check in onActivityResult.
     */
    final int replyRequestCode = 1;
    private Listener cellListener = new ReplyCellListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		super.setNavigationBarColorStyle(1);
		
		setContentView(2131492903);
		
		toolbar.setTitle(2131887618);
		
		Intent intent = getIntent();
        isManagerMode = intent.getBooleanExtra("ismanagermode", false);
        
		rt = new PlayerProfile();
        rt.setExp(intent.getIntExtra("topicid", 0));
        rt.setId(intent.getIntExtra("rtid", 0));
        rt.setAge(intent.getIntExtra("userid", 0));
        rt.setName(intent.getStringExtra("username"));
        rt.setScore(intent.getIntExtra("usersex", 0));
        rt.setGold(intent.getIntExtra("tribeusertype", 0));
        rt.setBio(intent.getStringExtra("headphotourl"));
        rt.setWebsite(intent.getStringExtra("headthumbnailphotourl"));
        rt.setEmail(intent.getStringExtra("rttime"));
        rt.setPhone(intent.getStringExtra("rtcontent"));
        rt.setWins(intent.getIntExtra("rtphotonum", 0));
        rt.setHp(intent.getIntExtra("replynum", 0));
        rt.setNickname(intent.getStringExtra("replytime"));
        rt.setVerified(intent.getBooleanExtra("isattituded", false));
        rt.setStars(intent.getIntExtra("tribeId", 0));
        rt.setLevel(102);
        
        // Null when the extra is absent; the share menu item checks for that.
        photoList = intent.getParcelableArrayListExtra("rtphotolist");
        
        attitudeLayout = findViewById(2131296468);
        replyLayout = findViewById(2131296563);
        attitudeIcon = findViewById(2131296929);
        
        attitudeLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        
        listView = findViewById(2131297238);
        // tribe comes from the base class and may still be null here; initContent loads it in that
        // case.
        headView = new ViewRtHeadView(context, screenWidth, tribe);
        
        // Added with no data and isSelectable false, so the header can't be selected.
        listView.getRefreshableView().addHeaderView(headView, null, false);
        // Pull-to-refresh is off; only load-more paging is used.
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.setDivider(false);
        
        initContent();
	}
	
	 private void initContent() {
	        
	        if (isManagerMode) {
	            // Manager mode hides the toolbar, so the share and order menu is never set up.
	            findViewById(R.id.toolbar).setVisibility(View.GONE);
	        }
	        else {
	            initToolbarMenu();
	        }
	        
	        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
	            
	            @Override
	            public void onLoadMore() {
	                loadReplies();
	            }
	        });
	        
	        // Both buttons stay disabled until the rt is known. They are enabled below or in
	        // RtLoadTask on success, and stay disabled when getExp() is 0 or loading fails.
	        replyLayout.setEnabled(false);
	        attitudeLayout.setEnabled(false);
	        
	          replies = new ArrayList();
	          replyPhotos = new ArrayList();
	          replyAdapter = new ReplyAdapter();
	          
	          listView.getRefreshableView().setAdapter(replyAdapter);
	        
	        if (rt.getExp() > 0) {
	        
	            // An intent without an rt id only names the topic, so the rt is fetched first; the
	            // header, tribe and replies then follow in RtLoadTask.
	            if (rt.getId() == 0) {
	                //load topic
	                loadTopic();
	            }
	            else {
	                
	                if (tribe == null) {
	                    loadTribeInfo();
	                }
	                
	                headView.setData(rt, photoList, rt.getStars());
	                
	                // Replies are requested only when the intent's reply count is positive.
	                // setLoadingMore(true) marks the list busy, which the menu handler and
	                // RtLoadTask check.
	                if (rt.getHp() > 0) {
	                    listView.setLoadingMore(true);
	                    loadReplies();
	                }
	                
	                // Here the like state comes from the intent's isattituded extra, not from
	                // AttitudeStore as in RtLoadTask.
	                if (rt.isVerified()) {
	                    attitudeIcon.setImageResource(2131231300);
	                }
	                else {
	                    attitudeIcon.setImageResource(2131231299);
	                }  
	                
	                replyLayout.setEnabled(true);
	                attitudeLayout.setEnabled(true);
	                
	            }
	        
	        }
	        
	    }
	    
	    private void initToolbarMenu() {
	        
	        toolbar.inflateMenu(2131623952);
	        
	        // The item title follows the config's paused flag at startup and again after each
	        // toggle.
	        if (!app.getConfig().getPaused()) {
	            toolbar.getMenu().findItem(2131297113).setTitle(2131886585);
	        }
	        
	        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {

	            	// Menu actions need a known rt id; while it is 0 (no rtid extra and no
	            	// RtLoadTask success yet) clicks do nothing.
	            	if (rt.getId() != 0) {
	            		
	                    // The order item is ignored while a page is loading, so a reload can't
	                    // overlap a running ReplyLoadTask; other items are handled regardless.
	                    if (item.getItemId() != 2131297113 
	                            || !listView.isLoadingMore()) {
	                        
	                        if (item.getItemId() == 2131297111) {
	                            
	                            // Share sends the rt text and the first photo's URL, or an empty
	                            // URL when there are no photos.
	                            String photoUrl = "";
	                            if (photoList != null && photoList.size() > 0) {
	                                
	                                RtPhotoInfo rtPhoto = (RtPhotoInfo)photoList.get(0);
	                                photoUrl = rtPhoto.getPhotoUrl();
	                            }
	                            
	                            Intent intent = new Intent();
	                            intent.putExtra("content", rt.getPhone());
	                            intent.putExtra("photourl", photoUrl);
	                            intent.setClass(context, ShareActivity.class);
	                            context.startActivity(intent);
	                        }
	                        else if (item.getItemId() == 2131297113) {
	                            
	                            app.getConfig().setPaused(!app.getConfig().getPaused());
	                            
	                            if (!app.getConfig().getPaused()) {
	                                item.setTitle(2131886585);
	                            }
	                            else {
	                                item.setTitle(2131886584);
	                            }

	                            // When every reply is already loaded the list is just reversed in
	                            // memory; otherwise it is cleared and fetched again from offset 0
	                            // with the new flag. Example: getHp() 30 with 25 loaded fetches
	                            // again, and with 30 loaded it reverses.
	                            if (rt.getHp() > 0 && !listView.isLoadingMore()) {

	                                if (replies.size() >= rt.getHp()) {

	                                    Collections.reverse(replies);
	                                    replyAdapter.notifyDataSetChanged();
	                                }
	                                else {

	                                    if (replies.size() > 0) {

	                                        replies.clear();
	                                        replyPhotos.clear();

	                                        replyAdapter.notifyDataSetChanged();
	                                    }


	                                    listView.setLoadingMore(true);
	                                    loadReplies();
	                                }
	                            }
	                        }
	                    }
	            	}

	                return false;
	            }
	        });
	    }
	    
	    private void loadTribeInfo() {
	        
	        // Without a tribe id no request is made and tribe stays as it is.
	        if (rt.getStars() <= 0) {
	            return;
	        }
	        
	        updateProgressBarMargin();
	        (new TribeInfoLoadTask()).execute();
	    }
	    
	    private class TribeInfoLoadTask extends AsyncTask<Void, Void, TribeInfo> {

	        @Override
	        protected TribeInfo doInBackground(Void... params) {
	            TribeInfo infoPro = null;
	            GetTribeDetailRequest tribeDetailRequest = new GetTribeDetailRequest();
	            // A result is kept only when the request returns 0 and the tribe has a positive
	            // id; otherwise null goes to onPostExecute and tribe is not changed.
	            if (tribeDetailRequest.requestTribeDetail(rt.getStars()) == 0 && tribeDetailRequest.getTribeInfo().getId() > 0) {
	                infoPro = tribeDetailRequest.getTribeInfo();
	            }
	            
	            return infoPro;
	        }
	        
	        @Override
	        protected void onPostExecute(TribeInfo infoPro) {
	            super.onPostExecute(infoPro);
	            hideProgressBar();
	            
	            if (infoPro != null) {

	                tribe = infoPro;
	                headView.setCurrentTribe(infoPro);
	            }
	        }
	    }

	    /**
	     * Load-more is turned back on before each fetch; ReplyLoadTask turns it off again after a
	     * short page or an error.
	     */
	    private void loadReplies() {
	        listView.setLoadMoreEnabled(true);
	        (new ReplyLoadTask()).execute();
	    }

	    private class ReplyLoadTask extends AsyncTask<Void, Void, Boolean> {
	        
	        List loaded;
	        List loadedPhotos = new ArrayList();

	        @Override
	        protected Boolean doInBackground(Void... params) {

	            // The paused flag, turned into an int, goes with every page, which is why a menu
	            // toggle must fetch again from offset 0.
	            int anonymousMode = !app.getConfig().getPaused() ? 1 : 0;
	            
	            GetTribeRtReplyRequest replyLoadRequest = new GetTribeRtReplyRequest(context);
	            // Pages of 25 start at replies.size(). Example: with 25 loaded the next call asks
	            // from offset 25, and if 5 come back onPostExecute turns load-more off.
	            if (replyLoadRequest.getReplies(rt.getStars(), rt.getExp(), replies.size(), 
	                    25, anonymousMode) == 0) {
	                
	                // A zero total still returns true but leaves loaded null, which ends paging
	                // without adding anything.
	                if (replyLoadRequest.getTotalCount() > 0) {
	                    
	                    loaded = replyLoadRequest.getRts();
	                    AttitudeStore attitudeStore = new AttitudeStore(context);
	                    for (PlayerProfile replyRt : (List<PlayerProfile>) loaded) {

	                        // A reply shows as liked only when getMana() is positive and
	                        // AttitudeStore has a type 11 entry for its id.
	                        if (replyRt.getMana() > 0) {
	                            boolean isAttituded = attitudeStore.isLiked(replyRt.getId(), 
	                                    11);
	                            replyRt.setVerified(isAttituded);
	                        }
	                        else {
	                            replyRt.setVerified(false);
	                        }
	                    }
	                    
	                    if (replyLoadRequest.getRtPhotoTotal() > 0) {

	                        for (int i = 0; i < replyLoadRequest.getRtPhotos().size(); i++) {
	                            // Photos go into this task's own list and are merged into
	                            // replyPhotos only on the UI thread in onPostExecute.
	                            loadedPhotos.add(replyLoadRequest.getRtPhotos().get(i));
	                        }
	                    }
	                }
	                
	                return true;
	            }
	            else {
	                
	                return false;
	            }
	        }
	        
	        protected void onPostExecute(Boolean resultCode) {
	            
	            super.onPostExecute(resultCode);
	            listView.stopLoadingMore();
	            if (resultCode) {

	                // A page shorter than 25, or no page at all, is taken as the last one.
	                if (loaded == null || loaded.size() < 25) {
	                    listView.setLoadMoreEnabled(false);
	                }

	                replyPhotos.addAll(loadedPhotos);
	                if (loaded != null) {
	                    replies.addAll(loaded);
	                    replyAdapter.notifyDataSetChanged();
	                }
	            }
	            else {
	                listView.setLoadMoreEnabled(false);
	                
	                // paused here is the activity's inherited field, not the config flag; no toast
	                // is shown while it is set.
	                if (!paused) {
	                    Toast.makeText(getApplicationContext(),
	                            2131886940, Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
	    }
	    
	    private void loadTopic() {
	        
	        showLoading();
	        (new RtLoadTask()).execute();
	    }
	    
	    private class RtLoadTask extends AsyncTask<Void, Void, Boolean> {

	        @Override
	        protected Boolean doInBackground(Void... params) {
	            
	            GetTribeTopicRtRequest replyLoadRequest = new GetTribeTopicRtRequest(context);
	            // Only the topic's first rt is requested (offset 0, count 1) and it replaces rt,
	            // so intent values such as getStars() are overwritten by the server's.
	            if (replyLoadRequest.getTopicRts(-1, rt.getExp(), 
	                    0, 1) == 0) {
	                
	                if (replyLoadRequest.getRtCount() > 0) {

	                    rt = (PlayerProfile) replyLoadRequest.getRts().get(0);

	                    // Keeps only the photos tied to the fetched rt's id.
	                    photoList = AppUtils.filterUniqueByType(
	                            replyLoadRequest.getRtPhotos(), rt.getId());
	                    
	                    ReplyDao replyDao = new ReplyDao(context);
	                    // The fetched rt's summary fields are written to the local store under its
	                    // getExp().
	                    replyDao.updateRt(rt.getExp(), rt.getName(), rt.getScore(), 
	                            rt.getBio(), rt.getWebsite(), rt.getHp(), 
	                            rt.getNickname(), rt.getMana());
	                    
	                    return true;
	                }
	            }
	            
	            return false;
	        }
	        
	        protected void onPostExecute(Boolean resultCode) {
	            
	            super.onPostExecute(resultCode);
	            dismissProgress();
	            if (resultCode) {

	                headView.setData(rt, photoList, rt.getStars());
	                
	                // The tribe is loaded when none is loaded yet or the loaded one is not the
	                // rt's tribe.
	                if (tribe == null || tribe.getId() != rt.getStars()) {
	                    loadTribeInfo();
	                }
	                
	                if (rt.getHp() > 0) {
	                    
	                    // Skips a second fetch when a page is already loading.
	                    if (!listView.isLoadingMore()) {
	                        listView.setLoadingMore(true);
	                        loadReplies();
	                    }
	                }

	                AttitudeStore attitudeStore = new AttitudeStore(context);
	                boolean isAttituded = false;

	                // Liked only if getMana() is positive and the local store has a type 10 entry
	                // for getExp().
	                if (rt.getMana() > 0 && attitudeStore.isLiked(rt.getExp(), 
	                        10)) {

	                    isAttituded = true;
	                }

	                rt.setVerified(isAttituded);
	                if (rt.isVerified()) {
	                    attitudeIcon.setImageResource(2131231300);
	                }
	                else {
	                    attitudeIcon.setImageResource(2131231299);
	                }

	                replyLayout.setEnabled(true);
	                attitudeLayout.setEnabled(true);

	            }
	            else {
	                
	                if (!paused) {
	                    Toast.makeText(getApplicationContext(),
	                            2131886940, Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
	    }
	    
		class ReplyAdapter extends BaseAdapter {

	        public ReplyAdapter() {

	        }
	        
	        @Override
	        public int getCount() {
	            return replies.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return replies.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            
	            // A cell is built once per recycled view, with tribe, isManagerMode and the shared
	            // cellListener fixed at that time; later binds only change its data.
	            if (convertView == null) {
	                
	                convertView = new RtReplyCellView(TribeRtDetailActivity.this, 
	                        tribe, isManagerMode, screenWidth);
	                ((RtReplyCellView)convertView).setOnRtCellClickListener(cellListener);
	            }

	            PlayerProfile reply = (PlayerProfile)replies.get(position);
	            List replyPhotoList = AppUtils.filterUniqueByType(
	                    replyPhotos, reply.getId());
	            
	            // A second photo list is filtered from the same pool by getAttack() and passed
	            // next to the reply's own photos.
	            List extraPhotoList = AppUtils.filterUniqueByType(
	                    replyPhotos, reply.getAttack());
	            
	            ((RtReplyCellView)convertView).bind(reply, replyPhotoList, extraPhotoList, 
	                    rt.getStars(), rt.getAge());
	            
	            return convertView;
	        }

	    }

	    /**
	     * The tribe id is rt.getStars(), so this works before tribe is loaded.
	     */
	    final void openReply(PlayerProfile reply) {
	        
	        Intent intent = new Intent();
	        intent.putExtra("replytopicid", reply.getExp());
	        intent.putExtra("replyrtid", reply.getId());
	        intent.putExtra("replyuserid", reply.getAge());
	        intent.putExtra("replyusername", reply.getName());
	        intent.putExtra("tribeid", rt.getStars());
	        intent.setClass(TribeRtDetailActivity.this, NewRtActivity.class);
	        // The result comes back to onActivityResult under replyRequestCode.
	        TribeRtDetailActivity.this.startActivityForResult(intent, replyRequestCode);
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        if (requestCode == replyRequestCode && resultCode == RESULT_OK) {

	            ReplyDao replyDao = new ReplyDao(context);
	            int rtId = data.getIntExtra("newrtid", 0);
	            // The new reply is read back from the local store by the id returned in "newrtid".
	            PlayerProfile reply = replyDao.queryRt(1, rtId);

	            // The new reply is accepted only if it is in the local store with getCoins() 1 and
	            // getExp() equal to this rt's.
	            if (reply != null && reply.getCoins() == 1 && reply.getExp() == rt.getExp()) {
	                
	                changed = true;
	                // The reply count and header are updated even when the reply is not added to
	                // the list below.
	                rt.setHp(rt.getHp() + 1);
	                rt.setNickname(reply.getEmail());
	                headView.setReplyNum(rt.getHp());

	                if (!app.getConfig().getPaused()) {
	                    
	                    // With paused false a new reply goes last, but only once every page is
	                    // loaded; while more pages remain it is left out of the list and only the
	                    // count changes.
	                    if (listView.isLoadMoreEnabled()) {
	                        return;
	                    }
	                    else {
	                        replies.add(reply);
	                    }
	                }
	                else {
	                    // With paused true a new reply goes first.
	                    replies.add(0, reply);
	                }

	                // Photos come from the local store only when getWins() is positive.
	                if (reply.getWins() > 0) {

	                    RtPhotoDao rtPhotoDao = new RtPhotoDao(context);
	                    List rtPhotoList = rtPhotoDao.findByRtId(reply.getId());

	                    for (int i = 0; i < rtPhotoList.size(); i++) {
	                        replyPhotos.add(rtPhotoList.get(i));
	                    }
	                }

	                replyAdapter.notifyDataSetChanged();
	            }
	        }
	    }
	    
	    @Override
	    public void onClick(View v) {
	        if (v.getId() == replyLayout.getId()) {
	            openReply(rt);
	        }
	        else if (v.getId() == attitudeLayout.getId()) {
	            
	            // The like flips locally at once and is sent with BackgroundTasks under type 10
	            // with the rt id and author id; the icon follows the new state.
	            changed = true;
	            rt.setVerified(!rt.isVerified());
	            
	            BackgroundTasks.syncInBackground(context, 
	                    10, rt.getId(), rt.getAge(), rt.isVerified());
	            
	            if (rt.isVerified()) {
	                attitudeIcon.setImageResource(2131231300);
	            }
	            else {
	                attitudeIcon.setImageResource(2131231299);
	            }
	            
	            // Scales the icon from 1.5 to 1 times around a point at half its width and 70% of
	            // its height, over 300 ms after a 200 ms delay.
	            Animation scaleAnimation = new ScaleAnimation(1.5f,  1f, 1.5f, 1f,
	                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
	            scaleAnimation.setDuration(300);
	            scaleAnimation.setStartOffset(200);
	            
	            attitudeIcon.setAnimation(scaleAnimation);
	            
	        }
	    }
		
		/**
		 * Back is always allowed. A result is set only after a like toggle or a new reply, and its
		 * "rtid" carries getExp().
		 */
		@Override
		protected boolean isBackAllowed() {
			
			if (changed) {

	            Intent i = new Intent();
	            i.putExtra("rtid", rt.getExp());
	            i.putExtra("isattituded", rt.isVerified());
	            // The count includes replies added in onActivityResult.
	            i.putExtra("replynum", rt.getHp());
	            setResult(RESULT_OK, i);
	        }
			
			return true;
		}
	
}

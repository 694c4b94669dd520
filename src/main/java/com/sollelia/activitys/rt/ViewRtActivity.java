/*
 * Shows one rt (a PlayerProfile) with its paged reply list, and lets the user reply, like,
 * collect, share, report, delete replies and flip the reply order. onCreate builds rt from intent
 * extras and finds the views, then setupList either binds that data at once or calls loadRt to
 * fetch it. Network work runs on plain threads that write rt, photoInfos or loadedReplies and then
 * post a message to handler, so handleMessage applies results on the thread that created the
 * handler. Changes to likes and reply counts build up in changedIds, attitudeStates and changed,
 * and isBackAllowed returns them as the activity result.
 */
package com.sollelia.activitys.rt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import util.BackgroundTasks;
import util.AppUtils;
import util.IdCache;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.rt.view.ViewRtHeadView;
import com.sollelia.activitys.rt.view.RtReplyAdapter;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.model.PlayerProfile;
import com.sollelia.view.PullRefreshListView;

import app.db.AttitudeStore;
import app.db.CollectStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;

import app.rt.CollectRtRequest;
import app.rt.DeleteRtRequest;
import app.rt.ReplyRtRequest;
import app.rt.TopRtRequest;
import app.rt.TopicRtRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ViewRtActivity extends baseActivityWithTitlebar implements Handler.Callback, View.OnClickListener {
	/**
	 * Set when the reply count moves (a reply deleted or a new one added); makes isBackAllowed put
	 * the new count in the result.
	 */
	boolean changed = false;
    PullRefreshListView listView;
    RtReplyAdapter adapter;
    ViewRtHeadView headView;

    Handler handler;
    /**
     * Message codes sent from worker threads to handleMessage; they only need to be distinct.
     */
    final int MSG_RT_LOADED = 0;
    final int MSG_RT_FAILED = 1;
    final int MSG_REPLIES_LOADED = 3;
    final int MSG_REPLIES_FAILED = 4;
    /**
     * True from the start of loadRt until handleMessage gets MSG_RT_LOADED or MSG_RT_FAILED.
     */
    boolean rtLoading = false;
	/**
	 * Tracks whether rt is in the local CollectStore; the action_attitude menu item flips it and
	 * shows it in its title.
	 */
	boolean attituded=false;

	/**
	 * From the "rtreplyid" extra, default 0; passed to requestTopicRtById, and when positive it
	 * triggers loadRt even without a topic id.
	 */
	int rtReplyId;
	/**
	 * Built from intent extras in onCreate; loadRt's worker thread replaces it with the fetched
	 * record.
	 */
	PlayerProfile rt;
    /**
     * The displayed replies, in the order set by the reverse setting; its size is the offset for
     * the next page request.
     */
    List replyList;
    /**
     * Hands a fetched page from the loadReplies thread to handleMessage, which sets it back to
     * null once it is used.
     */
    List loadedReplies;
    /**
     * Holds the photo entries of the replies and goes to the adapter with replyList; entries come
     * from a fetched page or from RtPhotoDao.
     */
    List attitudeUsers;
    /**
     * Photos of rt itself; may be null when the intent has no "rtphotolist", so share and report
     * check for null.
     */
    List photoInfos;

    LinearLayout attitudeButton;
    LinearLayout replyButton;
    ImageView attitudeIcon;
    /**
     * True when rt's getAge matches the measurement sequence and getValid holds; the adapter gets
     * it through each setData call.
     */
    boolean isOwner = false;

    /**
     * Parallel lists: index i pairs a changed id with 1 (liked) or 0 (not liked).
     */
    ArrayList changedIds;
    ArrayList attitudeStates;

    /**
     * Needs onCreate to have set rt, photoInfos, the views and handler first. With getExp() > 0
     * and no id, the rt is fetched; with an id, the intent data is bound at once. Otherwise it is
     * fetched only when rtReplyId > 0; if not, both buttons stay disabled.
     */
    private void setupList()
    {
        // Must run before the CollectStore check below, which looks up the action_attitude menu
        // item.
        this.setupToolbar();

        // Each load-more request asks for the next page from offset replyList.size().
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadReplies();
            }
        });
        // Stay disabled until rt is bound, here or in the MSG_RT_LOADED branch.
        replyButton.setEnabled(false);
        attitudeButton.setEnabled(false);

        // The adapter gets these exact list instances; later setData calls pass the same objects
        // again.
        replyList = new ArrayList();
        attitudeUsers = new ArrayList();
        // isOwner is still false here; it is recomputed once rt is bound and reaches the adapter
        // on the next setData.
        adapter = new RtReplyAdapter(this, screenWidth, replyList, attitudeUsers, false, isOwner, app.getMeasurement().getSequence());
        listView.getRefreshableView().setAdapter(adapter);
        if(rt.getExp() > 0)
        {
            if(rt.getId() == 0)
                loadRt();
            else
            {
                headView.bind(rt, photoInfos, false);
                isOwner = (rt.getAge() == app.getMeasurement().getSequence() && app.getMeasurement().getValid());
                // Replies are requested only when the reply count (getHp) is positive.
                if(rt.getHp() > 0)
                {
                    listView.setLoadingMore(true);
                    loadReplies();
                }

                // The icon follows the "isattituded" extra here, while the MSG_RT_LOADED path
                // checks AttitudeStore instead.
                if(rt.isVerified())
                {
                    attitudeIcon.setImageResource(R.drawable.attituded);
                }
                else attitudeIcon.setImageResource(R.drawable.attitude);
                replyButton.setEnabled(true);
                attitudeButton.setEnabled(true);
            }
            CollectStore cs = new CollectStore(context);
            if(cs.isCollected(rt.getExp()))
            {
                attituded = true;
                toolbar.getMenu().findItem(R.id.action_attitude).setTitle(R.string.action_attituded);
            }
        }
        else if(rtReplyId > 0)
            loadRt();

        adapter.setReplyListener(new RtReplyAdapter.ReplyClickListener() {
            @Override
            public void onReplyTap(final int position) {
            	// The argument is compared with reply ids, so it is treated as an id and not a
            	// list index.
            	Iterator iterator = replyList.iterator();
                PlayerProfile tempRt;
            	boolean liked=false;
            	// Flip the flag on every reply with this id; the last match decides the request
            	while (iterator.hasNext()) {
                	tempRt = (PlayerProfile)iterator.next();
                	if(tempRt.getId()==position) {
                		// A positive getVip counts as set: vip 1 becomes 0 and sends false, vip 0
                		// becomes 1 and sends true.
                		if (tempRt.getVip() > 0) {
                			tempRt.setVip(0);
                			liked=false;
                		} else {
                			tempRt.setVip(1);
                			liked=true;
                		}
                	}
                }
            	// The list updates at once; the request runs afterwards on its own thread and its
            	// result is not checked.
            	adapter.notifyDataSetChanged();
                final boolean finalLiked = liked;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        new TopRtRequest().requestTopRt(position, finalLiked);
                    }
                }.start();
            }

            @Override
            public void onReplyDelete(final int replyId) {
                // deleteReply runs only from the OK button; Cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.reply_dialog_content);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(context.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteReply(replyId);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onReplyLikeChanged(int id, boolean liked) {
                // Keeps the like change so isBackAllowed can report it.
                toggleAttitudeRecord(id, liked);
            }
        });
    }

    private void deleteReply(final int replyId)
    {
        // Only the first reply with a matching id is removed. The count drops by one, for example
        // getHp 5 becomes 4, and the header shows the new number.
        for(int i = 0; i < replyList.size(); i++)
        {
            if(((PlayerProfile)replyList.get(i)).getId() == replyId)
            {
                replyList.remove(i);
                adapter.setData(replyList, attitudeUsers, isOwner);
                rt.setHp(rt.getHp() - 1);
                headView.setReplyNum(rt.getHp());
                changed = true;
                break;
            }
        }

        // The server delete is sent even when no local reply matched, and its result is ignored.
        new Thread() {
            @Override
            public void run() {
                new DeleteRtRequest().deleteRt(replyId);
            }
        }.start();
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_rt_view);
        // A false getPaused means reversed order (the request sends 1), so the title starts as
        // reversed.
        if(!app.getSettings().getPaused())
            toolbar.getMenu().findItem(R.id.action_reverse).setTitle(R.string.action_reversed);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // && binds tighter than ||, so clicks are ignored while rt has no id yet, and the
                // reverse item is ignored while a page is loading.
                if(rt.getId() == 0 || item.getItemId() == R.id.action_reverse && listView.isLoadingMore())
                    return false;

                if (item.getItemId() == R.id.action_share) {
                    // Stays empty when rt has no photos; otherwise the first photo's URL is
                    // shared.
                    String photoUrl = "";
                    if(photoInfos != null && photoInfos.size() > 0)
                        photoUrl = ((RtPhotoInfo)photoInfos.get(0)).getPhotoUrl();
                    Intent intent = new Intent();
                    intent.putExtra("content", rt.getPhone());
                    intent.putExtra("photourl", photoUrl);
                    intent.setClass(context, ShareActivity.class);
                    context.startActivity(intent);
                } else if (item.getItemId() == R.id.backbtn) {
                    // Report extras carry the author, the message id widened to long, the content
                    // and the first photo URL.
                    String photoUrl = "";
                    if(photoInfos != null && photoInfos.size() > 0)
                        photoUrl = ((RtPhotoInfo)photoInfos.get(0)).getPhotoUrl();
                    Intent intent = new Intent();
                    intent.setClass(context, UserReportActivity.class);
                    intent.putExtra("report_type", 0);
                    intent.putExtra("report_userid", rt.getAge());
                    intent.putExtra("report_username", rt.getName());
                    intent.putExtra("report_messageid", (long)rt.getId());
                    intent.putExtra("report_content", rt.getPhone());
                    intent.putExtra("report_photourl", photoUrl);
                    context.startActivity(intent);
                } else if (item.getItemId() == R.id.action_attitude) {
                	// The local store changes first, then the flag flips, and the thread sends the
                	// new state to the server.
                	CollectStore cs = new CollectStore(context);
                	if(attituded) {
                		cs.deleteByContentId(rt.getId());
                		item.setTitle(R.string.action_attitude);
                	} else {
                		cs.addContentId(rt.getId());
                		item.setTitle(R.string.action_attituded);
	                }
	                attituded = !attituded;
	                new Thread() {
		                @Override
		                public void run() {
		                	new CollectRtRequest().requestCollectRt(rt.getId(),null,attituded);
		                }
	                }.start();
                } else if (item.getItemId() == R.id.action_reverse) {
                    // Flips the app-wide order setting, then sets the title to match the new
                    // value.
                    app.getSettings().setPaused(!app.getSettings().getPaused());
                    if(!app.getSettings().getPaused())
                        item.setTitle(R.string.action_reversed);
                    else item.setTitle(R.string.action_reverse);
                    if(rt.getHp() > 0 && !listView.isLoadingMore())
                    {
                        // When every reply is loaded a local reverse is enough; for example getHp
                        // 10 and 10 loaded. With getHp 40 and 25 loaded, only one end of the list
                        // is present, so the list is cleared and reloaded from offset 0 in the new
                        // order.
                        if(replyList.size() >= rt.getHp())
                        {
                            Collections.reverse(replyList);
                            adapter.setData(replyList, attitudeUsers, isOwner);
                        }
                        else
                        {
                            if(replyList.size() > 0)
                            {
                                replyList.clear();
                                attitudeUsers.clear();
                                adapter.setData(replyList, attitudeUsers, isOwner);
                            }

                            listView.setLoadingMore(true);
                            loadReplies();
                        }
                    }
                }

                // Returning false leaves the click open to other handling.
                return false;
            }
        });
    }

   /**
    * Fetches the next page of 25, using replyList.size() as the offset and 1 for reversed order.
    * The page goes to the main thread via loadedReplies, and reply photos go there with the
    * message to be added to attitudeUsers.
    */
   private void loadReplies()
    {
        // Load-more is turned back on here; handleMessage turns it off when a page comes back
        // short.
        listView.setLoadMoreEnabled(true);
        new Thread()
        {
            @Override
            public void run() {
                int x = !app.getSettings().getPaused() ? 1 : 0;
                ReplyRtRequest request = new ReplyRtRequest(context);
                int requestCode = request.requestReplyRts(rt.getExp(), replyList.size(), 25, x);
                if (requestCode == 0)
                {
                    List photos = null;
                    // A zero total still sends MSG_REPLIES_LOADED with an empty page, so the
                    // handler stops loading and disables load-more.
                    if(request.getTotalResult() > 0)
                    {
                        loadedReplies = request.getRts();
                        AttitudeStore as = new AttitudeStore(context);
                        // The loop variable hides the rt field. A reply counts as verified only
                        // when getMana is positive and AttitudeStore has its id under type 11.
                        for(PlayerProfile rt : (List<PlayerProfile>)loadedReplies)
                        {
                        	if(rt.getMana()>0)
                        		rt.setVerified(as.isLiked(rt.getId(), 11));
                        	else rt.setVerified(false);
                        }
                        if(request.getRtPhotoTotal() > 0)
                            photos = request.getRtPhotos();
                    }
                    else loadedReplies = new ArrayList();
                    // photos stays null when the page has none, and the handler then skips addAll.
                    handler.obtainMessage(MSG_REPLIES_LOADED, photos).sendToTarget();
                }
                else
                {
                    handler.sendEmptyMessage(MSG_REPLIES_FAILED);
                }
            }
        }.start();
    }

    private void loadRt()
    {
        rtLoading = true;
        new Thread()
        {
            @Override
            public void run() {
                TopicRtRequest request = new TopicRtRequest(context);
                // Looks up the rt by topic id (getExp) and rtReplyId; a failed request or an empty
                // result both end in MSG_RT_FAILED.
                int requestCode = request.requestTopicRtById(rt.getExp(), rtReplyId);
                if (requestCode == 0)
                {
                    if(request.getTotalResult() > 0)
                    {
                        // The field is replaced on the worker thread before the message is sent,
                        // so handleMessage reads the new rt.
                        rt = (PlayerProfile)request.getRts().get(0);
                        // The rt's photos pass through AppUtils.filterUniqueByType with the new
                        // rt's id.
                        photoInfos = AppUtils.filterUniqueByType(request.getRtPhotos(), rt.getId());
                        handler.sendEmptyMessage(MSG_RT_LOADED);
                    }
                    else
                        handler.sendEmptyMessage(MSG_RT_FAILED);
                }
                else
                {
                    handler.sendEmptyMessage(MSG_RT_FAILED);
                }
            }
        }.start();
    }

    private void toggleAttitudeRecord(int rtId, boolean liked)
    {
        if(changedIds == null)
        {
            changedIds = new ArrayList();
            attitudeStates = new ArrayList();
        }

        // A second toggle of the same id cancels the first: liking 7 adds [7]/[1], and unliking 7
        // removes both entries.
        for(int i = 0; i < changedIds.size(); i++)
        {
            // The cast unboxes the stored Integer so it compares as an int value.
            if((Integer)changedIds.get(i) == rtId)
            {
                changedIds.remove(i);
                attitudeStates.remove(i);
                return;
            }
        }

        changedIds.add(rtId);
        attitudeStates.add(liked ? 1 : 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_REPLIES_LOADED)
        {
            // A page under 25 is taken as the last one; for example 12 rows turn load-more off.
            if(loadedReplies.size() < 25)
                listView.setLoadMoreEnabled(false);
            if(msg.obj != null)
                attitudeUsers.addAll((List)msg.obj);
            for(int i = 0; i < loadedReplies.size(); i++)
            {
                // Replies whose author id is in IdCache are left out of the list.
                if(!IdCache.containsId(context, ((PlayerProfile)loadedReplies.get(i)).getAge()))
                    replyList.add((PlayerProfile)loadedReplies.get(i));
            }
            if(loadedReplies.size() > 0)
                adapter.setData(replyList, attitudeUsers, isOwner);
            loadedReplies = null;
            // More shown replies than the header count means the count is stale; for example getHp
            // 3 with 4 replies refetches rt.
            if(rt.getHp() < replyList.size())
                loadRt();
            // Ends the loading state on every loaded page, including an empty one.
            listView.stopLoadingMore();
        }
        else if(msg.what == MSG_RT_LOADED)
        {
            rtLoading = false;
            headView.bind(rt, photoInfos, false);
            isOwner = (rt.getAge() == app.getMeasurement().getSequence() && app.getMeasurement().getValid());
            // Starts the first page only when nothing is loaded or loading, so this cannot overlap
            // a request already under way.
            if(rt.getHp() > 0 && replyList.size() == 0 && !listView.isLoadingMore())
            {
                listView.setLoadingMore(true);
                loadReplies();
            }

            AttitudeStore as = new AttitudeStore(context);
            // The fetched rt counts as liked only when getMana is positive and AttitudeStore has
            // its topic id under type 10.
            if(rt.getMana() > 0 && as.isLiked(rt.getExp(), 10))
            {
                rt.setVerified(true);
                attitudeIcon.setImageResource(R.drawable.attituded);
            }
            else
            {
                rt.setVerified(false);
                attitudeIcon.setImageResource(R.drawable.attitude);
            }

            replyButton.setEnabled(true);
            attitudeButton.setEnabled(true);
        }
        else if(msg.what == MSG_REPLIES_FAILED)
        {
            listView.stopLoadingMore();
            listView.setLoadMoreEnabled(false);
            // `paused` comes from the base class; the toast is shown only when it is false.
            if(!paused)
                Toast.makeText(getApplicationContext(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
        }
        else if(msg.what == MSG_RT_FAILED)
        {
            rtLoading = false;
            if(!paused)
                Toast.makeText(getApplicationContext(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 matches the startActivityForResult call in onClick for a new reply.
        if(requestCode == 3 && resultCode == RESULT_OK)
        {
            // The new reply is read back from ReplyDao by "newrtid"; it is kept only when getCoins
            // is 1 and it belongs to this topic.
            PlayerProfile reply = new ReplyDao(context).queryRt(1, data.getIntExtra("newrtid", 0));
            if(reply != null && reply.getCoins() == 1 && reply.getExp() == rt.getExp())
            {
                rt.setHp(rt.getHp() + 1);
                // Going by the intent keys in onCreate, email holds rttime and nickname holds
                // replytime, so the new reply's time becomes rt's last-reply time.
                rt.setNickname(reply.getEmail());
                headView.setReplyNum(rt.getHp());
                changed = true;
                reply.setPremium(app.getMeasurement().getValid());
                reply.setPoints(app.getTrainingInfo().getStepCount());
                // In reversed order, a list still able to load more returns here with the count
                // already raised, and the reply arrives with a later page. Otherwise it goes at
                // the end, or at the top in the other order.
                if(!app.getSettings().getPaused())
                {
                    if(listView.isLoadMoreEnabled())
                        return;
                    replyList.add(reply);
                }
                else replyList.add(0, reply);
                // getWins holds the photo count ("rtphotonum"), so the reply's photos come from
                // RtPhotoDao only when it has any.
                if(reply.getWins() > 0)
                {
                    RtPhotoDao dao = new RtPhotoDao(context);
                    attitudeUsers.addAll(dao.findByRtId(reply.getId()));
                }
                adapter.setData(replyList, attitudeUsers, isOwner);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == replyButton.getId())
        {
            Intent intent = new Intent();
            // The extras tell NewRtActivity which topic, rt and author the reply belongs to.
            intent.putExtra("replytopicid", rt.getExp());
            intent.putExtra("replyrtid", rt.getId());
            intent.putExtra("replyuserid", rt.getAge());
            intent.putExtra("replyusername", rt.getName());
            intent.putExtra("groupid", rt.getLevel());
            intent.setClass(this, NewRtActivity.class);
            this.startActivityForResult(intent, 3);
        }
        else if(v.getId() == attitudeButton.getId())
        {
	        // The state flips locally first, and BackgroundTasks syncs it with type 10.
	        rt.setVerified(!rt.isVerified());
	        BackgroundTasks.syncInBackground(context, 10, rt.getId(), rt.getAge(), rt.isVerified());
	        if(rt.isVerified())
	        {
		        attitudeIcon.setImageResource(R.drawable.attituded);
	        }
	        else attitudeIcon.setImageResource(R.drawable.attitude);

	        // Scales from 1.5 to 1.0 around a pivot at 50% width and 70% height, for 300 ms after
	        // a 200 ms delay.
	        Animation attituded_anim=new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.7F);
	        attituded_anim.setDuration(300L);
	        attituded_anim.setStartOffset(200L);
	        attitudeIcon.setAnimation(attituded_anim);
	        // Recorded so the caller gets the final state from the activity result.
	        toggleAttitudeRecord(rt.getId(), rt.isVerified());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(1);
        this.setContentView(R.layout.activity_view_rt);
        toolbar.setTitle(R.string.view_rt_title);

        // Missing int extras default to 0; a rt id of 0 makes setupList fetch the rt.
        rtReplyId = getIntent().getIntExtra("rtreplyid", 0);
        rt = new PlayerProfile();
        rt.setExp(getIntent().getIntExtra("topicid", 0));
        rt.setId(getIntent().getIntExtra("rtid", 0));
        rt.setAge(getIntent().getIntExtra("userid", 0));
        rt.setName(getIntent().getStringExtra("username"));
        rt.setScore(getIntent().getIntExtra("usersex", 0));
        rt.setGold(getIntent().getIntExtra("usertype", 0));
        rt.setRank(getIntent().getIntExtra("userlevel", 0));
        rt.setBio(getIntent().getStringExtra("headphotourl"));
        rt.setWebsite(getIntent().getStringExtra("headthumbnailphotourl"));
        rt.setEmail(getIntent().getStringExtra("rttime"));
        rt.setPhone(getIntent().getStringExtra("rtcontent"));
        rt.setWins(getIntent().getIntExtra("rtphotonum", 0));
        rt.setLevel(getIntent().getIntExtra("groupid", 0));
        rt.setMana(getIntent().getIntExtra("attitudenum", 0));
        rt.setHp(getIntent().getIntExtra("replynum", 0));
        rt.setNickname(getIntent().getStringExtra("replytime"));
        rt.setVerified(getIntent().getBooleanExtra("isattituded", false));
        rt.setPremium(getIntent().getBooleanExtra("ismemberuser", false));
        rt.setPoints(getIntent().getIntExtra("curtraininglevel", 0));
        photoInfos = getIntent().getParcelableArrayListExtra("rtphotolist");

        attitudeButton = (LinearLayout)findViewById(R.id.attituderl);
        replyButton = (LinearLayout)findViewById(R.id.replyrl);
        attitudeIcon = (ImageView)findViewById(R.id.attitude);
        attitudeButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        listView = (PullRefreshListView)findViewById(R.id.listview);
        // Added as a non-selectable header, so it scrolls with the replies.
        headView = new ViewRtHeadView(context, screenWidth);
        listView.getRefreshableView().addHeaderView(headView, null, false);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.setDivider(false);

        // Must exist before setupList, which can start threads that post to it.
        handler = new Handler(this);
        setupList();
    }

    @Override
    protected boolean isBackAllowed() {
        // A result is set only when a like or the reply count changed; back is always allowed.
        if(changedIds != null && changedIds.size() > 0 || changed)
        {
            Intent intent = new Intent();
            if(changedIds != null && changedIds.size() > 0)
            {
                intent.putIntegerArrayListExtra("rtid", changedIds);
                intent.putIntegerArrayListExtra("isattituded", attitudeStates);
            }
            if(changed)
            {
                // Sends the current reply count so the caller can update its copy.
                intent.putExtra("topicid", rt.getId());
                intent.putExtra("replynum", rt.getHp());
            }
            setResult(RESULT_OK, intent);
        }
        return true;
    }
}

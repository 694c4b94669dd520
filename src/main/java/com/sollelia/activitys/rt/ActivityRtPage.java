/*
 * Shows the rt list of one activity under a header: an activity detail head for clickType 0, or a
 * survey head for clickType 1. Setup comes from intent extras. Network requests run on new
 * threads, store their results in fields such as pendingItems, details or surveyItems, and post a
 * message to the handler. Its handleMessage runs on the thread that created it in onCreate and
 * updates the views. Rt pages are loaded only after the header is in place, and each successful
 * page is merged into items and photos for the adapter. New rts written from the toolbar menu come
 * back through onActivityResult.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.request.AddActivityRequest;
import app.request.GetActivityRequest;
import app.request.GetActivityRtRequest;
import app.survey.GetSurveyQuestionsRequest;
import app.db.AttitudeStore;
import app.db.ReplyDao;
import app.db.RtPhotoDao;

import util.AppUtils;
import util.IdCache;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.rt.view.RtActivityHeadView;
import com.sollelia.activitys.rt.view.RtActivitySurveyHeadView;
import com.sollelia.activitys.rt.view.RtCellAdapter;
import com.sollelia.model.PagedResult;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.view.PullRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class ActivityRtPage extends baseActivityWithTitlebar implements Handler.Callback {
    /**
     * Whether the toolbar offers the write-rt menu; set from the intent and overwritten by a
     * loaded activity head.
     */
    boolean writeRtEnabled;
    String activityName;
    int activityId;
    /**
     * 0 selects the activity detail header and 1 a survey header built from clickCode; other
     * values add no header and start no loading.
     */
    int clickType;
    String clickCode;
    int activityStatus;
    String webpageUrl;
    String posterUrl;
    /**
     * Activity detail sections; when null after onCreate, the head is fetched from the network
     * first.
     */
    List details;
    RtActivityHeadView headView;
    RtActivitySurveyHeadView surveyHeadView;

    List surveyItems;
    Handler handler;
    RtCellAdapter adapter;
    PullRefreshListView listView;
    /**
     * Loaded rts as PlayerProfile objects in display order; the last one's nickname is the key for
     * the next page.
     */
    List items;
    /**
     * Filled on a worker thread by fetchRtPage, then consumed and cleared by handleMessage on
     * msgLoadMoreOk.
     */
    List pendingItems;
    List pendingPhotos;
    List photos;
    /**
     * Message codes posted by the worker threads to handleMessage; the three failure codes share
     * one branch.
     */
    final int msgLoadMoreOk = 1;
    final int msgLoadMoreFailed = 2;
    final int msgHeadLoaded = 3;
    final int msgHeadFailed = 4;
    final int msgSurveyLoaded = 5;
    final int msgSurveyFailed=6;
    private void initList(){
        // Pull-to-refresh is disabled in onCreate, so this listener has no work.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // Reaching the end of the list fetches the next page while load-more is enabled.
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreRts();
            }
        });

        photos = new ArrayList();
        items = new ArrayList();
        adapter = new RtCellAdapter(this, items, photos, true, true, screenWidth,false,false,false);
        listView.getRefreshableView().setAdapter(adapter);

        if(clickType==0) {
            headView = new RtActivityHeadView(this,screenWidth);
            headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Details passed in the intent let the header be built at once; otherwise it is
            // fetched, and the same steps run in handleMessage on msgHeadLoaded.
            if (details == null)
                loadActivityHead();
            else {
                headView.addDetailSections(details, activityName, posterUrl, webpageUrl);
                listView.getRefreshableView().addHeaderView(headView, null, false);
                // The header goes in first, then load-more is turned on and marked busy so the
                // loading indicator shows while the first page is fetched.
                listView.setLoadMoreEnabled(true);
                listView.setLoadingMore(true);
                loadMoreRts();
            }
        }
        else if(clickType==1)
        {
            surveyHeadView = new RtActivitySurveyHeadView(context,screenWidth);
            surveyHeadView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            int surveyId= AppUtils.parseClampedInt(clickCode, Integer.MAX_VALUE,0,0);
            loadSurvey(surveyId);
        }
    }

    /**
     * Runs on a worker thread and returns true whenever the request succeeds, even with no rows;
     * then pendingItems is an empty list and pendingPhotos is left as it was.
     */
    private boolean fetchRtPage() {
        GetActivityRtRequest getRtRequest = new GetActivityRtRequest(context);
        int isstart = 0;
        String maxnickname = "";
        // page after the last loaded rt, or start from the beginning
        if (items.size() > 0) {
            maxnickname = ((PlayerProfile) items.get(items.size() - 1)).getNickname();
        } else
            isstart = 1;
        // Requests a page of 25 keyed by maxnickname, with isstart 1 for the first page.
        int ret = getRtRequest.fetchActivityRts(activityId, -1, -1, "", maxnickname, isstart, 25, 2);
        if (ret == 0) {
            if (getRtRequest.getTotalCount() > 0) {
                pendingItems = getRtRequest.getRts();
                AttitudeStore attitudeDao = new AttitudeStore(context);
                for (int i = 0; i < pendingItems.size(); i++) {
                    PlayerProfile profile = (PlayerProfile) pendingItems.get(i);
                    // Only rts with positive getMana are looked up in AttitudeStore; the rest are
                    // marked not verified.
                    if (profile.getMana() > 0) {
                        profile.setVerified(attitudeDao.isLiked(profile.getId(), 10));
                    } else {
                        profile.setVerified(false);
                    }
                }
                pendingPhotos = new ArrayList();
                if (getRtRequest.getRtPhotoTotal() > 0) {
                    // Photos are collected here and appended to the adapter's list on the UI thread.
                    for (int i = 0; i < getRtRequest.getRtPhotos().size(); i++) {
                        pendingPhotos.add((RtPhotoInfo) getRtRequest.getRtPhotos().get(i));
                    }
                }
            } else {
                pendingItems = new ArrayList();
            }
            return true;
        }
        return false;
    }
    /**
     * Adds the write-rt menu only once: it can be called from onCreate and again on msgHeadLoaded,
     * and the action_rt view exists after the first inflation.
     */
    private void setupMenu()
    {
        View addIcon = toolbar.findViewById(R.id.action_rt);
        if (addIcon == null) {
            toolbar.inflateMenu(R.menu.menu_add_rt);
            Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() ==R.id.action_rt) {
                        Intent intent = new Intent();
                        intent.putExtra("activityid",activityId);
                        intent.putExtra("groupid", 101);
                        intent.setClass(ActivityRtPage.this, NewRtActivity.class);
                        // Request code 3 is handled in onActivityResult, which inserts the new rt
                        // into the list.
                        ActivityRtPage.this.startActivityForResult(intent, 3);
                    }
                    return false;
                }
            };
            toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }
    /**
     * Sends AddActivityRequest for this activity on a background thread; its result is not read.
     */
    private void requestActivityInfo() {
        new Thread() {
            @Override
            public void run() {
                AddActivityRequest request = new AddActivityRequest();
                request.addActivity(activityId, 0);
            }
        }.start();
    }

    private void loadActivityHead() {
        new Thread() {
            @Override
            public void run() {
                GetActivityRequest request = new GetActivityRequest();
                int ret = request.fetchActivities(activityId, -1, -1, 1);
                if (ret == 0) {
                    // Succeeds only when exactly one activity comes back; zero or several count as
                    // failure.
                    if (request.getTotalCount() == 1) {
                        PagedResult activityInfo = (PagedResult) request.getActivities().get(0);
                        // These fields are written on the worker thread and read by handleMessage
                        // once msgHeadLoaded arrives.
                        activityName = activityInfo.getTitle();
                        activityStatus = activityInfo.getTotal();
                        posterUrl = activityInfo.getSubtitle();
                        webpageUrl = activityInfo.getFilter();
                        details = activityInfo.getItems();
                        writeRtEnabled = activityInfo.isHasMore();
                        handler.sendEmptyMessage(msgHeadLoaded);
                    } else {
                        handler.sendEmptyMessage(msgHeadFailed);
                    }
                } else {
                    handler.sendEmptyMessage(msgHeadFailed);
                }

            }
        }.start();
    }
    /**
     * Each call starts its own thread that runs fetchRtPage and reports success or failure to the
     * handler.
     */
    private void loadMoreRts() {
        new Thread() {
            @Override
            public void run() {
                if (fetchRtPage()) {
                    handler.sendEmptyMessage(msgLoadMoreOk);
                } else {
                    handler.sendEmptyMessage(msgLoadMoreFailed);
                }

            }
        }.start();
    }
    private void loadSurvey(final int surveyId)
    {
        new Thread(){
            @Override
            public void run() {
                GetSurveyQuestionsRequest request=new GetSurveyQuestionsRequest();
                int ret = request.requestQuestions(-1, surveyId);
                if(ret==0)
                {
                    // A survey with no questions is treated as a failure.
                    if(request.getTotalResult()>0)
                    {
                        surveyItems=request.getQuestions();
                        handler.sendEmptyMessage(msgSurveyLoaded);
                    }else{
                        handler.sendEmptyMessage(msgSurveyFailed);
                    }
                }else{
                    handler.sendEmptyMessage(msgSurveyFailed);
                }
            }
        }.start();
    }
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // The loaded title replaces the one from the intent, and the menu is added if the
            // loaded head allows writing.
            case msgHeadLoaded:
                toolbar.setTitle(activityName);
                if (writeRtEnabled)
                    setupMenu();
                // Same header steps as in initList when details come with the intent.
                headView.addDetailSections(details, activityName, posterUrl, webpageUrl);
                listView.getRefreshableView().addHeaderView(headView, null, false);
                listView.setLoadMoreEnabled(true);
                listView.setLoadingMore(true);
                loadMoreRts();
                break;
            case msgSurveyLoaded:
                surveyHeadView.setData(surveyItems);
                listView.getRefreshableView().addHeaderView(surveyHeadView, null, false);
                listView.setLoadMoreEnabled(true);
                listView.setLoadingMore(true);
                loadMoreRts();
                break;
            case msgLoadMoreOk:
                // A page shorter than 25 is the last one, so load-more is turned off.
                if (pendingItems.size() < 25) {
                    listView.setLoadMoreEnabled(false);
                }
                for (int i = 0; i < pendingItems.size(); i++) {
                    // Rts whose getAge is already in IdCache are skipped.
                    if (!IdCache.containsId(context, ((PlayerProfile) pendingItems.get(i)).getAge()))
                        items.add((PlayerProfile) pendingItems.get(i));
                }
                // pendingPhotos is null when the request returned no rows, since fetchRtPage then
                // leaves it unset or as cleared below.
                if (pendingPhotos != null)
                    photos.addAll(pendingPhotos);
                if (pendingItems.size() > 0)
                    adapter.setData(items, photos);
                pendingItems = null;
                pendingPhotos = null;
                listView.stopLoadingMore();
                break;
            case msgLoadMoreFailed:
            case msgHeadFailed:
            case msgSurveyFailed:
                // The toast is skipped while paused. An active load-more is stopped and disabled
                // for every failure, so scrolling does not retry.
                if (!paused)
                    Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                if (listView.isLoadingMore()) {
                    listView.setLoadMoreEnabled(false);
                    listView.stopLoadingMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Request code 1 carries like states for a list of rt ids and a new reply count for one
        // topic; each is applied only when its key is present.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle rtBundle = dataIntent.getExtras();
                if (rtBundle != null && rtBundle.containsKey("rtid")) {
                    ArrayList rtIds = rtBundle.getIntegerArrayList("rtid");
                    ArrayList likeStates = rtBundle.getIntegerArrayList("isattituded");
                    adapter.updateLikeStates(rtIds, likeStates);
                }
                if (rtBundle != null && rtBundle.containsKey("topicid")) {
                    int topicId = rtBundle.getInt("topicid");
                    int replies = rtBundle.getInt("replynum");
                    adapter.updateReplyCounts(topicId, replies);
                }

            }
        } else if (requestCode == 3) {
            // Request code 3 comes from the write-rt menu.
            if (resultCode == RESULT_OK) {
                ReplyDao replyDao = new ReplyDao(context);
                // The new rt is read from the local database. getCoins of 0 means a top-level rt,
                // which goes to the top. Otherwise it is a reply to getAttack.
                PlayerProfile newRtInfo = replyDao.queryRt(1, dataIntent.getIntExtra("newrtid", 0));
                if (newRtInfo != null) {
                    boolean isAdded = false;
                    if (newRtInfo.getCoins() == 0) {
                        isAdded = true;
                        // A new top-level rt gets the current user's valid flag and step count
                        // before being put first in items.
                        newRtInfo.setPremium(app.getCurrentUser().getValid());
                        newRtInfo.setPoints(app.getUserStats().getStepCount());
                        items.add(0, newRtInfo);
                        // Photos are loaded only when getWins is positive.
                        if (newRtInfo.getWins() > 0) {
                            RtPhotoDao photoDao = new RtPhotoDao(context);
                            List<RtPhotoInfo> rtPhotos = photoDao.findByRtId(newRtInfo.getId());
                            for (int i = 0; i < rtPhotos.size(); i++) {
                                photos.add(rtPhotos.get(i));
                            }
                        }
                    } else {
                        // a reply: update the rt it belongs to
                        for (Object entry : items) {
                            PlayerProfile item = (PlayerProfile) entry;
                            // The parent's getHp goes up by one and its nickname becomes the
                            // reply's getEmail. The last item's nickname is the next page key, so
                            // this also changes paging when the parent is last.
                            if (item.getId() == newRtInfo.getAttack()) {
                                item.setHp(item.getHp() + 1);
                                item.setNickname(newRtInfo.getEmail());
                                isAdded = true;
                                break;
                            }
                        }
                    }
                    // The adapter is refreshed only when something changed; a reply whose parent
                    // is not loaded is not shown.
                    if (isAdded)
                        adapter.setData(items, photos);
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rt_page);
        activityId = getIntent().getIntExtra("activityid", 0);
        activityName=getIntent().getStringExtra("activityname");
        activityStatus=getIntent().getIntExtra("activitystatus",0);
        // details may be null, which makes initList fetch the activity head.
        details = getIntent().getParcelableArrayListExtra("details");
        writeRtEnabled=getIntent().getBooleanExtra("enabledWriteRt",false);
        clickType=getIntent().getIntExtra("clicktype",0);
        clickCode=getIntent().getStringExtra("clickcode");
        posterUrl=getIntent().getStringExtra("activityposterurl");
        webpageUrl=getIntent().getStringExtra("activitywebpageurl");

        if(activityName==null)
            toolbar.setTitle(R.string.player_home);
        else
            toolbar.setTitle(activityName);

        if(writeRtEnabled)
            setupMenu();

        listView =(PullRefreshListView)findViewById(R.id.listview);
        listView.setPullToRefreshEnabled(false);
        listView.setDivider(false);
        // The handler must exist before initList, which may start threads that post to it. It is
        // built on this thread, so handleMessage runs on the UI thread.
        handler = new Handler(this);

        initList();
        requestActivityInfo();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops all video playback when the page leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
}

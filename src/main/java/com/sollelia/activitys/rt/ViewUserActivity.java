/*
 * Shows one user's profile header above a paged list of that user's posts, with a title bar that
 * fades in as the header scrolls away. onCreate finds the views, creates the Handler and calls
 * initView, which reads the user id, name and sex from the intent and starts loadUserInfo. The
 * user-info result decides whether loadPageCount runs first or the first page of posts is loaded
 * directly. Each loader runs on its own thread, stores its result in activity fields and posts a
 * message, so handleMessage applies every result on the main thread. The paging buttons and the
 * page picker change currentPage and call loadRtList again.
 */
package com.sollelia.activitys.rt;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.rt.view.RtCellAdapter;
import com.sollelia.activitys.rt.view.ViewUserHeadView;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.DeviceConfig;
import com.sollelia.view.NavigationPage;
import com.sollelia.view.popup.PopupSelectSingleView;

import app.db.AttitudeStore;
import app.db.RemarkUserDao;
import app.db.ReplyDao;
import app.db.UserListStore;
import app.rt.RtCountRequest;
import app.rt.TopicRtRequest;
import app.user.AddUserViewTimes;
import app.user.GetUserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewUserActivity extends baseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Intent extra keys read in initView; EXTRA_USER_ID_KEY holds the same key string as
     * EXTRA_USER_ID.
     */
    public static String EXTRA_USER_ID = "userid";
    public static String EXTRA_USER_NAME = "username";
    public static String EXTRA_SEX = "sex";

    public static String EXTRA_USER_ID_KEY = "userid";
    public static String EXTRA_ADD_ATTENTION = "addattention";

    RelativeLayout titleBarLayout;
    TextView titleView;
    ListView listView;
    ViewUserHeadView headView;

    /**
     * The posts and their photo data are replaced as whole lists by the loader thread and handed
     * to the adapter from handleMessage.
     */
    List rtList;
    List statusList;
    RtCellAdapter rtAdapter;

    Handler handler;

    int userId;
    String userName;
    int sex;

    /**
     * Remark name last read from RemarkUserDao in onResume; it is passed to the header when the
     * user info arrives.
     */
    String cachedRemark;
    DeviceConfig userInfo;

    NavigationPage pageNavigation;
    PopupWindow pagePopup;
    PopupSelectSingleView pageSelector;

    /**
     * currentPage is 1-based; pageCount stays 0 until a count is known and is capped at
     * MAX_PAGE_COUNT.
     */
    int currentPage;
    int pageCount;
    final int MAX_PAGE_COUNT = 99;

    /**
     * Message codes for handleMessage; the value 3 is not used by this activity.
     */
    final int MSG_RT_LIST_LOADED = 0;
    final int MSG_RT_LIST_FAILED = 1;
    final int MSG_PAGE_COUNT = 2;

    final int MSG_USER_INFO_LOADED = 4;
    final int MSG_USER_INFO_FAILED = 5;

    /**
     * Fetches page currentPage of this user's posts, 25 per page, in the background; the
     * navigation stays disabled until handleMessage receives the loaded or failed message.
     */
    private void loadRtList() {
        // Clearing and rebinding before the request empties the list on screen while the new page
        // loads.
        if (rtList.size() > 0) {
            rtList.clear();
            rtAdapter.setData(rtList, statusList);
        }
        showLoading();
        pageNavigation.setEnabled(false);
        Thread myThread = new Thread() {
            @Override
            public void run() {
                // The flag passed to the request is 1 only when the first page is requested, 0 for
                // every later page.
                boolean getTongXu = ViewUserActivity.this.currentPage == 1;
                TopicRtRequest topicRtRequest = new TopicRtRequest(context);
                int nResult = topicRtRequest.requestTopicRts(-1, -1, ViewUserActivity.this.userId,-1, getTongXu?1:0, -1, 0, -1, 0,
                        -1, "-1", "-1", "", "", ViewUserActivity.this.currentPage, 25, 2);
                // A result of 0 counts as success; any other value posts MSG_RT_LIST_FAILED.
                if (nResult == 0) {
                    if (topicRtRequest.getTotalResult() > 0) {
                        AttitudeStore attitudeStore = new AttitudeStore(context);
                        // Each post with getMana above 0 gets its verified flag from the local
                        // AttitudeStore lookup; posts with 0 or less are marked unverified without
                        // a lookup.
                        for (PlayerProfile item : (List<PlayerProfile>) topicRtRequest.getRts()) {
                            if (item.getMana() > 0) {
                                item.setVerified(attitudeStore.isLiked(item.getId(), 10));
                            } else {
                                item.setVerified(false);
                            }
                        }
                        rtList = topicRtRequest.getRts();
                        statusList = topicRtRequest.getRtPhotos();
                    } else {
                        // With zero results the list becomes empty, while statusList keeps its
                        // previous contents.
                        rtList = new ArrayList();
                    }
                    handler.sendEmptyMessage(MSG_RT_LIST_LOADED);
                } else {
                    handler.sendEmptyMessage(MSG_RT_LIST_FAILED);
                }
            }
        };
        myThread.start();
    }

    /**
     * Fetches the user's profile in the background; it counts as loaded only if the request
     * returns 0 and the profile's getVersion is above 0.
     */
    private void loadUserInfo() {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                GetUserInfo userInfoRequest = new GetUserInfo();
                msg.what = MSG_USER_INFO_FAILED;
                int nResult = userInfoRequest.requestUserInfo(ViewUserActivity.this.userId);
                if ((nResult == 0) && (userInfoRequest.getUserInfo().getVersion() > 0)) {
                    ViewUserActivity.this.userInfo = userInfoRequest.getUserInfo();
                    UserListStore userListStore = new UserListStore(ViewUserActivity.this.context);
                    // Writes the fetched profile into the local UserListStore together with the
                    // current time, the proxy host value and the file name derived from it.
                    userListStore.updateUser(ViewUserActivity.this.userInfo.getVersion(), ViewUserActivity.this.userInfo.getLabel(),
                            ViewUserActivity.this.userInfo.getVolume(), ViewUserActivity.this.userInfo.getRetryDelay(),
                            FileUtils.getFileName(ViewUserActivity.this.userInfo.getProxyHost(), true),
                            ViewUserActivity.this.userInfo.getProxyHost(), (long) System.currentTimeMillis(),
                            ViewUserActivity.this.userInfo.getDelayMs());
                    ViewUserActivity.this.handler.sendEmptyMessage(MSG_USER_INFO_LOADED);
                } else {
                    ViewUserActivity.this.handler.sendEmptyMessage(MSG_USER_INFO_FAILED);
                }
                //add user view times
                if (ViewUserActivity.this.app.getCurrentUser().getSequence() != ViewUserActivity.this.userId) {
                    new AddUserViewTimes().addUserViewTimes(ViewUserActivity.this.userId);
                }
            }
        };
        myThread.start();
    }

    /**
     * Derives the page count from the total post count by ceiling division by 25, capped at 99;
     * e.g. 51 posts give 51/25 = 2 plus 1 for the remainder, so 3 pages, and 3000 posts give 120,
     * cut to 99. A failed request or a zero count posts nothing.
     */
    private void loadPageCount() {
        Thread myThread = new Thread() {
            @Override
            public void run() {
                RtCountRequest request = new RtCountRequest();
                // Reads userInfo, so this may only run after MSG_USER_INFO_LOADED has set that
                // field.
                int nResult = request.requestRtCount(ViewUserActivity.this.userInfo.getVersion(), -1, 0, -1, -1, -1, 0);
                if ((nResult == 0) && (request.getCount() > 0)) {
                    if (request.getCount() % 25 > 0) {
                        ViewUserActivity.this.pageCount = (request.getCount() / 25) + 1;
                    } else {
                        ViewUserActivity.this.pageCount = request.getCount() / 25;
                    }
                    if (ViewUserActivity.this.pageCount > MAX_PAGE_COUNT){
                        ViewUserActivity.this.pageCount = MAX_PAGE_COUNT;
                    }
                    ViewUserActivity.this.handler.sendEmptyMessage(MSG_PAGE_COUNT);
                }
            }
        };
        myThread.start();
    }

    /**
     * Sets up the adapter and the scroll-driven title bar, reads the intent extras and starts
     * loading; it needs the views and the handler that onCreate prepares first.
     */
    private void initView() {
        rtList = new ArrayList<>();
        statusList = new ArrayList();
        rtAdapter = new RtCellAdapter(this, rtList, statusList, true, true,
                screenWidth, false, false, false);
        listView.setAdapter(rtAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header is the first visible item, alpha is twice the header's scroll
                // offset in dp beyond 88, clamped to 0..255; e.g. header top at -150dp gives
                // 2*(150-88) = 124 and the title stays hidden, while -170dp gives 164 and shows
                // it. Once the header has scrolled off, the bar is fully opaque.
                if (totalItemCount >= 1) {
                    int nAlpha = 255;
                    if (firstVisibleItem == 0) {   //表明只有head时
                        View firstCell = listView.getChildAt(0);
                        // getChildAt can return null before the list has laid out its children.
                        if (firstCell == null) {
                            return;
                        }
                        int nHeight = -AppUtils.pxToDp(context, firstCell.getTop());
                        nHeight -= 88; //表示头像距离标题栏的位移
                        nAlpha = 2 * nHeight;
                        if (nAlpha < 0) {
                            nAlpha = 0;
                        }
                        if (nAlpha > 255) {
                            nAlpha = 255;
                        }
                    }
                    titleBarLayout.getBackground().setAlpha(nAlpha);//0~255透明度值
                    // The title text appears only once the bar is more than 150 of 255 opaque.
                    if (nAlpha > 150) {
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        userName = getIntent().getStringExtra(EXTRA_USER_NAME);
        sex = getIntent().getIntExtra(EXTRA_SEX, 0);

        // The bar starts fully transparent and without a title so it blends into the header.
        titleBarLayout.getBackground().setAlpha(0);//0~255透明度值
        titleView.setVisibility(View.INVISIBLE);
        titleView.setText(userName);

        // The header shows the intent data at once, before the network profile arrives.
        headView.bindBasicUser(userId, userName, sex, null, this);

        // A missing or non-positive id, which defaults to 0, leaves only the basic header and
        // requests nothing.
        if (userId <= 0) {
            return;
        }

        loadUserInfo();

        // Until a count arrives the navigation shows page 1 of 0 and stays disabled.
        currentPage = 1;
        pageCount = 0;
        pageNavigation.setPageInfo(currentPage, pageCount);
        pageNavigation.setEnabled(false);
    }

    /**
     * The selector and popup are built on the first call and reused; later calls only move the
     * selection to currentPage. Page labels fill the rt_page format string with 1 to pageCount.
     */
    private void showPageSelector() {
        if (pageSelector == null) {
            pageSelector = new PopupSelectSingleView(context, screenHeight);
            String pageInfo[] = new String[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pageInfo[i] = String.format(context.getResources().getString(R.string.rt_page), (i + 1));
            }
            // Selector indexes are 0-based and pages 1-based, hence the minus one here and the
            // plus one in onItemSelected.
            pageSelector.setItemsWithoutChecked(pageInfo, currentPage - 1);

            pageSelector.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                @Override
                public void onOutsideTouch() {
                    pagePopup.dismiss();
                }

                @Override
                public void onItemSelected(int nIndex) {
                    ViewUserActivity.this.currentPage = nIndex + 1;
                    loadRtList();
                    pagePopup.dismiss();
                }
            });
        } else {
            pageSelector.setSelectedIndex(currentPage - 1);
        }
        if (pagePopup == null) {
            pagePopup = new PopupWindow(pageSelector, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            pagePopup.setFocusable(true);
            pagePopup.setOutsideTouchable(true); // 设置点击框外可使其消失
            pagePopup.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(context, R.color.ColorTransparent)));
        }
        pagePopup.showAtLocation(pageNavigation, Gravity.CENTER, 0, 0);
    }

    /**
     * Applies on the main thread whatever the loader threads stored in fields; returning false
     * lets the Handler's own handleMessage run too, which a plain Handler leaves empty.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_RT_LIST_LOADED) {
            rtAdapter.setData(rtList, statusList);
            pageNavigation.setPageInfo(currentPage, pageCount);
            pageNavigation.setEnabled(true);
            dismissProgress();
        } else if (message.what == MSG_RT_LIST_FAILED) {
            // paused comes from the base activity; the toast is skipped while the screen is not in
            // front.
            if (!paused) {
                Toast.makeText(getApplicationContext(), R.string.rt_load_failed, Toast.LENGTH_SHORT).show();
            }
            // On failure currentPage rolls back to the page the navigation still shows, undoing
            // the step made before the request.
            currentPage = pageNavigation.getPageIndex();
            pageNavigation.setEnabled(true);
            dismissProgress();
        } else if (message.what == MSG_USER_INFO_LOADED) {
            // The intent's name and sex are replaced by the server's label and volume values when
            // they differ.
            if (!userInfo.getLabel().equals(userName)) {
                userName = userInfo.getLabel();
                titleView.setText(userInfo.getLabel());
            }
            if (userInfo.getVolume() != sex) {
                sex = userInfo.getVolume();
            }
            headView.bindUser(userInfo, cachedRemark, app.getCurrentUser().getSequence(), this);
            // Values above 25, the page size, first fetch the page count; values from 1 to 25 set
            // a single page and load it directly; 0 or less loads no list.
            if (userInfo.getBrightness() > 25) {
                loadPageCount();
            } else if (userInfo.getBrightness() > 0) {
                currentPage = 1;
                pageCount = 1;
                pageNavigation.setPageInfo(currentPage, pageCount);
                loadRtList();
            }
        } else if (message.what == MSG_PAGE_COUNT) {
            currentPage = 1;
            pageNavigation.setPageInfo(currentPage, pageCount);
            loadRtList();
        }
        return false;
    }

    /**
     * Request code 1 merges like states and a reply count returned by a child screen into the
     * adapter; code 3 reads a newly written post from ReplyDao and updates the matching list item.
     * -1 equals Activity.RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == -1) {
                Bundle extraData = data.getExtras();
                if ((extraData != null) && extraData.containsKey("rtid")) {
                    ArrayList<Integer> rtIdList = extraData.getIntegerArrayList("rtid");
                    ArrayList<Integer> attitudeStates = extraData.getIntegerArrayList("isattituded");
                    rtAdapter.updateLikeStates(rtIdList, attitudeStates);
                }
                if ((extraData != null) && extraData.containsKey("topicid")) {
                    int rtId = extraData.getInt("topicid");
                    int replyNum = extraData.getInt("replynum");
                    rtAdapter.updateReplyCounts(rtId, replyNum);
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == -1) {
                ReplyDao replyDao = new ReplyDao(context);
                PlayerProfile playerProfile = replyDao.queryRt(1, data.getIntExtra("newrtid", 0));
                // Only a stored post whose getCoins is 1 is applied: the list item whose id equals
                // its getExp gets hp raised by one and its nickname replaced, then the adapter is
                // rebound and the search stops at the first match.
                if ((playerProfile != null) && (playerProfile.getCoins() == 1)) {
                    for (Iterator it = rtList.iterator(); it.hasNext(); ) {
                        PlayerProfile item = (PlayerProfile) it.next();
                        if (item.getId() == playerProfile.getExp()) {
                            item.setHp(item.getHp() + 1);
                            item.setNickname(playerProfile.getEmail());
                            rtAdapter.setData(rtList, statusList);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Next and previous move currentPage by one and reload; the buttons are matched by identity
     * against the navigation's own views.
     */
    @Override
    public void onClick(View view) {
        if (view == pageNavigation.getBtnNext()) {
            currentPage += 1;
            loadRtList();
        } else if (view == pageNavigation.getBtnPrivious()) {
            currentPage -= 1;
            loadRtList();
        } else if (view == pageNavigation.getBtnPage()) {
            showPageSelector();
        } else if (view.getId() == R.id.btn_back_id) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationBarColorStyle(3);
        setContentView(R.layout.activity_view_user);

        titleBarLayout = (RelativeLayout) findViewById(R.id.layout_titlebar);

        titleView = (TextView)findViewById(R.id.tv_title);
        View backBtn = findViewById(R.id.btn_back_id);
        backBtn.setOnClickListener(this);

        this.setTitleBarSafeInsetTop(titleBarLayout);

        listView = (ListView) findViewById(R.id.listview_id);
        listView.setDividerHeight(0);
        pageNavigation = (NavigationPage) findViewById(R.id.layout_give_me);
        // The navigation reports its button clicks to this activity's onClick.
        pageNavigation.setOnClickListener(this);

        // The Handler is created on the main thread with this activity as its callback, so every
        // loader message reaches handleMessage there; it must exist before initView starts a
        // thread.
        handler = new Handler(this);

        headView = new ViewUserHeadView(this);
        headView.setScreenWidth(screenWidth);

        // The header is added before initView sets the adapter, as older ListView versions
        // require.
        listView.addHeaderView(headView);

        this.initView();
    }

    /**
     * Rereads this user's remark name each time the screen returns, so a remark changed elsewhere
     * shows up; the header is only updated once user info has loaded, otherwise the value waits in
     * cachedRemark for bindUser.
     */
    @Override
    protected void onResume() {
        String userName;
        super.onResume();
        RemarkUserDao remarkUserDao = new RemarkUserDao(this.context);
        userName = remarkUserDao.findUserName(this.userId);
        // Acts only when the remark changed and at least one of the old and new values is
        // non-empty.
        if ((!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(this.cachedRemark)) && !userName.equals(this.cachedRemark)) {
            this.cachedRemark = userName;
            if (this.userInfo != null) {
                this.headView.updateRemark(this.cachedRemark);
            }
        }
    }
}

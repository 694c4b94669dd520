/*
 * Builds a scrolling comment screen whose list stacks three subclass-supplied sections, an
 * optional share cell, an optional ad banner, a sort head row and then the loaded comments.
 * loadComments fetches a page of 25 on a background thread, parks it in pendingComments and posts
 * message 11 or 12 to the handler, whose handleMessage merges the page into comments and refreshes
 * the adapter. Writing a comment and opening a comment's detail both go through
 * startActivityForResult, and onActivityResult patches the in-memory list instead of reloading it.
 * The adapter maps each flat position onto these segments by summing the same counts in a fixed
 * order, which the scroll-to-comments button also relies on.
 */
package com.sollelia.activitys.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import util.AppUtils;
import util.FileUtils;

import app.comment.api.DeleteCommentRequest;
import app.comment.api.GetCommentsRequest;
import app.db.AttitudeStore;

import com.luck.picture.lib.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.comment.view.CommentBaseCommentHeadView;
import com.sollelia.activitys.comment.view.CommentCellView;
import com.sollelia.model.Vehicle;
import com.sollelia.view.AdBannerView;
import com.sollelia.view.DrawableTextView;
import com.sollelia.view.ListViewCellShare;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses provide the three leading sections (a count plus a view for each) and react to share,
 * comment-added and action events; this class owns the comment paging, the head row and the result
 * handling.
 */
public abstract class CommentBaseActivity extends baseActivityWithTitlebar
        implements Handler.Callback, View.OnClickListener {
    protected Handler handler;
    protected DrawableTextView writeButton, scrollTopButton, actionButton2;
    PullRefreshListView listView;
    protected CommentBaseActivity.CommentListAdapter adapter;
    CommentBaseCommentHeadView headView;
    /**
     * comments is the list shown after the head row, and null means nothing is loaded, so the
     * adapter then adds no head row; pendingComments is written by the loader thread and read by
     * handleMessage.
     */
    List comments, pendingComments;
    private boolean replaceComments;       // set TRUE when sort changed, so don't append comments
    AdBannerView adBanner;
    ListViewCellShare shareView;
    /**
     * Each is 0 or 1, the number of rows the banner and the share cell take in the adapter;
     * showAdBanner and showShareView set them to 1.
     */
    int adBannerCount = 0, shareCount = 0;
    /**
     * headType and headId say what the comments belong to and are sent with every fetch and new
     * comment; a headId of 0 makes loadComments do nothing.
     */
    protected int headType, headId;
    protected boolean showScore;
    /**
     * commentCount feeds the scroll button label; hotCount is shown by the head row and lowered
     * when a comment is removed while the hot sort is on.
     */
    protected int commentCount, hotCount;
    /**
     * Each section's view method gets a position relative to that section's first row, because
     * getView subtracts the rows before it.
     */
    protected abstract View getFirstSectionView(int position, View convertView, ViewGroup parent);
    protected abstract int getFirstSectionCount();
    protected abstract View getSecondSectionView(int position, View convertView, ViewGroup parent);
    protected abstract int getSecondSectionCount();
    protected abstract View getThirdSectionView(int position, View convertView, ViewGroup parent);
    protected abstract int getThirdSectionCount();

    /**
     * Called from the share cell's listener; the channel it reports is not passed on.
     */
    protected abstract void onShareClicked();
    protected abstract void onCommentAdded();
    protected abstract void onActionClicked();

    public CommentBaseActivity() {
        super();
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(1);
        setContentView(2131492898);

        writeButton  = (DrawableTextView)findViewById(2131297550);
        scrollTopButton  = (DrawableTextView)findViewById(2131297549);
        actionButton2 = (DrawableTextView)findViewById(2131297542);
        writeButton.setOnClickListener(this);
        scrollTopButton.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        
        // Handler(this) sends messages to handleMessage on the thread running onCreate, so results
        // from the loader thread reach the views there.
        handler = new Handler(this);

        listView = (PullRefreshListView)findViewById(2131297238);
        // Paging starts off and is switched on by handleMessage only after a full page of 25
        // arrives.
        listView.setPullToRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setSelected(true);

        listView.setDivider(false);
        adapter = new CommentBaseActivity.CommentListAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        // Each load-more request fetches the next page; skip is worked out on the loader thread
        // from the current list size.
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() { 
                loadComments();
            }
        });
     }

    /**
     * visible is a View visibility constant passed straight to the toolbar.
     */
    protected void setToolbarVisible(int visible) {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(visible);
    }
    protected void setHeadVisible(boolean visible) {
        if (visible) {
            findViewById(2131296414).setVisibility(View.VISIBLE);
        } else {
            findViewById(2131296414).setVisibility(View.GONE);
        }
     }

    protected void setFooterVisible(boolean visible) {
        if (visible) {
            findViewById(2131296415).setVisibility(View.VISIBLE);
        } else {
            findViewById(2131296415).setVisibility(View.GONE);
        }
    }

    /**
     * For example, commentCount 3 gives "3 " plus the string resource; the button is disabled at
     * zero or below, so there is nothing to scroll to.
     */
    protected void updateCommentCount() {
        scrollTopButton.setText(commentCount + " " + getString(2131886176));
        if (commentCount > 0) {
            scrollTopButton.setEnabled(true);
        } else {
            scrollTopButton.setEnabled(false);
        }
    }

    /**
     * pauseAdBanner and resumeAdBanner do nothing until showAdBanner has built the banner.
     */
    protected void pauseAdBanner() {
        if (adBanner != null) adBanner.clear();
    }

    protected void resumeAdBanner() {
        if (adBanner != null) adBanner.refresh();
    }

    /**
     * pos 0, 1 and 2 map to banner positions 5, 3 and 6; any other pos sends -1 to configure. The
     * banner is built once and reused, and setting adBannerCount makes the adapter reserve its
     * row.
     */
    protected void showAdBanner(int pos, boolean hsimg, boolean hstxt, boolean hsd) {
        if (adBanner == null) adBanner = new AdBannerView(context);
        int posid = -1;
        switch (pos) {
            case 0: posid = 5; break;
            case 1: posid = 3; break;
            case 2: posid = 6; break;
        }
        adBanner.configure(app.getMeasurement().getSequence(), posid, screenWidth, hsimg, hstxt, hsd);
        adBannerCount = 1;
    }

    /**
     * The share cell is built once; later calls only replace its four strings, and shareCount
     * gives it one adapter row.
     */
    protected void showShareView(String s1, String s2, String s3, String s4) {
        if (shareView == null) {
            shareView = new ListViewCellShare(this);
            shareView.setBackgroundResource(2131099744);
            shareView.setOnShareListener(new ListViewCellShare.OnShareListener() {
                @Override
                public void onShare(int channel) {
                    onShareClicked();
                }
            });
        }
        shareView.setShareData(s1, s2, s3, s4);
        shareCount = 1;
    }

    protected void resetShareCount() { shareCount = 0; }

    /**
     * Dropping the list makes the next load start at skip 0 and removes the head row from the
     * count; the sort is set back to non-hot. The adapter is not notified here.
     */
    protected void resetComments() {
        listView.setLoadMoreEnabled(false);
        if (comments != null) comments = null;
        if (headView != null) if (headView.isSortHot()) headView.setSortHot(false);
    }
    protected void loadComments() {
        if (headId == 0) return;
        listView.setLoadingMore(true);

        new Thread() {
            @Override
            public void run() {
                // skip is the number already shown unless the list is being replaced; for example,
                // with 50 comments loaded and no sort change the request asks for 25 starting at
                // 50.
                int skip = 0;
                if (comments != null && !replaceComments) skip = comments.size();
                boolean hot = false;
                if (headView != null) hot = headView.isSortHot();
                GetCommentsRequest request = new GetCommentsRequest();
                // A return code of 0 is treated as success; anything else posts message 12.
                int retCode = request.fetchComments(headType, headId, hot, skip, 25);
                if (retCode == 0) {
                    if (request.getTotalCount() > 0) {
                        pendingComments = request.getComments();

                        // Comments with getWheelCount above zero get setInsured from the local
                        // AttitudeStore lookup by getModelYear; all others get false, so the flag
                        // starts out defined for every comment.
                        AttitudeStore store = new AttitudeStore(context);
                        for (Object item : pendingComments) {
                            Vehicle comment = (Vehicle) item;
                            if (comment.getWheelCount() > 0) {
                                comment.setInsured(store.isLiked(comment.getModelYear(), 20));
                            } else {
                                comment.setInsured(false);
                            }
                        }
                    } else {
                        // An empty page gives size 0 in handleMessage, which turns paging off and,
                        // when replacing, empties the list.
                        pendingComments = new ArrayList();
                    }
                    handler.sendEmptyMessage(11);
                } else {
                    handler.sendEmptyMessage(12);
                }
            }
        }.start();
    }

    /**
     * A cmmtid above zero opens the writer as a reply to that comment with its user; otherwise it
     * opens a new top-level comment for headType and headId, with showScore.
     */
    private void openWriteComment(int cmmtid, int userid, String username) {
        Intent intent = new Intent();
        if (cmmtid > 0) {
            intent.putExtra("commenttype", 1);
            intent.putExtra("commentid", cmmtid);
            intent.putExtra("userid", userid);
            intent.putExtra("username", username);
        } else {
            intent.putExtra("commenttype", 0);
            intent.putExtra("headtype", headType);
            intent.putExtra("headid", headId);
            intent.putExtra("showscore", showScore);
        }
        intent.setClass(this, WriteCommentActivity.class);
        startActivityForResult(intent, requestWriteComment);
    }

    /**
     * Request and result codes are numerically the same as the handler's message codes, but they
     * travel separately through onActivityResult and handleMessage.
     */
    final int requestWriteComment = 11, requestCommentDetail = 12;
    protected final int resultWriteComment = 11, resultCommentDetail = 12;
    /**
     * Runs on the handler thread for both outcomes and dismisses any progress first. A page of
     * exactly 25 keeps paging on and a shorter one turns it off, e.g. 12 comments ends paging. The
     * page replaces the list after a sort change or when nothing is shown yet, and is appended
     * otherwise.
     */
    public boolean handleMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 11:     // comments loaded
                if (pendingComments.size() < 25) {
                    listView.setLoadMoreEnabled(false);
                } else {
                    listView.setLoadMoreEnabled(true);
                }
                if (replaceComments || comments == null || comments.size() == 0) {
                    comments = pendingComments;
                } else {
                    comments.addAll(pendingComments);
                }
                adapter.notifyDataSetChanged();
                listView.stopLoadingMore();
                break;
            case 12:     // error
                listView.stopLoadingMore();
                listView.setLoadMoreEnabled(false);
                if (!paused)
                    Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
                break;
        }
        // Cleared after every message, so a failed load after a sort change still lets the next
        // load append.
        replaceComments = false;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with non-empty "newcontent" changes the list; a cancelled or empty
        // write leaves it as it is.
        if (requestCode == requestWriteComment) {
            if (resultCode == RESULT_OK) {
                String content = data.getStringExtra("newcontent");
                if (content != null) {
                    if (content.length() > 0) {
                        int type = data.getIntExtra("commenttype", 0);
                        // Type 0 is a new top-level comment: it is built locally from the returned
                        // extras and the current user's data and put at the top, so it shows
                        // without a reload.
                        if (type == 0) {
                            Vehicle comment = new Vehicle();
                            comment.setModelYear(data.getIntExtra("newid", 0));
                            comment.setVin(content);
                            comment.setWeight(data.getFloatExtra("newscore", 0));
                            comment.setSeats(app.getMeasurement().getSequence());
                            comment.setMake(app.getMeasurement().getName());
                            comment.setDoors(app.getMeasurement().getMinimum());
                            String filepath = FileUtils.getFilePath(context, 0, app.getMeasurement().getCategory());
                            comment.setFuelType(filepath);
                            comment.setColor(AppUtils.formatDateTime(true, null));
                            comment.setOwner(comment.getColor());
                            comment.setInsured(false);
                            comment.setSold(app.getMeasurement().getValid());
                            comment.setPrice(app.getTraining().getStepCount());

                            if (comments == null) {
                                comments = new ArrayList();
                                comments.add(comment);
                            } else {
                                comments.add(0, comment);
                            }
                            adapter.notifyDataSetChanged();

                            // The count is raised locally to match the inserted row;
                            // onCommentAdded then lets the subclass react.
                            commentCount++;
                            updateCommentCount();
                            onCommentAdded();
                        } else if (comments != null) {
                            // Any other type is a reply. Only the reply counter of the matching
                            // comment goes up; a screen rebuilt before its list loaded has none.
                            int replyid = data.getIntExtra("replycommentid", 0);
                            Iterator iterator = comments.iterator();
                            while (iterator.hasNext()) {
                                Vehicle c = (Vehicle) iterator.next();
                                if (c.getModelYear() == replyid) {
                                    c.setHorsepower(c.getHorsepower() + 1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == requestCommentDetail) {
            // Copies the reply count, like count and liked flag from the detail screen onto the
            // comment with the matching id, the same fields openCommentDetail sent as "replynum",
            // "attitudenum" and "isattituded".
            if (resultCode == RESULT_OK && comments != null) {
                int cmmtid = data.getIntExtra("commentid", 0);
                int replies = data.getIntExtra("replynum", 0);
                int likes = data.getIntExtra("attitudenum", 0);
                boolean liked = data.getBooleanExtra("isattituded", false);
                Iterator iterator = comments.iterator();
                while (iterator.hasNext()) {
                    Vehicle comment = (Vehicle) iterator.next();
                    if (comment.getModelYear() == cmmtid) {
                        comment.setHorsepower(replies);
                        comment.setWheelCount(likes);
                        comment.setInsured(liked);
                        adapter.notifyDataSetChanged();
                       break;
                    }
                }
            }
        }
    }

    /**
     * Expects comments to be non-null; it is called from comment cells, which only exist when the
     * list has rows. The first matching row is removed and the counters lowered before the server
     * is asked to delete it.
     */
    protected void removeComment(int commentid) {
        for (int i = 0; i < comments.size(); i++) {
            Vehicle c = (Vehicle) comments.get(i);
            if (c.getModelYear() == commentid) {
                comments.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        if (headView != null) {
            if (headView.isSortHot()) {
                hotCount--;
                headView.setHotQty(hotCount);
            }
        }
        commentCount--;
        updateCommentCount();

        // The delete runs on its own thread and its result is not read, so the list already shows
        // the comment as gone.
        new Thread() {
            @Override
            public void run() {
                DeleteCommentRequest request = new DeleteCommentRequest();
                request.deleteComment(commentid,0);
            }
        }.start();
    }

    /**
     * Packs every displayed field of the comment into extras; the detail screen's answer returns
     * through the requestCommentDetail branch of onActivityResult.
     */
    private void openCommentDetail(Vehicle vehicle) {
        Intent intent = new Intent();

        intent.putExtra("commentid", vehicle.getModelYear());
        intent.putExtra("userid", vehicle.getSeats());
        intent.putExtra("username", vehicle.getMake());
        intent.putExtra("usersex", vehicle.getDoors());
        intent.putExtra("headphotourl", vehicle.getEngineCode());
        intent.putExtra("headthumbnailphotourl", vehicle.getTransmission());
        intent.putExtra("headphotofilepath", vehicle.getFuelType());
        intent.putExtra("commentcontent", vehicle.getVin());
        intent.putExtra("commenttime", vehicle.getColor());
        intent.putExtra("attitudenum", vehicle.getWheelCount());
        intent.putExtra("replynum", vehicle.getHorsepower());
        intent.putExtra("isattituded", vehicle.getInsured());
        intent.putExtra("ismember", vehicle.getSold());
        intent.putExtra("traininglevel", vehicle.getPrice());

        intent.setClass(this, CommentDetailActivity.class);
        startActivityForResult(intent, requestCommentDetail);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == writeButton.getId()) {
            openWriteComment(0, 0, null);
        } else if (v.getId() == scrollTopButton.getId()) {
            if (comments != null && comments.size() > 0) {
                // The sum is the index of the head row; for example, sections of 2, 1 and 3 rows
                // with share and banner shown give 8, so row 8 is the head and comments begin at
                // 9.
                int sel = getFirstSectionCount() + getThirdSectionCount() + getSecondSectionCount() + shareCount + adBannerCount;
                listView.getRefreshableView().setSelection(sel);
            }
        } else if (v.getId() == actionButton2.getId()) {
            onActionClicked();
        }
    }

    /**
     * Rows run in this order: first, second and third sections, share cell, ad banner, sort head,
     * then one row per comment.
     */
    public class CommentListAdapter extends BaseAdapter {
        /**
         * All type values fall in 0 to 6, which getViewTypeCount's 7 requires.
         */
        final int viewTypeFirstSection = 0, viewTypeSecondSection = 1, viewTypeThirdSection = 2,
                viewTypeHeadView = 4, viewTypeAdBanner = 3, viewTypeComment = 5, viewTypeShare = 6,
                viewTypeSecondSectionAlt = 1;

        protected CommentListAdapter() {}

        @Override
        public int getCount() {
            // With sections of 2, 1 and 3, share and banner shown and 10 comments, the count is 8
            // + 10 + 1 = 19.
            int count = getFirstSectionCount() + getThirdSectionCount() + getSecondSectionCount() +
                    adBannerCount + shareCount;
            if (comments != null)
                if (comments.size() > 0) count += (comments.size() + 1);    // comments + head
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up; the position itself is returned and getView reads the data
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            int type = -1;
            // Each branch adds the next segment's size to the running bound, so the order here
            // must match getView and getCount.
            if (position < getFirstSectionCount()) {
                type = viewTypeFirstSection;
            } else if (position < getFirstSectionCount() + getSecondSectionCount()) {
                type = viewTypeSecondSection;
            } else if (position < getFirstSectionCount() + getSecondSectionCount() + getThirdSectionCount()) {
                type = viewTypeThirdSection;
            } else if (position < getFirstSectionCount() + getSecondSectionCount() +
                    getThirdSectionCount() + shareCount) {
                type = viewTypeShare;
            } else if (position < getFirstSectionCount() + getSecondSectionCount() +
                    getThirdSectionCount() + shareCount + adBannerCount) {
                type = viewTypeAdBanner;
            } else if (position < getFirstSectionCount() + getSecondSectionCount() +
                     getThirdSectionCount() + shareCount + adBannerCount + 1) {
                type = viewTypeHeadView;
            } else {
                type = viewTypeComment;
            }

            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // pos keeps the absolute position while position has each earlier segment's size taken
            // off; with the layout above, absolute 10 becomes 10 - 2 - 1 - 3 - 1 - 1 - 1 = 1, the
            // second comment.
            int pos = position;
            if (position >= getFirstSectionCount()) {
                position -= getFirstSectionCount();
            }
            if (pos >= getFirstSectionCount() + getSecondSectionCount()) {
                position -= getSecondSectionCount();
            }
            if (pos >= getFirstSectionCount() + getSecondSectionCount() + getThirdSectionCount()) {
                position -= getThirdSectionCount();
            }
            if (pos >= getFirstSectionCount() + getSecondSectionCount() +
                    getThirdSectionCount() + shareCount) {
                position -= shareCount;
            }
            if (pos >= getFirstSectionCount() + getSecondSectionCount() +
                    getThirdSectionCount() + shareCount + adBannerCount) {
                position -= adBannerCount;
            }
            if (pos >= getFirstSectionCount() + getSecondSectionCount() +
                    getThirdSectionCount() + shareCount + adBannerCount + 1) {
                position -= 1;      // head
            }
            View cellView = null;

            int viewType = getItemViewType(pos);
            if (viewType == viewTypeFirstSection) {
                cellView = getFirstSectionView(position, convertView, parent);
            } else if (viewType == viewTypeSecondSection) {
                cellView = getSecondSectionView(position, convertView, parent);
            } else if (viewType == viewTypeShare) {
                cellView = shareView;
            } else if (viewType == viewTypeThirdSection) {
                cellView = getThirdSectionView(position, convertView, parent);
            } else if (viewType == viewTypeComment) {
                // A listener is attached only when a cell is created; it looks comments up by the
                // clicked id at click time, so a recycled cell bound to another comment still acts
                // on the right one.
                if (convertView == null) {
                    cellView = new CommentCellView(context);
                    // define click path
                    ((CommentCellView) cellView).setOnCellClickListener(new CommentCellView.CommentCellListener() {
                        @Override
                        public void onLikeChanged(int cmmtid, boolean cmmtattitude) {}

                        @Override
                        public void onDelete(int cmmtid) {
                            removeComment(cmmtid);
                        }

                        @Override
                        public void onUserClick(int cmmtid, int userid, String username) {
                            // A comment that already has replies opens its detail screen; one
                            // without replies opens the writer as a reply to that user.
                            Iterator iterator = CommentBaseActivity.this.comments.iterator();
                            while (iterator.hasNext()) {
                                Vehicle vehicle = (Vehicle) iterator.next();
                                if (vehicle.getModelYear() == cmmtid) {
                                    if (vehicle.getHorsepower() > 0) openCommentDetail(vehicle);
                                    else openWriteComment(cmmtid, userid, username);
                                    break;
                                }
                           }
                        }
                    });         // define click path finished

                } else {
                    cellView = convertView;
                }
                // The third bind argument is true when the comment's getSeats equals the current
                // user's sequence, the value set as seats on locally written comments.
                Vehicle vehicle = (Vehicle) comments.get(position);
                ((CommentCellView) cellView).bind(vehicle, showScore, vehicle.getSeats() == app.getMeasurement().getSequence());
            } else if (viewType == viewTypeAdBanner) {
                // The banner and share cell are single instances returned whatever convertView
                // holds, so each can appear in only one row.
                cellView = adBanner;
            } else if (viewType == viewTypeHeadView) {
                // The head is built once and kept across calls; changing its sort sets
                // replaceComments so the next load starts at skip 0 and replaces the list, and the
                // loading indicator is dismissed by handleMessage.
                if (headView == null) {
                    headView = new CommentBaseCommentHeadView(context);
                    headView.setSortHot(false);
                    headView.setOnCommentHeadViewListener(new CommentBaseCommentHeadView.SortHotListener() {
                        @Override
                        public void onSortHotChanged(boolean ishot) {
                            replaceComments = true;
                            loadComments();
                            showLoading();
                        }
                    });
                }
                // The hot count is pushed on every bind, so changes from removeComment appear on
                // the next redraw.
                headView.setHotQty(hotCount);
                cellView = headView;
            }

            return cellView;
        }
    }
}

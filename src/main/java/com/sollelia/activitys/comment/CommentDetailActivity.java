/*
 * Shows one comment with its replies and lets the user like it, reply to it or to a reply, and
 * delete replies. The comment is either built from intent extras, when a positive userid extra is
 * present, or fetched in the background by comment or reply id. Once the comment is known,
 * loadContent builds the list with the comment as a header and pages replies in blocks of 25.
 * Replies written in WriteCommentActivity come back through onActivityResult and are inserted at
 * the top. Likes, new replies and deletions set resultChanged, so leaving the screen hands the new
 * like state and counts back to the caller.
 */
package com.sollelia.activitys.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import util.AppUtils;
import util.BackgroundTasks;
import util.FileUtils;

import com.luck.picture.lib.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.comment.view.CommentReplyCellView;
import com.sollelia.activitys.comment.view.ViewCommentHeadView;
import com.sollelia.model.Device;
import com.sollelia.model.Vehicle;
import com.sollelia.view.PullRefreshListView;

import app.comment.api.DeleteCommentRequest;
import app.comment.api.GetCommentRepliesRequest;
import app.comment.api.GetCommentsRequest;
import app.db.AttitudeStore;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends baseActivityWithTitlebar implements View.OnClickListener {
  LinearLayout likeButton, replyButton;
  ImageView likeIcon;
  PullRefreshListView replyListView;
  ViewCommentHeadView headView;
  ReplyAdapter replyAdapter;
  
  /**
   * Request code for every WriteCommentActivity launch, from the reply button and from a reply
   * cell's user click, so onActivityResult handles both the same way.
   */
  final int requestCode = 1;
  int commentId;
  int commentReplyId;
  Vehicle comment;
  /**
   * Replies held so far, or null before the first page or first local reply; its size is the
   * offset for the next page request.
   */
  List replies;
  /**
   * isBackAllowed only returns a result when this is true.
   */
  boolean resultChanged = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    super.setNavigationBarColorStyle(1);
    setContentView(2131492897);
    toolbar.setTitle(2131886181);
    
    likeButton = (LinearLayout) findViewById(2131296468);
    replyButton = (LinearLayout) findViewById(2131296563);
    likeIcon = (ImageView) findViewById(2131296929);
    likeButton.setOnClickListener(this);
    replyButton.setOnClickListener(this);

    commentId = getIntent().getIntExtra("commentid", 0);
    commentReplyId = getIntent().getIntExtra("commentreplyid", 0);
    // A positive userid means the caller passed the whole comment, so no fetch is needed;
    // otherwise comment stays null and loadContent fetches it by commentId or commentReplyId.
    if (getIntent().getIntExtra("userid", 0) > 0) {
      comment = new Vehicle();
      comment.setModelYear(commentId);
      comment.setSeats(getIntent().getIntExtra("userid", 0));
      comment.setMake(getIntent().getStringExtra("username"));
      comment.setDoors(getIntent().getIntExtra("usersex", 0));
      comment.setEngineCode(getIntent().getStringExtra("headphotourl"));
      comment.setTransmission(getIntent().getStringExtra("headthumbnailphotourl"));
      comment.setFuelType(getIntent().getStringExtra("headphotofilepath"));
      comment.setVin(getIntent().getStringExtra("commentcontent"));
      comment.setColor(getIntent().getStringExtra("commenttime"));
      comment.setWheelCount(getIntent().getIntExtra("attitudenum", 0));
      comment.setHorsepower(getIntent().getIntExtra("replynum", 0));
      comment.setInsured(getIntent().getBooleanExtra("isattituded", false));
      comment.setSold(getIntent().getBooleanExtra("ismember", false));
      comment.setPrice(getIntent().getIntExtra("traininglevel", 0));
    }
    loadContent(true);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
      // A missing or zero newid means nothing was created, so the list and counts stay unchanged.
      int newId = data.getIntExtra("newid", 0);
      if (newId > 0) {
        Device reply = new Device();
        reply.setPriority(newId);
        reply.setToken(data.getStringExtra("newcontent"));

        // The new reply is filled from the signed-in user's data rather than reloaded from the
        // server, so it shows at once.
        reply.setBatteryLevel(app.getUserInfo().getSequence());
        reply.setManufacturer(app.getUserInfo().getName());
        reply.setSignalStrength(app.getUserInfo().getMinimum());
        reply.setHostname(FileUtils.getFilePath(context, 0, app.getUserInfo().getCategory()));
        reply.setModelName(AppUtils.formatDateTime(true, null));
        reply.setEnabled(false);
        reply.setOnline(app.getUserInfo().getValid());
        reply.setUptime(app.getTrainingInfo().getStepCount());
        
        // For a reply to a reply, the parent's fields are copied from the loaded list; if the
        // parent is not loaded, none are copied.
        int replyParentId = data.getIntExtra("replyparentid", 0);
        if (replyParentId > 0 && replies != null) {
          for (Device parent : (List<Device>)replies) {
            if (parent.getPriority() == replyParentId) {
              reply.setRetries(replyParentId);
              reply.setLabel(parent.getModelName());
              reply.setFirmware(parent.getToken());
              reply.setTemperature(parent.getBatteryLevel());
              reply.setSerial(parent.getManufacturer());
              reply.setPort(parent.getSignalStrength());
            }
          }
        }
        if (replies == null) {
          replies = new ArrayList<Device>();
          replies.add(reply);
        } else {
          // Index 0 puts the new reply first in the list.
          replies.add(0, reply);
        }
        replyAdapter.notifyDataSetChanged();
        
        // The reply count lives in horsepower, filled from the "replynum" extra or the fetched
        // comment.
        comment.setHorsepower(comment.getHorsepower() + 1);
        headView.setReplyNum(comment.getHorsepower());
        this.resultChanged = true;
      }
    }
  }
  
  @Override
  public void onClick(View v) 
  {
    // Replying from the button targets the comment itself, so no parentreplyid is sent and
    // WriteCommentActivity sees 0.
    if (v.getId() == replyButton.getId()) {
      Intent intent = new Intent();
      intent.putExtra("commenttype", 1);
      intent.putExtra("commentid", comment.getModelYear());
      intent.putExtra("userid", comment.getSeats());
      intent.putExtra("username", comment.getMake());
      intent.setClass(CommentDetailActivity.this, WriteCommentActivity.class);
      startActivityForResult(intent, requestCode);
    } else if (v.getId() == likeButton.getId()) {
      // The like flag is flipped and the count follows it, e.g. 4 likes become 5 on liking and
      // return to 4 on unliking.
      comment.setInsured(!comment.getInsured());
      if (comment.getInsured()) {
        comment.setWheelCount(comment.getWheelCount() + 1);
      } else {
        comment.setWheelCount(comment.getWheelCount() - 1);
      }
      BackgroundTasks.syncInBackground(context, 20, 
          this.comment.getModelYear(), this.comment.getSeats(), this.comment.getInsured());
      updateLikeIcon();
      
      // The icon shrinks from 1.5x to normal size around a point centred horizontally and 70%
      // down, over 300 ms after a 200 ms delay.
      ScaleAnimation anim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
      anim.setDuration(300);
      anim.setStartOffset(200);
      likeIcon.setAnimation(anim);
      this.resultChanged = true;
    }
  }
  
  private void updateLikeIcon() {
    if (comment.getInsured()) {
      likeIcon.setImageResource(2131231300);
    } else {
      likeIcon.setImageResource(2131231299);
    }
  }
  
  /**
   * The extra names match those read in onCreate, so a caller can write them straight back; the
   * actual back decision is left to the superclass.
   */
  @Override
  protected boolean isBackAllowed() 
  {
    if (resultChanged) {
      Intent data = new Intent();
      data.putExtra("commentid", comment.getModelYear());
      data.putExtra("isattituded", comment.getInsured());
      data.putExtra("attitudenum", comment.getWheelCount());
      data.putExtra("replynum", comment.getHorsepower());
      setResult(Activity.RESULT_OK, data);
    }
    return super.isBackAllowed();
  }
  
  /**
   * load is false only when LoadCommentTask succeeded and has set comment; with comment null the
   * toolbar stays hidden and a fetch starts only if some id is positive.
   */
  private void loadContent(boolean load) 
  {
    if (comment == null) {
      findViewById(R.id.toolbar).setVisibility(View.GONE);
      if (commentId > 0 || commentReplyId > 0) {
        if (load) {
          showLoading();
          new LoadCommentTask().execute();
        }
      }
    } else {
      findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
      updateLikeIcon();
      // The null check makes the list, header and adapter get created only once.
      if (replyListView == null) {
        replyListView = (PullRefreshListView) findViewById(2131297238);
        headView = new ViewCommentHeadView(context);
        headView.setData(comment);
        // The header is added as not selectable.
        replyListView.getRefreshableView().addHeaderView(headView, null, false);
        
        replyListView.setPullToRefreshEnabled(false);
        replyListView.setSelected(true);
        replyListView.setDivider(false);
        replyAdapter = new ReplyAdapter();
        replyListView.getRefreshableView().setAdapter(replyAdapter);
        replyListView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
          @Override
          public void onLoadMore() { new LoadRepliesTask().execute(); }
        });
        
        replyListView.setLoadMoreEnabled(true);
        // The first page is requested right away, with the load-more indicator shown while it
        // runs.
        replyListView.setLoadingMore(true);
        new LoadRepliesTask().execute();
      }
    }
  }
  
  private class LoadCommentTask extends AsyncTask<Void, Void, Boolean> 
  {
    @Override
    protected Boolean doInBackground(Void... params) 
    {
      GetCommentsRequest request = new GetCommentsRequest();
      // Either id may identify the comment; commentId is then taken from the result, so reply
      // paging uses the comment's own id even when opened from a reply id.
      int errorType = request.getCommentById(commentId, commentReplyId);
      if (errorType == 0 && request.getTotalCount() > 0) {
        comment = (Vehicle) request.getComments().get(0);
        commentId = comment.getModelYear();
        return true;
      }
      return false;
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
      super.onPostExecute(result);
      dismissProgress();
      if (result) {
        loadContent(false);
      } else {
        // The failure toast is skipped while the activity is paused.
        if (!CommentDetailActivity.this.paused) {
          Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
  
  private class LoadRepliesTask extends AsyncTask<Void, Void, Integer> 
  {
    List loadedReplies;
    @Override
    protected Integer doInBackground(Void... params) 
    {
      // The offset is the number of replies already held, e.g. after one full page the next
      // request starts at 25.
      int startIndex = replies != null ? replies.size() : 0;
      GetCommentRepliesRequest request = new GetCommentRepliesRequest();
      int errorType = request.getCommentReplies(comment.getModelYear(), startIndex, 25);
      if (errorType == 0 && request.getTotalCount() > 0) {
        loadedReplies = request.getReplies();
        AttitudeStore store = new AttitudeStore(CommentDetailActivity.this.context);
        for (Device reply : (List<Device>)loadedReplies) {
          // Only replies with a positive getErrorCount() are looked up in AttitudeStore; the
          // enabled flag carries the looked-up value, and all others get false.
          if (reply.getErrorCount() > 0) {
            reply.setEnabled(store.isLiked(reply.getPriority(), 21));
          } else {
            reply.setEnabled(false);
          }
        }
      }
      return errorType;
    }
    
    @Override
    protected void onPostExecute(Integer result) 
    {
      super.onPostExecute(result);
      dismissProgress();
      if (result == 0) {
        if (loadedReplies != null) {
          // A page shorter than 25 is taken as the last, so load-more is turned off.
          if (loadedReplies.size() < 25) {
            replyListView.setLoadMoreEnabled(false);
          }
          // The first page replaces the list, later pages are appended.
          if (replies != null && replies.size() != 0) {
            replies.addAll(loadedReplies);
          } else {
            replies = loadedReplies;
          }
          if (loadedReplies.size() > 0) {
            replyAdapter.notifyDataSetChanged();
          }
          // Cleared so a reused task object cannot append the same page again.
          loadedReplies = null;
        } else {
          // Success with no loaded list means the total count was 0, so there is nothing more to
          // page.
          replyListView.setLoadMoreEnabled(false);
        }
        replyListView.stopLoadingMore();
      } else {
        replyListView.stopLoadingMore();
        replyListView.setLoadMoreEnabled(false);
        if (!CommentDetailActivity.this.paused) {
          Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }
  
  
  
  class ReplyAdapter extends BaseAdapter 
  {
    @Override
    public int getCount() 
    {
      // No rows until replies exist.
      return replies == null ? 0 : replies.size();
    }
  
    @Override
    public Object getItem(int position) 
    {
      return replies.get(position);
    }
  
    @Override
    public long getItemId(int position) 
    {
      return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
      // The listener is attached only when a cell is created; recycled cells keep it, and it gets
      // the reply and user ids as arguments rather than from position.
      if (convertView == null) {
        convertView = new CommentReplyCellView(context);
        ((CommentReplyCellView) convertView).setOnCellClickListener(new CommentReplyCellView.ReplyCellListener() {
          @Override
          public void onDelete(int replyId) 
          {
            removeReply(replyId);
          }
          
          @Override
          public void onUserClick(int cellId, int userId, String userName) 
          {
            Intent intent = new Intent();
            intent.putExtra("commenttype", 1);
            intent.putExtra("commentid", comment.getModelYear());
            // The clicked reply becomes the parent; it comes back as "replyparentid" in
            // onActivityResult.
            intent.putExtra("parentreplyid", cellId);
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            intent.setClass(CommentDetailActivity.this, WriteCommentActivity.class);
            startActivityForResult(intent, CommentDetailActivity.this.requestCode);
          }
        });
      }
      Device reply = (Device) replies.get(position);
      // A reply counts as the user's own when its batteryLevel matches the user's sequence, the
      // same field set for new local replies.
      boolean ownReply = reply.getBatteryLevel() == CommentDetailActivity.this.app.getUserInfo().getSequence();
      ((CommentReplyCellView) convertView).bind(reply, ownReply);
      
      return convertView;
    }
  }
  
  /**
   * Removes the first reply with the given id and lowers the reply count; the delete request is
   * sent on its own thread whether or not a local match was found.
   */
  private void removeReply(final int replyId) {
    int position = 0;
    for ( ; position < replies.size(); position++) {
      if (((Device)replies.get(position)).getPriority() == replyId) {
        replies.remove(position);
        replyAdapter.notifyDataSetChanged();
        comment.setHorsepower(comment.getHorsepower() - 1);
        headView.setReplyNum(comment.getHorsepower());
        this.resultChanged = true;
        break;
      }
    }
    (new Thread() {
      public void run() {
        new DeleteCommentRequest().deleteComment(replyId, 1);
      }
    }).start();
  }
}

/*
 * Shows the signed-in user's stored messages in a list, paging them in from UserMessageDao 30 at a
 * time. onCreate wires the list, adapter and click listener, then calls loadMessages for the first
 * page; later pages load when the list fires load-more. The shared messages list backs the adapter
 * and is also the paging cursor, because its size is the next query offset. Each row is drawn by
 * UserMessageCellView. A tap picks a target screen from the message's type code and then its flags
 * or likeCount, and passes ids from the message's numeric fields as extras.
 */
package com.sollelia.activitys.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.comment.CommentDetailActivity;
import com.sollelia.activitys.messagecenter.views.UserMessageCellView;
import com.sollelia.activitys.mgroup.MGroupMessageActivity;
import com.sollelia.activitys.rt.ViewRtActivity;
import com.sollelia.activitys.survivor.SurvivorMessageActivity;
import com.sollelia.activitys.tribe.TribeMessageActivity;
import com.sollelia.model.Message2;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.db.UserMessageDao;

/**
 * 用户消息列表
 */
public class UserMessageActivity extends baseActivityWithTitlebar {
   
	/**
	 * Filled only by loadMessages and read by the adapter and the click listener; onCreate must
	 * create it before the first load.
	 */
	List<Message2> messages;
	UserMessageAdapter adapter;
	PullRefreshListView listView;
	
	/**
	 * Type code 1 routes on flags and takes its id from updatedAt; any other type code routes on
	 * likeCount and takes its id mostly from createdAt. A value with no branch starts nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v,int position, long id) {
			//列表有头部，位置需减一
			Message2 msg=messages.get(position-1);
			if(msg.getTypeCode()==1){
				int flags=msg.getFlags();
				if(flags==10){
					Intent intent=new Intent();
					// The long field is narrowed to int for the extra, so the target screen
					// receives an int id.
					intent.putExtra("topicid", (int)msg.getUpdatedAt());
					intent.setClass(context, ViewRtActivity.class);
					context.startActivity(intent);
				}else if(flags==11){
					Intent intent=new Intent();
					intent.putExtra("rtreplyid", (int)msg.getUpdatedAt());
					intent.setClass(context, ViewRtActivity.class);
					context.startActivity(intent);
				}else if(flags==20){
					Intent intent=new Intent();
					intent.putExtra("commentid", (int)msg.getUpdatedAt());
					intent.setClass(context, CommentDetailActivity.class);
					context.startActivity(intent);
				}else if(flags==21){
					Intent intent=new Intent();
					intent.putExtra("commentreplyid", (int)msg.getUpdatedAt());
					intent.setClass(context, CommentDetailActivity.class);
					context.startActivity(intent);
				}
			}else{
				int likecount = msg.getLikeCount();
				if(likecount == 10){
					Intent intent=new Intent();
					intent.putExtra("topicid", (int)msg.getCreatedAt());
					intent.setClass(context, ViewRtActivity.class);
					context.startActivity(intent);
				}else if(likecount == 11){
					Intent intent=new Intent();
					intent.putExtra("rtreplyid", (int)msg.getCreatedAt());
					intent.setClass(context, ViewRtActivity.class);
					context.startActivity(intent);
				}else if(likecount == 21){
					Intent intent=new Intent();
					intent.putExtra("commentreplyid", (int)msg.getCreatedAt());
					intent.setClass(context, CommentDetailActivity.class);
					context.startActivity(intent);
				}else if(likecount == 60){
					Intent intent=new Intent();
					intent.putExtra("survivorid", msg.getCommentCount());
					intent.putExtra("atuserid", msg.getSequenceNo());
					intent.putExtra("atusername", msg.getSenderName());
					intent.setClass(context, SurvivorMessageActivity.class);
					context.startActivity(intent);
				}else if(likecount == 61){
						Intent intent=new Intent();
						intent.putExtra("tribeid", msg.getCommentCount());
						intent.putExtra("tribename", msg.getLink());
						intent.putExtra("atuserid", msg.getSequenceNo());
						intent.putExtra("atusername", msg.getSenderName());
						intent.setClass(context, TribeMessageActivity.class);
						context.startActivity(intent);
				}else if(likecount == 62){
					Intent intent=new Intent();
					intent.putExtra("mgroupid", msg.getCommentCount());
					// Unlike the other id extras, replyMessageId is passed as the raw long without
					// an int cast.
					intent.putExtra("replyMessageId", msg.getCreatedAt());
					intent.putExtra("replyUserId", msg.getSequenceNo());
					intent.putExtra("replyUserName", msg.getSenderName());
					intent.setClass(context, MGroupMessageActivity.class);
					context.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Appends the next page to messages, marks deleted originals, and updates the load-more state
	 * and the empty view.
	 */
	private void loadMessages(){
		UserMessageDao dao=new UserMessageDao(context);
		// The offset is the count already shown, so with 60 messages loaded this asks for rows 60
		// to 89.
		List<Message2> sourceLst=dao.queryMessages(messages.size(), 30);
		if(sourceLst.size()>0){
			for (int i = 0; i < sourceLst.size(); i++) {
				Message2 msg=sourceLst.get(i);
				//原内容已不存在时显示删除提示
				if(msg.getCreatedAt()>0 
					&& TextUtils.isEmpty(msg.getTitle())
						&& TextUtils.isEmpty(msg.getAuthor())){
					msg.setTitle(context.getString(R.string.msg_deleted));
				}
				if(msg.getUpdatedAt()>0
					&& TextUtils.isEmpty(msg.getCategory())
						&& TextUtils.isEmpty(msg.getExtra())){
					msg.setCategory(context.getString(R.string.msg_deleted));
				}
				messages.add(msg);
			}
			adapter.notifyDataSetChanged();
		}
		// A full page of 30 means more rows may exist, so load-more stays on; 12 rows turns it
		// off. When the last page holds exactly 30 rows, the next call returns 0 and then turns it
		// off.
		if(sourceLst.size()==30){
			listView.setLoadMoreEnabled(true);
		}
		else{
			listView.setLoadMoreEnabled(false);
		}
		
		// The empty-state error shows only when no message has been loaded at all, not when a
		// later page comes back empty.
		if(messages==null || messages.size()==0){
			SKLoadingView v=(SKLoadingView)findViewById(R.id.loading_view);
			v.setVisibility(View.VISIBLE);
			v.showError(R.drawable.skloadingview_error, R.string.usermsg_noone);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setNavigationBarColorStyle(4);
		setContentView(R.layout.activity_usermessage);
		toolbar.setTitle(R.string.title_user_message);
		listView = (PullRefreshListView) findViewById(R.id.message_listview);
		// With pull-to-refresh off, rows are only ever appended by load-more and are never
		// reloaded from the start.
		listView.setPullToRefreshEnabled(false);
		listView.setSelected(true);
		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMessages();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(itemClickListener);
		// The list and adapter are created before the first loadMessages call, because that call
		// reads messages.size() and notifies the adapter.
		messages=new ArrayList<Message2>();
		adapter=new UserMessageAdapter();
		listView.getRefreshableView().setAdapter(adapter);
		loadMessages();
	}
	
	/**
	 * Maps each position straight onto messages; rows are drawn only by getCount and getView.
	 */
	class UserMessageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and setData rebinds every field of the cell.
			if(convertView==null){
				convertView=new UserMessageCellView(context,screenWidth);
			}
			UserMessageCellView cellView=(UserMessageCellView)convertView;
			cellView.setData(messages.get(position));
			return convertView;
		}

	}

	
}

/*
 * Detail screen for one news item and its comments, built on the sectioned list of
 * CommentBaseActivity. Section one is the title header, section two the comments and section three
 * a spacer. When the intent carries the item's extras, the item is rebuilt from them and shown at
 * once; otherwise it stays null and a loading state shows until NewsDetailLoader returns. The
 * loader always fetches the item and its comments, then fills comments4 and refreshes the adapter.
 * If a comment was added, leaving the screen returns the new count to the caller.
 */
package com.sollelia.activitys.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.ContactCard;
import com.sollelia.model.UserProfile;
import com.sollelia.view.ListViewCellContentDesc;

import app.news.NewsDetailRequest;
import app.news.NewsShareRequest;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

public class NewsDetailActivity extends CommentBaseActivity {

	ContactCard newsItem;
	int newsId;
	List comments4;
	boolean commentsChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		toolbar.setTitle(R.string.title_newsdetail);
		
		newsId = getIntent().getIntExtra("newsid", 0);
		
		// newstitle marks that the caller sent the full set of extras; the keys match the ones
		// NewsActivity.onItemClick writes.
		if (getIntent().getStringExtra("newstitle") != null) {
			newsItem = new ContactCard();
			newsItem.setExtension(newsId);
			newsItem.setFirstName(getIntent().getStringExtra("newstitle"));
			newsItem.setEmailAddress(getIntent().getStringExtra("newsimageurl"));
			newsItem.setCountry(getIntent().getStringExtra("newswebpageurl"));
			newsItem.setLastName(getIntent().getStringExtra("newsorigin"));
			newsItem.setDepth(getIntent().getIntExtra("commentnum", 0));
			newsItem.setCount(getIntent().getIntExtra("hotnum", 0));
			newsItem.setStreet(getIntent().getStringExtra("credate"));
			
		}
		
		headType = 0;
		headId = newsId;
		
		
		 loadData(true);
	}
	
	
	
	@Override
	public void onBackPressed() {

		// If the video player handles the back press, the activity stays open.
		if (JCVideoPlayer.backPress()) {
					return;
		}
		
		super.onBackPressed();
	}
	
	

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing video is released whenever the activity pauses.
        JCVideoPlayer.releaseAllVideos();
    }
	
	
	
	@Override
	protected boolean isBackAllowed() {
		// The extras use the keys NewsActivity.onActivityResult reads; if no comment was added, no
		// result is set here.
		if (commentsChanged) {
			Intent intent = new Intent();
			intent.putExtra("newsid", newsId);
			intent.putExtra("commentnum", commentCount);
			setResult(Activity.RESULT_OK, intent);
		}
		return super.isBackAllowed();
	}



	/**
	 * requestFromServer starts a loader, and in either case the UI is drawn from newsItem's
	 * current state. A null item shows loading and hides the toolbar; otherwise the counts come
	 * from the item and comments load if it has any. The loader calls this again with false, so
	 * the fetch is not repeated.
	 */
	private void loadData(boolean requestFromServer){
		if (requestFromServer) {
			new NewsDetailLoader().execute();
		}
		
		if (newsItem == null) {
			showLoading();
			setToolbarVisible(View.GONE);
		} else {

			writeButton.setEnabled(true);
			setFooterVisible(true);
			// commentCount and hotCount are seeded from the item's depth and count, which hold the
			// commentnum and hotnum extras.
			commentCount = newsItem.getDepth();
			hotCount = newsItem.getCount();
			updateCommentCount();
			if (commentCount > 0) {
				loadComments();
			}
			
			setToolbarVisible(View.VISIBLE);

		}
	}

	@Override
	protected View getFirstSectionView(int position, View convertView,
			ViewGroup parentview) {
		if (newsItem == null) {
			return null;
		}
		
		// Header text is filled only when a new view is inflated; a recycled header keeps the text
		// it already had.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.headview_news_comments, parentview, false);;

			String line2 = newsItem.getLastName();
			// The date is appended only when it is longer than 16 characters, cut to its first 16;
			// for example, a 19-character value adds its first 16 characters after four spaces.
			if ( !TextUtils.isEmpty(newsItem.getStreet())) {
				if ((newsItem.getStreet().length() > 16)) {
					line2 += ("    " + newsItem.getStreet().substring(0, 16));
				}
			}

			TextView newsTitle = (TextView) convertView.findViewById(R.id.news_line1);
			newsTitle.setText(newsItem.getFirstName());

			TextView newsOrigin = (TextView) convertView.findViewById(R.id.news_line2);
			newsOrigin.setText(line2);
		}
		
		return convertView;
	}

	@Override
	protected int getFirstSectionCount() {
		if (newsItem == null) {
			return 0;
		}
		return 1;
	}

	@Override
	protected View getThirdSectionView(int index, View convertView,
			ViewGroup parent) {
		if (newsItem == null) {
			return null;
		}
		if (convertView == null) {
			// A 15dp white spacer that closes the list.
			View bottomLine = new View(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 15.0F));
			bottomLine.setLayoutParams(layoutParams);
			bottomLine.setBackgroundResource(R.color.colorWhite);
			
			return bottomLine;
		}
		return convertView;
	}

	@Override
	protected int getThirdSectionCount() {
		if (newsItem == null) {
			return 0;
		}
		return 1;
	}

	@Override
	protected View getSecondSectionView(int position, View convertView,
			ViewGroup parent) {
		View cellView;

		if (convertView == null) {
			ListViewCellContentDesc tempView = new ListViewCellContentDesc(context, screenWidth);
			cellView = tempView;
			cellView.setBackgroundResource(R.color.colorWhite);
		} else {
			cellView = convertView;
		}

		// comments4 entries are read as UserProfile, the same type the loader iterates over.
		UserProfile item = (UserProfile) comments4.get(position);
		((ListViewCellContentDesc)cellView).bind(item.getUsername(),
				item.getDisplayName(), item.getBirthYear(), item.getLoginCount(),
				item.getRank(), item.getScore(), item.getLevel(), item.getCredits(),
				item.getBio(), item.getSessionTimeout(), item.getKarma(),
				item.getAvatarUrl(), item.getLocale(), item.getJoinYear(), item.getAge());
		
		return cellView;
	}

	@Override
	protected int getSecondSectionCount() {
		if (comments4 == null) {
			return 0;
		}
		return comments4.size();
	}

	@Override
	protected void onActionClicked() {

	}

	@Override
	protected void onShareClicked() {
		// The share update runs on a plain thread, and its result is ignored.
		new Thread() {
			@Override
			public void run() {
				NewsShareRequest request = new NewsShareRequest();
				request.updateNewsShare(newsId);;
			}
		}.start();
	}
	
	@Override
	protected void onCommentAdded() {
		// Tells isBackAllowed to return the new comment count to the caller.
		commentsChanged = true;
	};
	
	
	private class NewsDetailLoader extends AsyncTask<Void, Void, Integer>{
		
		List loadedComments;
		ContactCard loadedItem;
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			NewsDetailRequest request = new NewsDetailRequest();
			int result = request.fetchNewsDetail(newsId);
			if (result == 0) {
				loadedItem = request.getNews();
				loadedComments = request.getDetails();
				return 0;
			}
			
			return -1;

		}
	
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			if (result == 0) {
				// An item built from intent extras is kept; the fetched item is used, and the UI
				// drawn via loadData(false), only when none came with the intent.
				if (newsItem == null) {
					newsItem = loadedItem;
					loadData(false);
				}
				
				showAdBanner(headType, true, false, true);
				resumeAdBanner();
				
				// The share view appears only when the item's country value (sent as
				// newswebpageurl) is non-empty. Its user id is the first comment's non-empty
				// username, or null if there is none.
				if ( !TextUtils.isEmpty(newsItem.getCountry()) ) {
					String userId = null;
					for (UserProfile item : (List<UserProfile>)loadedComments) {
						if ( !TextUtils.isEmpty(item.getUsername()) ) {
							userId = item.getUsername();
							break;
						}
					}
					showShareView(newsItem.getFirstName(), userId, newsItem.getEmailAddress(), newsItem.getCountry());
				}
				
				comments4 = loadedComments;
				adapter.notifyDataSetChanged();
				loadedComments = null;
			} else {
				if (!paused) {
					Toast.makeText(getApplicationContext(), R.string.msg_networkfail, Toast.LENGTH_SHORT).show();
				}
			}
			
			
			// dismissProgress runs after both success and failure.
			dismissProgress();
			
		}
	
	}
}

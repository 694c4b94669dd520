/*
 * Shows a paged news list with three tabs (all, hot, followed), chosen from the toolbar menu. Each
 * page of up to 25 items is fetched on a background task whose offset is the current list size,
 * and the results are appended to newsList. A tab switch clears the list and bumps loadGeneration,
 * so pages still loading for the old tab are dropped. Each row's cell class depends on how many
 * image fields the item has and on the first image's width. Tapping a row opens NewsDetailActivity
 * for a result, and the returned comment count is written back into the matching item.
 */
package com.sollelia.activitys.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.news.view.NewsBigImageCellView;
import com.sollelia.activitys.news.view.NewsNoImageCellView;
import com.sollelia.activitys.news.view.NewsSmallImageCellView;
import com.sollelia.activitys.news.view.NewsThreeImageCellView;
import com.sollelia.model.ContactCard;
import com.sollelia.view.PullRefreshListView;

import app.news.NewsListRequest;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends baseActivityWithTitlebar implements
		AdapterView.OnItemClickListener {

	PullRefreshListView listView;
	List newsList;
	NewsAdapter adapter;
	/**
	 * Request code for NewsDetailActivity; onActivityResult acts only on results that carry it.
	 */
	int requestCode = 1;
	
	final int tabAll = 0;
	final int tabHot = 1;
	final int tabFollowed = 2;
	int currentTab = tabAll;
	/**
	 * Incremented on every fresh load. Each loader captures the value when it is created and
	 * discards its result if the value no longer matches.
	 */
	int loadGeneration = 0;
	
	/**
	 * With newLoad true the list restarts at offset 0: the generation bump invalidates running
	 * loaders, and clearing the list makes the next loader's skip zero. With false, the next page
	 * is appended after the current items.
	 */
	private void loadNews(boolean newLoad){
		if (newLoad) {
			loadGeneration++;
		}
		if (newLoad && newsList != null && newsList.size()>0) {
			newsList.clear();
			adapter.notifyDataSetChanged();
		}
		new NewsListLoader().execute();

	}
	
	private void switchTab(int tab){
		// Choosing the tab that is already current does nothing, so no reload starts.
		if (tab == currentTab) {
			return ;
		}
		
		currentTab = tab;
		
		toolbar.getMenu().findItem(R.id.action_all).setChecked(tab == tabAll);
		toolbar.getMenu().findItem(R.id.action_hot).setChecked(tab == tabHot);
		toolbar.getMenu().findItem(R.id.action_followed).
																					setChecked(tab == tabFollowed);

		
		// Load more is switched back on because the previous tab may have ended with it off after
		// a short page.
		listView.setLoadMoreEnabled(true);
		listView.setLoadingMore(true);
		loadNews(true);
	}
	
	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		super.onActivityResult(code, resultCode, data);
		
		// NewsDetailActivity's isBackAllowed sets this result when comments were added; the item
		// whose extension equals the returned newsid gets its depth set to the new count.
		if (code == requestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int newsId = data.getIntExtra("newsid", 0);
				int depth = data.getIntExtra("commentnum", 0);
				for (Object entry : newsList) {
					ContactCard item = (ContactCard) entry;
					if (item.getExtension() == newsId) {
						item.setDepth(depth);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newslist);
		initTitleBar();
		
		toolbar.setTitle(R.string.title_othermodule);
		toolbar.inflateMenu(R.menu.menu_newslist);
		// All starts checked, matching the initial value of currentTab.
		toolbar.getMenu().findItem(R.id.action_all).setChecked(true);
		toolbar.setOnMenuItemClickListener(
				
				item -> {if (item.getItemId() == R.id.action_all) {
									switchTab(tabAll);
								} else if (item.getItemId() == R.id.action_hot) {
									switchTab(tabHot);
								} else if (item.getItemId() == R.id.action_followed) {
									switchTab(tabFollowed);
								};
					return false;
				});
		
		listView = (PullRefreshListView) findViewById(R.id.news_list);
		listView.setPullToRefreshEnabled(false);
		listView.setSelected(true);
		listView.setDivider(true);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setBackgroundColor(ContextCompat.getColor(context, com.sollelia.R.color.colorWhite));
		 

		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Reaching the end of the list appends the next page without changing the
				// generation.
				loadNews(false);
				
			}
		});
		
		adapter = new NewsAdapter();
		listView.getRefreshableView().setAdapter(adapter);
		
		
		listView.setLoadMoreEnabled(true);
		listView.setLoadingMore(true);
		
		loadNews(true);
	}
	
	private class NewsListLoader extends AsyncTask<Void, Void, Boolean>{
		
		List loadedNews;
		/**
		 * Generation and tab are read when the task object is created, so a later tab switch
		 * changes neither what this task requests nor how its result is judged in onPostExecute.
		 */
		final int generation = loadGeneration;
		final int tab = currentTab;
		
		@Override
		protected Boolean doInBackground(Void... params) {

			// Offset paging: skip is the number of items already held. For example, after two full
			// pages skip is 50, so the request starts with the 51st item.
			int skip = (newsList != null)? newsList.size() : 0;
			
			NewsListRequest request = new NewsListRequest();
			int result = request.fetchNews(skip, 25, tab);
			
			if (result == 0) {
				// A total of zero gives an empty list rather than null, so onPostExecute can
				// always call size and addAll on it.
				if (request.getTotal() > 0) {
					loadedNews = request.getNews();
				} else {
					loadedNews = new ArrayList();
				}
				
				return true;
			}
			
			return false;
			
		}
		
		@Override
		protected void onPostExecute(Boolean success){
			super.onPostExecute(success);
			
			// A result from before the last fresh load is ignored entirely, including the
			// stopLoadingMore call.
			if (generation != loadGeneration) {
				return;
			}
			
			listView.stopLoadingMore();
			
			if (success) {
				
				// The first successful page becomes newsList itself, and later pages are added
				// into that same list.
				if (newsList == null) {
					newsList = loadedNews;
				} else {
					newsList.addAll(loadedNews);
				}
				
				if (loadedNews.size() > 0) {
					adapter.notifyDataSetChanged();
				}
				
				// A full page of 25 keeps load more on; a short page, say 12 items, turns it off.
				listView.setLoadMoreEnabled((loadedNews.size()>=25)? true: false);
				
			} else {
				// On failure, further load more is turned off, and the toast appears only while
				// the activity is not paused.
				listView.setLoadMoreEnabled(false);
				if (!paused) {
					Toast.makeText(getApplicationContext(), R.string.msg_networkfail, Toast.LENGTH_SHORT).show();
				}
			}
			
			
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int clickedPosition, long id) {
		// The clicked position is one ahead of the newsList index, so 1 is subtracted before the
		// lookup.
		int position = clickedPosition - 1;
		ContactCard item = (ContactCard) newsList.get(position);
		
		// The image passed on is the first non-empty of the three image fields, checked in the
		// same order getView uses.
		String newsImage = null;
		if ( !TextUtils.isEmpty(item.getEmailAddress()) ) {
			newsImage = item.getEmailAddress();
		} else if ( !TextUtils.isEmpty(item.getCity()) ) {
			newsImage = item.getCity();
		} else if ( !TextUtils.isEmpty(item.getCompany()) ) {
			newsImage = item.getCompany();
		}
		
		Intent intent = new Intent();
		intent.putExtra("newsid", item.getExtension());
		intent.putExtra("newstitle", item.getFirstName());
		intent.putExtra("newsimageurl", newsImage);
		intent.putExtra("newswebpageurl", item.getCountry());
		intent.putExtra("newsorigin", item.getLastName());
		intent.putExtra("commentnum", item.getDepth());
		intent.putExtra("hotnum", item.getCount());
		intent.putExtra("credate", item.getStreet());
		intent.setClass(this, NewsDetailActivity.class);
		
		// Started for a result so that the detail screen's comment count comes back through
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}
	
	
	
	private class NewsAdapter extends BaseAdapter{

		final int viewTypeNoImage = 0;
		final int viewTypeSmallImage = 1;
		final int viewTypeBigImage = 2;
		final int viewTypeThreeImage = 3;
		
		
		/**
		 * Must cover the four type constants, which run from 0 to 3.
		 */
		public int getViewTypeCount() {
			return 4;
		}
		
		/**
		 * Repeats getView's image counting with the same 300 threshold, so a recycled view of a
		 * given type is always the class getView casts it to; the two must change together.
		 * Example: email empty and city set with birthday 400 gives one image, and 400 > 300 gives
		 * type 1.
		 */
		@Override
		public int getItemViewType(int index) {
			
			ContactCard item = (ContactCard) newsList.get(index);
			int extraWidth = 0;
			
			int imageNum = 0;
			
			
			if ( !TextUtils.isEmpty(item.getEmailAddress()) ) {
				imageNum++;
				extraWidth = item.getZip();
			}
			
			if ( !TextUtils.isEmpty(item.getCity()) ) {
				imageNum++;
				if (imageNum == 1) {
					extraWidth = item.getBirthDay();
				}
			}
			
			if ( !TextUtils.isEmpty(item.getCompany()) ) {
				imageNum++;
				if (imageNum == 1) {
					extraWidth = item.getScore();
				}
			}
			
			if (imageNum == 0) {
				return viewTypeNoImage;
			} else if (imageNum == 1) {
				if (extraWidth > 300) {
					return viewTypeSmallImage;
				} else {
					return viewTypeBigImage;
				}
			} else {
				return viewTypeThreeImage;
			}
			
		}
		
		@Override
		public int getCount() {
			if (newsList == null) {
				return 0;
			}
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item; code that needs the item reads newsList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ContactCard item = (ContactCard) newsList.get(position);
			
			int imageNum = 0;
			String urlToLoad = null;
			int extraWidth = 0;
			int extraHeight = 0;
			
			if ( !TextUtils.isEmpty(item.getEmailAddress()) ) {
				imageNum++;
				urlToLoad = item.getEmailAddress();
				extraWidth = item.getZip();
				extraHeight = item.getAge();
			}
			
			// URL, width and height come only from the first non-empty image field; later fields
			// just raise the count.
			if ( !TextUtils.isEmpty(item.getCity()) ) {
				imageNum++;
				if (imageNum == 1) {
					urlToLoad = item.getCity();
					extraWidth = item.getBirthDay();
					extraHeight = item.getRank();
				}
			}
			
			if ( !TextUtils.isEmpty(item.getCompany()) ) {
				imageNum++;
				if (imageNum == 1) {
					urlToLoad = item.getCompany();
					extraWidth = item.getScore();
					extraHeight = item.getHeight();
				}
			}
			

			
			// One image picks a big or small cell by width, and two or three images use the
			// three-image cell, which is given the whole item.
			if (imageNum == 0) {
				
				if (contentView == null) {
					contentView = new NewsNoImageCellView(context);
				}
				
				((NewsNoImageCellView)contentView).bindData(item.getFirstName(),
						item.getLastName(), item.getDepth(), item.getStreet());
				
				return contentView;
			} else if (imageNum == 1) {
				
				// A width above 300 picks NewsBigImageCellView, otherwise NewsSmallImageCellView;
				// both are given the URL, width and height.
				if (extraWidth > 300) {
					if (contentView == null) {
						contentView = new NewsBigImageCellView(context, screenWidth);
					}
					((NewsBigImageCellView)contentView).bindData(item.getFirstName(),
							item.getLastName(), item.getDepth(), item.getStreet(),
							urlToLoad, extraWidth, extraHeight);
				} else {
					if (contentView == null) {
						contentView = new NewsSmallImageCellView(context, screenWidth);
					}
					((NewsSmallImageCellView)contentView).bindData(item.getFirstName(),
							item.getLastName(), item.getDepth(), item.getStreet(),
							urlToLoad, extraWidth, extraHeight);
				}
				
				return contentView;
				
			} else {
				if (contentView == null) {
					contentView = new NewsThreeImageCellView(context, screenWidth);
				}
				((NewsThreeImageCellView)contentView).setData(item);
				return contentView;
				
			}
			
			
			
		}
		
	}

}

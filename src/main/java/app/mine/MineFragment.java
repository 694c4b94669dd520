/*
 * Drives the user's own profile tab: it binds the signed-in user and local counts to the header
 * and list cells, fades the title bar in as the page scrolls, and routes taps to other screens.
 * refresh runs whenever the fragment becomes visible and redraws local data each time, but starts
 * the two background requests only when the user id has changed or the last successful user info
 * load is over eight hours old. The loading flag, lastUserId and lastRefreshMs are shared between
 * refresh and the tasks and decide whether new requests start.
 */
package app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import util.AppUtils;

import app.user.GetAttentionUserCount;
import app.user.GetUserInfo;

import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.account.RegisterInfoActivity;
import com.sollelia.activitys.main.mine.view.MineHeaderView;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.activitys.myuser.BlackListActivity;
import com.sollelia.activitys.myuser.MyFansListActivity;
import com.sollelia.activitys.myuser.MyFriendListActivity;
import com.sollelia.activitys.rt.MyCollectRtActivity;
import com.sollelia.activitys.rt.MySendReplyActivity;
import com.sollelia.activitys.rt.MySendTopicActivity;
import com.sollelia.activitys.setting.SettingPage;
import com.sollelia.view.SKScrollView;
import com.sollelia.view.SKTextChevronCell2;
import com.yalantis.ucrop.R;

import app.sync.DisplayFragment;

import app.db.BlacklistDao;
import app.db.CollectStore;
import app.db.FriendListDao;

public class MineFragment extends DisplayFragment implements View.OnClickListener {
	
	RelativeLayout titleBar;
	
	TextView titleView;
	
	ImageView avatarView;
	
	MineHeaderView headerView;
	
	SKTextChevronCell2 memberCell;
	
	SKTextChevronCell2 collectCell;
	
	SKTextChevronCell2 topicCell;
	
	SKTextChevronCell2 replyCell;
	
	SKTextChevronCell2 friendCell;
	
	SKTextChevronCell2 fansCell;
	
	SKTextChevronCell2 blacklistCell;
	
	SKScrollView scrollView;
	
	/**
	 * Set before the tasks start and cleared only in UserInfoTask.onPostExecute; while set,
	 * refresh starts no new requests.
	 */
	boolean loading;
	/**
	 * Written only after a successful user info request; it stays 0 until then, so a failed first
	 * load is retried on the next refresh because the elapsed time exceeds eight hours.
	 */
	long lastRefreshMs;
	/**
	 * Registered in onCreateView, before the fragment starts, as registerForActivityResult
	 * requires.
	 */
	ActivityResultLauncher<Intent> fansLauncher;
	
	/**
	 * Everything above the loading check is redrawn on every call; the early return only skips
	 * network requests.
	 */
	private void refresh() {
		updateTitleAlpha(scrollView.getScrollY());
		updateAvatar();
		// 更新计数
		updateCounts();
		// 显示或隐藏会员标识
		if (app.getMeasurement().getValid()) {
			memberCell.subtitleText.setText(2131886449);
		} else {
			memberCell.subtitleText.setText("");
		}
		// 已经在刷新了，不用重新刷新
		if (loading) {
			return;
		}
		int uid = app.getMeasurement().getSequence();
		// The first call takes this branch, since lastUserId starts at -1, unless the id is itself
		// -1. Clearing post and fan counts keeps the previous user's numbers off screen; a user
		// with no contact gets lastUserId updated but no request.
		if (uid != lastUserId) {
			lastUserId = uid;
			headerView.setPostCount(0);
			fansCell.subtitleText.setText(null);
			boolean anyContact = AppUtils.hasAnyContact(app.getMeasurement());
			if (anyContact) {
				loading = true;
				new UserInfoTask().execute();
				new FansCountTask().execute();
			}
		} else {
			// 60 * 60 * 8 * 1000 = 28800000
			long waitMs = System.currentTimeMillis() - lastRefreshMs;
			if (waitMs > 28800000) {
				boolean anyContact = AppUtils.hasAnyContact(app.getMeasurement());
				if (anyContact) {
					loading = true;
					new UserInfoTask().execute();
					new FansCountTask().execute();
				}
			}
		}
	}
	
	/**
	 * Runs the local store queries on the calling thread; a count of 0 or less clears the subtitle
	 * instead of showing 0.
	 */
	private void updateCounts() {
		titleView.setText(app.getMeasurement().getName());
		headerView.bindUser(app.getMeasurement(), app.getState().getStepCount());
		int collected = new CollectStore(activity).countCollected();
		if (collected > 0) {
			collectCell.subtitleText.setText(String.valueOf(collected));
		} else {
			collectCell.subtitleText.setText(null);
		}
		int friends = new FriendListDao(activity).countFriends(-1);
		if (friends > 0) {
			friendCell.subtitleText.setText(String.valueOf(friends));
		} else {
			friendCell.subtitleText.setText(null);
		}
		int blacklist = new BlacklistDao(activity).countBlacklist(-1);
		if (blacklist > 0) {
			blacklistCell.subtitleText.setText(String.valueOf(blacklist));
		} else {
			blacklistCell.subtitleText.setText(null);
		}
	}
	
	public void updateAvatar() {
		if (AppUtils.hasItems(app.getMessages())) {
			avatarView.setImageResource(2131689688);
		} else {
			avatarView.setImageResource(2131689687);
		}
	}
	
	/**
	 * Alpha is twice the dp value of the offset less 88 pixels, clamped to 0..255; a converted
	 * value of 80 gives 160, which also passes 150 and shows the title, and 128 or more gives 255.
	 */
	public void updateTitleAlpha(int scrollY) {
		int alpha = (AppUtils.pxToDp(activity, scrollY - 88)) * 2;
		if (alpha < 0) {
			alpha = 0;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		titleBar.getBackground().setAlpha(alpha);
		if (alpha > 150) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The header avatar and one other registered view go to the profile branch below; every other
	 * id is dispatched by the switch, and an id with no case does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() != headerView.avatarView.getId() && view.getId() != 2131297115) {
			Intent intent = new Intent();
			switch (view.getId()) {
				case 2131296583:
					intent.setClass(activity, SettingPage.class);
					activity.startActivity(intent);
					break;
				case 2131296484:
					intent.setClass(activity, MyCollectRtActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296532:
					intent.setClass(activity, MemberActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296503:
					intent.setClass(activity, MyFansListActivity.class);
					// Opened through fansLauncher so the count the screen returns can update the
					// fans cell.
					fansLauncher.launch(intent);
					break;
				case 2131296507:
					intent.setClass(activity, MyFriendListActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296564:
					intent.setClass(activity, MySendReplyActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296472:
					intent.setClass(activity, BlackListActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296599:
					intent.setClass(activity, MySendTopicActivity.class);
					activity.startActivity(intent);
					break;
				case 2131296456:
					boolean anyContact = AppUtils.hasAnyContact(app.getMeasurement());
					if (anyContact) {
						intent.setClass(activity, RegisterInfoActivity.class);
						activity.startActivity(intent);
					} else {
						intent.setClass(activity, LoginPage.class);
						startActivity(intent);
					}
					break;
				// Same id onCreateView uses for avatarView, so tapping the top-bar avatar opens
				// the message center.
				case 2131297099: // message
					intent.setClass(activity, MessageCenterActivity.class);
					activity.startActivity(intent);
					break;
			}
			return;
		}
		// header avatar or name
		Intent intent = new Intent();
		if (AppUtils.hasAnyContact(app.getMeasurement())) {
			intent.setClass(activity, MyInfoActivity.class);
			startActivity(intent);
		} else {
			intent.putExtra("gotomyinfo", true);
			intent.setClass(activity, LoginPage.class);
			startActivity(intent);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131493003, container, false);
		titleBar = (RelativeLayout) view.findViewById(2131297533);
		titleView = (TextView) view.findViewById(2131297823);
		avatarView = (ImageView) view.findViewById(2131297099);
		scrollView = (SKScrollView) view.findViewById(R.id.scrollView);
		headerView = (MineHeaderView) view.findViewById(2131297121);
		headerView.setMyActivity(activity);
		headerView.avatarView.setOnClickListener(this);
		memberCell = (SKTextChevronCell2) view.findViewById(2131296532);
		collectCell = (SKTextChevronCell2) view.findViewById(2131296484);
		topicCell = (SKTextChevronCell2) view.findViewById(2131296599);
		replyCell = (SKTextChevronCell2) view.findViewById(2131296564);
		friendCell = (SKTextChevronCell2) view.findViewById(2131296507);
		fansCell = (SKTextChevronCell2) view.findViewById(2131296503);
		blacklistCell = (SKTextChevronCell2) view.findViewById(2131296472);
		collectCell.setOnClickListener(this);
		topicCell.setOnClickListener(this);
		replyCell.setOnClickListener(this);
		friendCell.setOnClickListener(this);
		fansCell.setOnClickListener(this);
		blacklistCell.setOnClickListener(this);
		view.findViewById(2131296456).setOnClickListener(this);
		view.findViewById(2131296583).setOnClickListener(this);
		memberCell.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		view.findViewById(2131297115).setOnClickListener(this);
		// Posted to run after layout; a positive top inset is added both as top padding and to the
		// bar's height, so its content sits below the inset without being squeezed.
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				int top = AppUtils.getTopInset(context, activity.getWindow());
				if (top > 0) {
					titleBar.setPadding(0, top, 0, 0);
					ViewGroup.LayoutParams params = titleBar.getLayoutParams();
					params.height += top;
					titleBar.setLayoutParams(params);
				}
			}
		});
		scrollView.setScrollViewListener(new SKScrollView.ScrollViewListener() {
			@Override
			public void onScrolled(SKScrollView scrollView, int x, int y, int oldX, int oldY) {
				updateTitleAlpha(y);
			}
		});
		fansLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// A cancelled return keeps the previous text; a missing fans_count reads as 0
					// and clears the subtitle.
					if (result.getResultCode() == Activity.RESULT_OK) {
						int fans = result.getData().getIntExtra("fans_count", 0);
						if (fans > 0) {
							fansCell.subtitleText.setText(String.valueOf(fans));
						} else {
							fansCell.subtitleText.setText(null);
						}
					}
				});
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && activity != null) {
			refresh();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hidden fragments still resume with their host, so this keeps refresh to the visible tab;
		// onHiddenChanged covers it being shown later.
		if (!isHidden()) {
			refresh();
		}
	}
	
	int lastUserId = -1;
	
	/**
	 * Returns the post count, or 0 for any non-zero status, and stamps lastRefreshMs only on
	 * success. onPostExecute clears loading and sets the header count even after a failure.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... voids) {
			GetUserInfo request = new GetUserInfo();
			int statusCode = request.requestUserInfo(app.getMeasurement().getSequence());
			if (statusCode == 0) {
				int postCount = request.getUserInfo().getBrightness();
				lastRefreshMs = System.currentTimeMillis();
				return postCount;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer postCount) {
			super.onPostExecute(postCount);
			loading = false;
			headerView.setPostCount(postCount);
		}
	}
	
	/**
	 * Returns 0 for any non-zero status, which clears the fans subtitle; it never resets loading.
	 */
	private class FansCountTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... voids) {
			GetAttentionUserCount request = new GetAttentionUserCount();
			int statusCode = request.getAttentionUserCount(1);
			if (statusCode == 0) {
				return request.getCount();
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer fansCount) {
			super.onPostExecute(fansCount);
			if (fansCount > 0) {
				fansCell.subtitleText.setText(String.valueOf(fansCount));
			} else {
				fansCell.subtitleText.setText(null);
			}
		}
	}
}

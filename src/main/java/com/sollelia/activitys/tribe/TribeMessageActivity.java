/*
 * Runs a tribe's chat screen: it loads the tribe detail, then a page of history, then polls for
 * newer messages while the screen is in front, and it sends text, meme and picture messages. All
 * of these flows share the `messages` list, which is kept in the order the server pages are
 * merged, plus at most one announce entry (start time 0) added on the first history load.
 * Background tasks read the list inside `synchronized(messages)`, and the UI thread changes it
 * under the same lock before notifying the adapter. Control runs onCreate, initViews,
 * loadTribeInfo, loadHistory, then startPolling, while onPause and onResume switch `pollState` to
 * stop or keep the polling loop.
 */
package com.sollelia.activitys.tribe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;

import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.rt.TribeRtListActivity;
import com.sollelia.activitys.tribe.view.MessageAnnounceCellView;
import com.sollelia.activitys.tribe.view.MessageLeftCellView;
import com.sollelia.activitys.tribe.view.MessageRightCellView;
import com.sollelia.model.TribeInfo;
import com.sollelia.model.MediaTrack;
import com.sollelia.view.message.SKMessageBaseLayout;
import com.sollelia.view.message.SKMessageListView;
import com.sollelia.view.message.SKMessageToolbarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.net.tribe.AddTribeOnlineUserRequest;
import app.net.tribe.DeleteTribeOnlineUserRequest;
import app.net.tribe.GetTribeDetailRequest;
import app.net.tribe.GetTribeMessageRequest;
import app.net.tribe.SendTribeMessageRequest;
import app.net.tribe.UpdateTribeMessageStatusRequest;

import app.db.RemarkUserDao;
import app.db.TribeDao;

import app.listener.MessageCellListener;

/**
 * `tribe`, `app`, `toolbar`, `context`, `screenWidth`, `screenHeight` and `paused` are not
 * declared here and are inherited from baseTribeActivity.
 */
public class TribeMessageActivity extends baseTribeActivity {
	SKMessageBaseLayout messageBaseLayout;
	SKMessageListView messageListView;
	MessageAdapter adapter;
	SKMessageToolbarView toolbarView;
	
	int tribeId;
	SparseArray nameCache;
	/**
	 * Raw list of MediaTrack items backing the adapter; it is also the lock object for every
	 * cross-thread access.
	 */
	List messages;
	
	/**
	 * Counts one-second polling ticks since the last fetch; sendMessage and each fetch reset it to
	 * 0, so a send restarts the timed countdown.
	 */
	int pollRetries;
	
	/**
	 * Request code for TribeMoreActivity; onActivityResult acts only on this code.
	 */
	final int ACTION_MORE = 4;
	final int STATE_IDLE = 10;
	final int STATE_POLLING = 11;
	final int STATE_PAUSED = 12;
	final int PERMISSION_REQUEST = 21;
	/**
	 * Written on the UI thread by onPause, onResume and startPolling, and read on the polling
	 * thread as its loop condition.
	 */
	int pollState = STATE_IDLE;
	/**
	 * With one tick per second, ticks 1 to 15 are skipped and tick 16 fetches and resets the
	 * counter, unless `app.isSynced()` forces an earlier fetch.
	 */
	final int MAX_POLL_RETRIES = 15;
	
	/**
	 * Runs the checks in order, and the first one that fails shows a toast or opens another
	 * screen, then returns false. Only memes pass true, so only memes need a valid membership.
	 */
	private boolean canSend(boolean requiresMember) {
		if (app.isLoginRequired()) {
			Toast.makeText(getApplicationContext(), R.string.error_session_expired, Toast.LENGTH_SHORT).show();
			return false;
		}

		// `isActive()` is set to true after a send returns error 4, so from then on every send is
		// refused locally.
		if (tribe != null && tribe.isActive()) {
			Toast.makeText(getApplicationContext(), R.string.msg_no_more_messages, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!AppUtils.hasAnyContact(app.getMeasurement())) {
			Intent intent = new Intent();
			intent.setClass(TribeMessageActivity.this, LoginPage.class);
			// Request code 0 is not handled in onActivityResult beyond the super call.
			startActivityForResult(intent, 0);
			return false;
		}

		if (requiresMember && !app.getMeasurement().getValid()) {
			Intent intent = new Intent();
			intent.setClass(TribeMessageActivity.this, MemberActivity.class);
			startActivity(intent);
			return false;
		}

		return true;
	}

	/**
	 * A start time of 0 makes getMessageType return 0, so this entry is drawn as an announce cell
	 * showing the album text.
	 */
	private MediaTrack createAnnounceMessage(String motto) {
		MediaTrack track = new MediaTrack();
		track.setStartTime(0L);
		track.setAlbum(motto);
		return track;
	}

	/**
	 * Returns 0 for an announce entry, 1 for the current user's own message and 2 for anyone
	 * else's. The adapter uses these values as view types, so they must stay within the 3 reported
	 * by getViewTypeCount.
	 */
	private int getMessageType(MediaTrack item) {
		if (item.getStartTime() <= 0L) {
			return 0;
		}
		int ownerId = item.getTrackNumber();
		return ownerId == app.getMeasurement().getSequence() ? 1 : 2;
	}

	/**
	 * Needs messageListView and toolbarView already bound by onCreate. `messages` and the adapter
	 * are created before loadTribeInfo, so its callbacks always find them.
	 */
	private void initViews() {
		if(getIntent().hasExtra("tribename")) {
			toolbar.setTitle(getIntent().getStringExtra("tribename"));
		}
		else {
			toolbar.setTitle(R.string.tab_my_message);
		}
		
		toolbar.inflateMenu(R.menu.menu_tribe_tab);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Menu actions need a loaded tribe, so taps are ignored until loadTribeInfo
				// succeeds.
				if(tribe == null) {
					return false;
				}
				
				if(item.getItemId() == R.id.action_more) {
					Intent intent = new Intent();
					intent.putExtra("currentTribe", tribe);
					intent.setClass(context, TribeMoreActivity.class);
					startActivityForResult(intent, ACTION_MORE);
				}
				else if(item.getItemId() == R.id.action_tribe_rt) {
					Intent intent = new Intent();
					intent.putExtra("ismanagermode", false);
					intent.putExtra("currentTribe", tribe);
					intent.setClass(context, TribeRtListActivity.class);
					context.startActivity(intent);
				}

				return false;
			}
		});
		
		messageBaseLayout = findViewById(R.id.layout_message_base);
		messageBaseLayout.init(app.getSettings().getDestinationPath(),
				ContextCompat.getColor(context, 2131099744), screenWidth, screenHeight, true, this);
		messageBaseLayout.setMessageBaseLayoutListener(new SKMessageBaseLayout.MessageBaseLayoutListener() {
			@Override
			public void onLayoutSizeChanged(int w, int h, int oldw, int oldh) {
				// Forwards the old and new layout heights to the toolbar's keyboard-state handler.
				toolbarView.onKeyboardStateChanged(oldh, h);
			}

			@Override
			public void onBackgroundChanged(String imgPath) {
				// Stores the chosen background path. The divider colour follows whether the path
				// is empty, the same rule used below for the initial state.
				app.getSettings().setDestinationPath(imgPath);
				toolbarView.updateDividerColor(!TextUtils.isEmpty(imgPath));
			}
		});

		messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView av, View v, int pos, long id) {
				messageBaseLayout.showSelectPopup(app.getMeasurement().getValid());
				return false;
			}
		});

		toolbarView.updateDividerColor(!TextUtils.isEmpty(app.getSettings().getDestinationPath()));
		toolbarView.setOnMessageToolbarListener(new SKMessageToolbarView.OnMessageToolbarListener()  {
			@Override
			public void onSendText(String message, String mentions) {
				// Text and pictures need only the login checks, while memes also need membership.
				// A picture send leaves the input untouched.
				if (canSend(false)) {
					sendMessage(message, "", "", mentions);
					toolbarView.clearInput();
				}
			}

			@Override
			public void onSendMeme(String meme, String message, String mentions) {
				if (canSend(true)) {
					sendMessage(message, "", meme, mentions);
					toolbarView.clearInput();
				}
			}

			@Override
			public void onSendPicture(String path) {
				if (canSend(false)) {
					sendMessage("", path, "", "");
				}
			}
		});

		findViewById(R.id.view_message_body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on the message body collapses the toolbar panel. Returning false
				// lets the list still receive the touch for scrolling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toolbarView.switchMode(SKMessageToolbarView.MODE_NONE, true);
				}
				return false;
			}
		});

		messageListView.setScrollTypeWhenSizeChanged(SKMessageListView.SCROLL_KEEP_OFFSET);
		messageListView.setOnLoadMoreDataListener(new SKMessageListView.OnLoadMoreDataListener() {
			@Override
			public void onLoadMoreTop() {
				// Pulling at the top of the list fetches the next older page.
				loadHistory();
			}

			@Override
			public void onScrollPosition(int pos) {
				// No implementation
			}

			@Override
			public void onLoadMoreBottom() {
				// No implementation
			}
		});

		messages = new ArrayList<>();
		
		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
		
		// Defaults to 0 without the extra; loadTribeInfo rejects any detail whose id differs from
		// this value.
		tribeId = getIntent().getIntExtra("tribeid", 0);
		
		loadTribeInfo();
		
		// The mention is prefilled only when the extras carry both a positive user id and a
		// non-empty name.
		if(getIntent().getIntExtra("atuserid", 0) > 0 && !TextUtils.isEmpty(getIntent().getStringExtra("atusername"))) {
			toolbarView.addMention(getIntent().getIntExtra("atuserid", 0), getIntent().getStringExtra("atusername"));
		}
		
	}
	
	/**
	 * Listener for other users' cells. It scans oldest first and uses the first message from that
	 * sender to fill the detail screen's extras; if the sender has no loaded message, nothing
	 * happens.
	 */
	private MessageCellListener cellClickListener = new MessageCellListener() {
		@Override
		public void onHeadPhotoClick(int senderId) {
			Iterator localIterator = messages.iterator();
			while (localIterator.hasNext()) {
				MediaTrack track = (MediaTrack) localIterator.next();
				if (track.getTrackNumber() == senderId) {
					Intent intent = new Intent();
					intent.putExtra("userid", senderId);
					intent.putExtra("tribeid", tribeId);
					intent.putExtra("username", track.getArtist());
					intent.putExtra("usersex", track.getYear());
					intent.putExtra("tribeusername", track.getUrl());
					intent.putExtra("tribeusertype", track.getLength());
					intent.putExtra("currentTribe", tribe);
					intent.setClass(context, TribeUserDetailActivity.class);
					context.startActivity(intent);
					break;
				}
			}
		}
		
		@Override
		public void onHeadPhotoLongClick(int senderId) {
			Iterator localIterator = messages.iterator();
			while (localIterator.hasNext()) {
				MediaTrack track = (MediaTrack) localIterator.next();
				if (track.getTrackNumber() == senderId) {
					// The mention prefers the sender's tribe nickname (`getUrl`) and falls back to
					// `getArtist`.
					String displayName = track.getArtist();
					if(!TextUtils.isEmpty(track.getUrl())) {
						displayName = track.getUrl();
					}
					toolbarView.addMention(senderId, displayName);
					break;
				}
			}
		}
	};
	
	/**
	 * Listener for own-message cells, where the start time serves as the message id. It scans from
	 * the newest message backwards and stops at the first match. The entry is removed only when
	 * the sender is the current user, and the deletion is then reported on a plain thread whose
	 * result is ignored.
	 */
	private MessageRightCellView.OnMessageRightCellClickedListener rightCellClickListener = new MessageRightCellView.OnMessageRightCellClickedListener() {
		@Override
		public void onMessageActionSelected(final long messageId) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				MediaTrack track = (MediaTrack) messages.get(i);
				if (track.getStartTime() != messageId) {
					continue;
				}

				if (track.getTrackNumber() == app.getMeasurement().getSequence()) {
					synchronized (messages) {
						messages.remove(i);
					}
					((MessageAdapter) messageListView.getAdapter()).notifyDataSetChanged();
					new Thread() {
						public void run() {
							new UpdateTribeMessageStatusRequest().markMessageDeleted(tribeId, messageId);
						}
					}.start();
				}
				break;
			}
		}
	};
	
	/**
	 * These are the same three conditions under which loadTribeInfo refuses to store the tribe.
	 */
	private boolean isTribeActive() {
		return tribe != null
				&& tribe.getLevel() != 3 && tribe.getLevel() != 2
				&& tribe.getRank() != -1;
	}

	/**
	 * Fetches the tribe detail in the background, with error code 0 meaning success. Any other
	 * outcome, or an id mismatch, leaves `tribe` null, so menus, sending and polling stay off.
	 */
	private void loadTribeInfo() {
		showLoading();

		class TribeInfoLoadTask extends AsyncTask<Void,Void,TribeInfo> {

			@Override
			protected TribeInfo doInBackground(Void... params) {
				GetTribeDetailRequest detailRequest = new GetTribeDetailRequest();
				int errorCode = detailRequest.requestTribeDetail(tribeId);
				if (errorCode == 0) {
					return detailRequest.getTribeInfo();
				}
				return null;
			}

			protected void onPostExecute(TribeInfo info) {
				super.onPostExecute(info);

				dismissProgress();

				if(info == null || info.getId() != tribeId ) {
					if(!paused) {
						Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
					}
					return;
				}

				// Level 2 or 3 and rank -1 each delete the local tribe record and stop before
				// history is loaded.
				if(info.getLevel() == 2 || info.getLevel() == 3) {
					(new TribeDao(context)).deleteTribe(info.getId());
					Toast.makeText(getApplicationContext(), R.string.msg_tribe_dismissed, Toast.LENGTH_SHORT).show();
					return;
				}

				if(info.getRank() == -1) {
					(new TribeDao(context)).deleteTribe(info.getId());
					Toast.makeText(getApplicationContext(), R.string.error_quitted_tribe, Toast.LENGTH_SHORT).show();
					return;
				}

				tribe = info;
				toolbar.setTitle(info.getName());
				(new TribeDao(context)).saveTribe(info.getId(), info.getName(), info.getTitle(),
						info.getLevel(), info.getRank(), true);

				// The visit is reported only while the screen is in front and the tribe is active.
				if (!paused && isTribeActive()) {
					reportVisit();
				}
				
				// The badge icon is shown when the user has rank 1 or 2 and either count is
				// positive. onActivityResult applies the same rule.
				if((tribe.getRank() == 1 || tribe.getRank() == 2) && (tribe.getWood() > 0 || tribe.getGold() > 0)) {
					toolbar.getMenu().findItem(R.id.action_more).setIcon(R.drawable.ic_more_new_24dp);
				}
				else {
					toolbar.getMenu().findItem(R.id.action_more).setIcon(R.drawable.ic_more_24dp);
				}

				loadHistory();
			}
		}

		new TribeInfoLoadTask().execute();
	}
	
	/**
	 * Top loading is switched off first, and only a full page of 30 switches it back on. This
	 * keeps repeated pulls from firing while a load is running or after the history runs out.
	 */
	private void loadHistory() {
		updateProgressBarMargin();
		messageListView.setHasMoreTopData(false);
		
		class HistoryLoadTask extends AsyncTask<Void,Void,Boolean> {
			List loadedList;
			int loadedCount = 0;
			@Override
			protected Boolean doInBackground(Void... params) {
				GetTribeMessageRequest request = new GetTribeMessageRequest();
				long requestTime = -1L;
				// The bound is the start time of the first non-announce entry in list order, or -1
				// when there is none. It is passed in the fifth position, whereas polling passes
				// its bound in the fourth.
				synchronized (messages) {
					for(int i = 0; i < messages.size(); i++) {
						MediaTrack item = (MediaTrack)messages.get(i);
						if(getMessageType(item) != 0) {
							requestTime = item.getStartTime();
							break;
						}
					}
				}
		
				int errorCode = request.fetchMessages(tribeId, -1, -1, -1L, requestTime, 30);
				if(errorCode == 0) {
					if(request.getTotalCount() > 0 && request.getMessages() != null) {
						loadedCount = request.getMessages().size();
						loadedList = request.getMessages();
						// The page is reversed before use, and later the whole page is prepended
						// at index 0.
						Collections.reverse(loadedList);
						
						RemarkUserDao remarkUserDao = new RemarkUserDao(context);

						boolean isSameDay;
						long lastTime = 0L;
						long firstTime = 0L;
						
						for (int i = 0; i < loadedList.size(); i++) {
							MediaTrack item = (MediaTrack) loadedList.get(i);
							// Other users' subtitles use the local remark name first, then the
							// tribe nickname, then `getArtist`. Own messages get no subtitle.
							if (item.getTrackNumber() != app.getMeasurement().getSequence()) {
								String remark = remarkUserDao.findUserName(item.getTrackNumber());
								if (!TextUtils.isEmpty(remark)) {
									item.setSubtitle(remark);
								} else if (!TextUtils.isEmpty(item.getUrl())) {
									item.setSubtitle(item.getUrl());
								} else {
									item.setSubtitle(item.getArtist());
								}
							}

							// The second argument is the previous item's file-size value, and the
							// third is the value of the latest item for which the call returned
							// true. These running values start at 0 for every page.
							isSameDay = AppUtils.shouldRefresh(item.getFileSize(), lastTime, firstTime);
							item.setFavorite(!isSameDay);

							lastTime = item.getFileSize();
							if (isSameDay) {
								firstTime = lastTime;
							}
						}
					}

					return true;
				}

				return false;
			}

			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);

				hideProgressBar();
				messageListView.finishTopLoading();

				boolean isFirstLoad = false;

				if(success.booleanValue()) {
					// The first load is detected by an empty list. Because the announce entry is
					// added before the page is inserted at index 0, it ends up after the first
					// page of history.
					isFirstLoad = messages.size() == 0;
					
					if(isFirstLoad && tribe != null && !TextUtils.isEmpty(tribe.getMotto())) {
						MediaTrack item = createAnnounceMessage(tribe.getMotto());
						synchronized (messages) {
							messages.add(item);
						}
					}
					
					if(loadedList != null) {
						if(loadedCount >= 30) {
							messageListView.setHasMoreTopData(true);
						}
						synchronized (messages) {
							messages.addAll(0, loadedList);
						}
					}

					adapter.notifyDataSetChanged();
					
					// On the first load the list jumps to the end. On later loads it stays on the
					// row that was first before the insert, at index `loadedList.size()`, then
					// eases 50dp from the top.
					if(isFirstLoad) {
						messageListView.setSelection(messages.size());
					}
					else if(loadedList != null) {
						messageListView.setSelection(loadedList.size());
						messageListView.smoothScrollToPositionFromTop(loadedList.size(), AppUtils.dpToPx(context, 50.0F));
					}
				}
				
				// Polling is started only here, after the first successful load. After a failed
				// first load it starts from onResume once the state is idle.
				if(isFirstLoad && !paused && isTribeActive()) {
					startPolling();
				}
			}
		}

		(new HistoryLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Fire-and-forget call whose result is ignored.
	 */
	private void reportPause() {
		new Thread() {
			public void run() {
				new DeleteTribeOnlineUserRequest().deleteOnlineUser(0);
			}
		}.start();
	}
	
	/**
	 * Records the local last-online time synchronously, then reports the online user on a separate
	 * thread.
	 */
	private void reportVisit() {
		(new TribeDao(context)).updateLastOnline(tribeId);		
		
		new Thread() {
			public void run() {
				new AddTribeOnlineUserRequest().addOnlineUser(tribeId);
			}
		}.start();
	}
	
	/**
	 * The guard keeps a second loop from starting. The loop exits on its next tick once onPause
	 * has set STATE_PAUSED, and onResume can set the state back to STATE_POLLING while the loop is
	 * still sleeping, so the same loop carries on.
	 */
	private void startPolling() {
		if (pollState == STATE_POLLING) {
			return;
		}
		
		pollState = STATE_POLLING;
		pollRetries = 0;
		
		class PollTask extends AsyncTask<Void,Boolean,Void> {
			List list;

			@Override
			protected Void doInBackground(Void... vs) {
				// Ticks once a second; fetches newer messages after MAX_POLL_RETRIES ticks or when a sync was signalled
				while (pollState == STATE_POLLING) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
					pollRetries++;
					
					if(pollRetries <= MAX_POLL_RETRIES && !app.isSynced()) {
						continue;
					}
					
					pollRetries = 0;
					// The sync flag is cleared before the fetch, so a signal that arrives during
					// the fetch causes another fetch on the next tick.
					app.setSynced(false);
					
					GetTribeMessageRequest request = new GetTribeMessageRequest();
					long requestTime = -1;
					// The bound here is the start time of the last non-announce entry in list
					// order, or -1 when there is none.
					synchronized (messages) {
						for (int i = messages.size() - 1; i >= 0; i--) {
							MediaTrack item = (MediaTrack) messages.get(i);
							if (getMessageType(item) != 0) {
								requestTime = item.getStartTime();
								break;
							}
						}
					}
					
					int errorCode = request.fetchMessages(tribeId, -1, -1, requestTime, -1, 30);
					if(errorCode == 0) {
						if(request.getTotalCount() > 0 && request.getMessages() != null) {
							// The `list` field passes the page to the UI thread, where
							// onProgressUpdate appends it and then clears it.
							list = request.getMessages();
							Collections.reverse(list);
							publishProgress(true);
						}
					}
				}
				// Returning to STATE_IDLE lets onResume start a fresh loop.
				if (pollState == STATE_PAUSED) {
					pollState = STATE_IDLE;
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Boolean... values) {
				super.onProgressUpdate(values);
				if (list != null && list.size() > 0) {
					appendMessages(list, false);
					list.clear();
				}
			}
		}

		(new PollTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Does nothing but show a toast until a tribe is loaded. The task sends the last non-announce
	 * start time along with the content, and any messages the server returns are reversed and then
	 * appended like polled ones.
	 */
	private void sendMessage(String message, String imagePath, String mediaUrl, String mentions) {
		if(tribe == null) {
			Toast.makeText(getApplicationContext(), R.string.msg_select_tribe, Toast.LENGTH_SHORT).show();
			return;
		}

		updateProgressBarMargin();
		pollRetries = 0;
		
		class SendMessageTask extends AsyncTask<Void,Void,Integer> {
			List sendList;

			@Override
			protected Integer doInBackground(Void... vs) {
				int errorCode;
				
				long requestTime = -1;
				synchronized (messages) {
					for(int i = messages.size() - 1; i >= 0; i--) {
						MediaTrack item = (MediaTrack)messages.get(i);
						if(getMessageType(item) != 0) {
							requestTime = item.getStartTime();
							break;
						}
					}
				}
					
				SendTribeMessageRequest request = new SendTribeMessageRequest();
				errorCode = request.sendTribeMessage(app.getMeasurement().getName(), app.getSessionKey(), tribeId, mentions, message, imagePath, mediaUrl, requestTime);
				
				if(nameCache != null) {
					nameCache = null;
				}
				
				if(errorCode == 0 && request.getMessageCount() > 0) {
					sendList = request.getMessages();
					Collections.reverse(sendList);
				}
				
				return errorCode;
			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				hideProgressBar();

				if(result == 0) {
					if(sendList != null	&& sendList.size() > 0) {
						appendMessages(sendList, true);
					}
				}
				else {
					int rid;
					// Codes 2 and 6 both report an expired session, but only 2 sets
					// login-required, which makes canSend refuse later sends. Code 4 marks the
					// tribe so canSend refuses as well.
					if(result == 2 || result == 6) {
						rid = R.string.error_session_expired;
						if(result == 2) {
							app.setLoginRequired(true);
						}
					}
					else if(result == 4) {
						rid = R.string.msg_no_more_messages;
						tribe.setActive(true);
					}
					else if(result == 5) {
						rid = R.string.error_no_permission;
					}
					else {
						rid = R.string.error_operation_failed;
					}
					
					if(!paused) {
						Toast.makeText(getApplicationContext(), rid, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		(new SendMessageTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs on the UI thread, called from the polling and send callbacks. A batch of fewer than 30
	 * continues from the current tail's running values. A batch of 30 or more clears the whole
	 * list, announce entry included, and turns top loading back on.
	 */
	private void appendMessages(List list, boolean userSent) {
		long firstTime = 0L;
		long lastTime = 0L;

		if (list.size() < 30) {
			boolean b;

			// Example: with a tail of B (favorite false) then C (favorite true), where C is
			// newest, `firstTime` takes C's value and the loop passes C, then `lastTime` takes B's
			// value and the loop stops.
			for (int i = messages.size() - 1; i >= 0; i--) {
				MediaTrack track = (MediaTrack) messages.get(i);
				if (getMessageType(track) == 0) {
					continue;
				}

				if (firstTime == 0L) {
					firstTime = track.getFileSize();
				}
				
				b = track.getFavorite();
				if (!b) {
					lastTime = track.getFileSize();
					break;
				}
			}
		}
		else {
			messageListView.setHasMoreTopData(true);
			synchronized (messages) {
				messages.clear();
			}
		}
		
		RemarkUserDao remarkUserDao = new RemarkUserDao(context);
		
		boolean isSameDay;
		
		for(int i = 0; i < list.size(); i++) {
			MediaTrack item = (MediaTrack)list.get(i);
			if(item.getTrackNumber() != app.getMeasurement().getSequence()) {
				String remark = remarkUserDao.findUserName(item.getTrackNumber());
				if(!TextUtils.isEmpty(remark)) {
					item.setSubtitle(remark);
				}
				else if(!TextUtils.isEmpty(item.getUrl())) {
					item.setSubtitle(item.getUrl());
				}
				else {
					item.setSubtitle(item.getArtist());
				}
			}
			
			// Uses the same argument roles as loadHistory: the current value, then the previous
			// item's value, then the latest value for which the call returned true.
			isSameDay = AppUtils.shouldRefresh(item.getFileSize(), firstTime, lastTime);
			item.setFavorite(!isSameDay);

			firstTime = item.getFileSize();
			if (isSameDay) {
				lastTime = firstTime;
			}
		}
		
		synchronized (messages) {
			messages.addAll(list);
		}
		
		adapter.notifyDataSetChanged();
		
		if(!paused) {
			// The list scrolls to the end only when the last visible row is within 8 of the end;
			// for example, with 100 messages, a last visible row of 95 (above 92) scrolls.
			// Otherwise a toast tells the user.
			if(messageListView.getLastVisiblePosition() > messages.size() - 8) {
				messageListView.smoothScrollToPosition(messages.size());
			}
			else if(userSent) {
				Toast.makeText(getApplicationContext(), R.string.msg_sent, Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.msg_tip_new_messages, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles a RESULT_OK reply from TribeMoreActivity. Level 3 and a quit both close
		// this screen before any other extra is applied.
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTION_MORE) {
				if (data.hasExtra("tribestatus")) {
					tribe.setLevel(data.getIntExtra("tribestatus", tribe.getLevel()));
					if(tribe.getLevel() == 3) {
						finish();
						return;
					}
				}
				
				if(data.hasExtra("userquitted") && data.getBooleanExtra("userquitted", false)) {
					tribe.setRank(-1);
					finish();
					return;
				}
				
				if(data.hasExtra("newtribeusername")) {
					tribe.setFlag(data.getStringExtra("newtribeusername"));
				}
				
				if(data.hasExtra("newopenannounce")) {
					tribe.setMotto(data.getStringExtra("newopenannounce"));
				}
				
				if(data.hasExtra("jointype")) {
					tribe.setPopulation(data.getIntExtra("jointype", tribe.getPopulation()));
					tribe.setRatio(data.getFloatExtra("joinprice", tribe.getRatio()));
					tribe.setLand(data.getIntExtra("exittype", tribe.getLand()));
				}

				// The counts and the icon are updated only when at least one of the two count
				// extras is present.
				if (!(data.hasExtra("joinappqty") || data.hasExtra("userreportqty"))) {
					return;
				}

				tribe.setWood(data.getIntExtra("joinappqty", tribe.getWood()));
				tribe.setGold(data.getIntExtra("userreportqty", tribe.getGold()));

				if (tribe.getRank() == 1 || tribe.getRank() == 2) {
					if(tribe.getWood() > 0 || tribe.getGold() > 0) {
						toolbar.getMenu().findItem(R.id.action_more).setIcon(R.drawable.ic_more_new_24dp);
						return;
					}
				}
				toolbar.getMenu().findItem(R.id.action_more).setIcon(R.drawable.ic_more_24dp);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setNavigationBarColorStyle(2);
		setContentView(R.layout.activity_layout_tribe_message);

		setMainViewSafeInsetBottom(findViewById(R.id.layout_message_base));
		final View view = findViewById(R.id.layout_message_base);
		// Pads the bottom of the base layout by the system window bottom inset and consumes the
		// insets.
		view.setOnApplyWindowInsetsListener((v_, WindowInsets) -> {
			view.setPadding(0, 0, 0,
					WindowInsets.getSystemWindowInsetBottom());
			return WindowInsets.consumeSystemWindowInsets();
		});

		messageListView = findViewById(R.id.listview_message);
		toolbarView = findViewById(R.id.view_message_toolbar);
		// Both views must be bound before initViews, which uses them.
		toolbarView.bindActivity(this, PERMISSION_REQUEST, screenWidth);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Switching to STATE_PAUSED makes the polling loop leave on its next tick. The pause is
		// reported only if a tribe was loaded.
		if (pollState == STATE_POLLING) {
			pollState = STATE_PAUSED;
		}
		if(tribe != null) {
			reportPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSION_REQUEST) {
			toolbarView.onPermissionsResult(grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This also runs right after onCreate, while `tribe` is still null, so the first polling
		// loop starts from loadHistory instead.
		if (isTribeActive()) {
			if (pollState == STATE_IDLE) {
				startPolling();
			}
			else if (pollState == STATE_PAUSED) {
				pollState = STATE_POLLING;
			}
			reportVisit();
		}
	}
	
	/**
	 * Draws the three kinds of cell. Because the view type comes from getMessageType, a recycled
	 * view always matches its item's cell class, so the casts below hold.
	 */
	class MessageAdapter extends BaseAdapter {
		
		/**
		 * Computed once when the adapter is created and passed to every own-message cell.
		 */
		String timeFormat = FileUtils.getFilePath(context, 0, app.getMeasurement().getCategory());
		
		public MessageAdapter() {
			
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns null and 0, so callers cannot get items or ids through the adapter.
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int pos) {
			return getMessageType((MediaTrack)messages.get(pos));
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			MediaTrack item = (MediaTrack)messages.get(pos);
			
			int type = getMessageType(item);
			
			View itemView;
			if (convertView != null) {
				itemView = convertView;
			} else {
				if(type == 0) {
					itemView = new MessageAnnounceCellView(context);
				}
				else if(type == 1) {
					itemView = new MessageRightCellView(context, screenWidth);
					MessageRightCellView holder = (MessageRightCellView)itemView;
					holder.setOnMessageRightCellClickedListener(rightCellClickListener);
				}
				else {
					itemView = new MessageLeftCellView(context, screenWidth);
					MessageLeftCellView holder = (MessageLeftCellView)itemView;
					holder.setOnMessageCellClickListener(cellClickListener);
				}
			}
			
			if(type == 0) {
				((MessageAnnounceCellView)itemView).setData(item.getAlbum());
			}
			else if(type == 1) {
				((MessageRightCellView)itemView).setData(item, timeFormat);
			}
			else {
				((MessageLeftCellView)itemView).setData(item);
			}

			return itemView;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

	}
}

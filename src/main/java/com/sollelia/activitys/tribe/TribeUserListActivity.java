/*
 * Lists a tribe's members in pages of 30, with a keyword search, and opens TribeUserDetailActivity
 * for a tapped member. reloadUsers either starts a fresh search or appends the next page. A fresh
 * search clears the shared users list and captures the keyword, and each page uses the current
 * list size as its offset. The action button is disabled while a request runs. Results from the
 * detail screen come back through onActivityResult, which removes a quitted member or updates its
 * role in place.
 */
package com.sollelia.activitys.tribe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.view.UserCellView;
import com.sollelia.model.TribeUserInfo;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.net.tribe.GetTribeUsersRequest;

public class TribeUserListActivity extends baseTribeActivity {

	EditText searchEdit;
	SKLoadingView loadingView;
	PullRefreshListView listView;
	UserListAdapter adapter;
	/**
	 * Shared by the adapter, by the load task, which reads its size as the request offset and
	 * appends to it, and by onActivityResult. It is created in onCreate before the first load.
	 */
	List users;

	final int startPage = 1;
	/**
	 * Captured only when a fresh search starts, so load-more pages keep the same filter even if
	 * the search text has since changed.
	 */
	String keyword;

	private class UserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the member. The click handler reads users directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled: a new UserCellView is created only when none is offered, and is
			// then rebound to the member at this position.
			if (convertView == null) {
				convertView = new UserCellView(context);
			}
			((UserCellView) convertView).setData((TribeUserInfo) users
					.get(position));

			return convertView;
		}

	}

	/**
	 * With clear true, this hides the keyboard, empties the list, saves the keyword and shows the
	 * loading view. With clear false, it appends a page using the previous keyword.
	 */
	private void reloadUsers(boolean clear) {
		if (clear) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			if (users != null && users.size() > 0) {
				users.clear();
				adapter.notifyDataSetChanged();
			}

			keyword = searchEdit.getText().toString();

			loadingView.setVisibility(View.VISIBLE);
			loadingView.showLoading();
		}

		// Re-enabled in onUsersLoaded. The search editor action checks it, so a search cannot
		// start while a load is running.
		actionButton.setEnabled(false);

		// Worker thread which loads more (a batch of) users
		class LoadUsersTask extends AsyncTask<Void, Void, Boolean> {

			final int pageSize = 30;
			/**
			 * This field shadows the activity's users list, which is reached as
			 * TribeUserListActivity.this.users.
			 */
			List users;

			protected Boolean queryUsers(Void... params) {
				GetTribeUsersRequest getTribeUsersRequest = new GetTribeUsersRequest();
				// The offset is the number of rows already shown. After two full pages it is 60,
				// so the request asks for 30 rows starting at 60.
				int result = getTribeUsersRequest.fetchTribeUsers(0,
						tribe.getId(), keyword, TribeUserListActivity.this.users.size(), pageSize);

				if (result == 0) {
					// A zero total leaves this page list null, which onUsersLoaded handles as an
					// empty page.
					if (getTribeUsersRequest.getTotalResult() > 0) {
						this.users = getTribeUsersRequest.getUsers();
					}

					return true;
				}

				return false;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return queryUsers(params);
			}

			protected void onUsersLoaded(Boolean success) {
				super.onPostExecute(success);

				actionButton.setEnabled(true);
				listView.stopLoadingMore();

				if (success) {
					// A full page of 30 keeps load-more on, while a shorter or empty page turns it
					// off.
					if (users != null && users.size() >= pageSize) {
						listView.setLoadMoreEnabled(true);
					} else {
						listView.setLoadMoreEnabled(false);

					}
					if (users != null) {
						TribeUserListActivity.this.users.addAll(users);
						TribeUserListActivity.this.adapter
								.notifyDataSetChanged();
					}

					// The empty message appears only when the accumulated list is empty, not when
					// a later page comes back empty.
					if (TribeUserListActivity.this.users == null
							|| TribeUserListActivity.this.users.size() == 0) {
						loadingView.showError(R.drawable.ic_groups_light,
								R.string.tribes_none_found);
					} else {

						loadingView.setVisibility(View.GONE);
					}
				} else {
					listView.setLoadMoreEnabled(false);
					if (TribeUserListActivity.this.users == null
							|| TribeUserListActivity.this.users.size() == 0) {
						loadingView.showError(R.drawable.ic_process_failed,
								R.string.loading_failed);
					}
					// The failure toast is skipped while the activity is paused.
					if (!TribeUserListActivity.this.paused) {
						Toast.makeText(getApplicationContext(),
								R.string.action_failed_please_retry,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onUsersLoaded(result);
			}
		}

		new LoadUsersTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled, and only with a member id plus either a quit or a role
		// change. A forbid-only result changes nothing here.
		if (resultCode == RESULT_OK && requestCode == 1
				&& data.hasExtra("userid")
				&& (data.hasExtra("quitted") || data.hasExtra("usertype"))) {
			int userid = data.getIntExtra("userid", 0);
			for (Iterator iterator = users.iterator(); iterator.hasNext();) {
				TribeUserInfo tribeUserInfo = (TribeUserInfo) iterator.next();

				if (tribeUserInfo.getRank() == userid) {
					if (data.hasExtra("quitted")) {
						// The removal goes through the list while iterating, but break follows at
						// once, so the iterator is never advanced again.
						users.remove(tribeUserInfo);
					} else {
						tribeUserInfo.setPower(data.getIntExtra("usertype", tribeUserInfo.getPower()));
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.skv_tribe_user_list);
		initTitleBar();

		// Without a tribe, the activity stays on its bare layout and never loads.
		if (tribe == null) {
			return;
		}

		searchEdit = (EditText) this.findViewById(R.id.tribe_user_search_edit);
		loadingView = (SKLoadingView) this.findViewById(R.id.loading_view);
		listView = (PullRefreshListView) this
				.findViewById(R.id.tribes_list_view);

		toolbar.setFocusable(true);
		toolbar.setFocusableInTouchMode(true);

		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reloadUsers(true);
			}

		});

		searchEdit.setHint(R.string.tribes_search_hint);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH && actionButton.isEnabled()) {
					reloadUsers(true);
				}
				return false;
			}
		});

		listView.setPullToRefreshEnabled(false);
		listView.setSelected(true);
		listView.setDivider(true);
		listView.getRefreshableView().setBackgroundColor(
				ContextCompat.getColor(context,
						R.color.sk_background_light));
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// List positions are one above the users index. For example, tapping
						// position 1 opens users.get(0), and positions past the last member are
						// ignored.
						if (position > TribeUserListActivity.this.users.size()) {
							return;
						}
						TribeUserInfo tribeInfo = (TribeUserInfo) TribeUserListActivity.this.users
								.get(position - 1);

						Intent intent = new Intent();
						intent.putExtra("userid", tribeInfo.getRank());
						intent.putExtra("tribeid", tribeInfo.getUserId());
						intent.putExtra("username", tribeInfo.getNickname());
						intent.putExtra("usersex", tribeInfo.getPoints());
						intent.putExtra("tribeusername", tribeInfo.getSignature());
						intent.putExtra("tribeusertype", tribeInfo.getPower());
						intent.putExtra("currentTribe", tribe);
						intent.setClass(context, TribeUserDetailActivity.class);
						// Request code 1 is the value onActivityResult checks for.
						startActivityForResult(intent, 1);
					}

				});

		listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				reloadUsers(false);
			}

		});

		// The list and adapter must exist before reloadUsers, whose task reads users.size() as the
		// offset.
		users = new ArrayList();
		adapter = new UserListAdapter();
		listView.getRefreshableView().setAdapter(adapter);

		listView.setLoadingMore(true);

		reloadUsers(true);
	}
}

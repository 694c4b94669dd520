/*
 * Builds the community tab. onCreateView inflates the layout, wires the fixed cells to onClick,
 * hides the group cells listed by RtGroupStatusDao and pads the status-bar area by the window's
 * top inset. refreshViews then updates the mailbox icon, the promotion banner, the new-item
 * badges, the rows of collected tribes and the event cell's visibility. It runs at the end of
 * onCreateView, on onResume while shown, and when the fragment stops being hidden. Badge state
 * lives in the app settings: refreshNewSigns compares the latest ids against stored values that
 * onClick overwrites when the user opens news or events.
 */
package app.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.db.CollectTribeStore;
import app.db.RtGroupStatusDao;
import app.sync.DisplayFragment;

import util.AppUtils;
import util.PromotionHelper;

import com.sollelia.R;
import com.sollelia.activitys.change.ChangeListActivity;
import com.sollelia.activitys.cyvedex.CyveDexActivity;
import com.sollelia.activitys.jieyanproduct.JieyanProductActivity;
import com.sollelia.activitys.main.community.view.CommunityButtonCell;
import com.sollelia.activitys.main.community.view.ForumCollectTribeRowView;
import com.sollelia.activitys.messagecenter.MessageCenterActivity;
import com.sollelia.activitys.method.MethodActivity;
import com.sollelia.activitys.news.NewsActivity;
import com.sollelia.activitys.rt.ChosenRtActivity;
import com.sollelia.activitys.rt.GroupRtActivity;
import com.sollelia.activitys.rtactivity.ActivityListPage;
import com.sollelia.activitys.survivor.SurvivorMessageActivity;
import com.sollelia.activitys.symptom.SymptomListActivity;
import com.sollelia.model.GridCell;
import com.sollelia.model.IntRange;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.imageview.SKImageView;

import java.util.List;

public class CommunityFragment extends DisplayFragment implements View.OnClickListener {
	/**
	 * Last promotion picked by refreshBanner, possibly null; the banner click hands it to
	 * PromotionHelper.executeAction.
	 */
	private UploadConfig banner;
	private ImageView mailboxIcon;
	private CommunityButtonCell newsCell;
	private CommunityButtonCell activityCell;
	private SKImageView bannerImage;
	private LinearLayout tribeContainer;
	/**
	 * Tribe list currently rendered in tribeContainer; freshly loaded data is compared against it
	 * so rows are rebuilt only when something changed.
	 */
	private List tribeList;
	/**
	 * Wall-clock millis of the last banner pick; because it starts at 0, the first refreshBanner
	 * call always loads.
	 */
	private long lastBannerRefreshTime;
	RelativeLayout statusBarContainer;

	/**
	 * Starts GroupRtActivity with the given id under the "groupid" extra; onClick passes ids 0 to
	 * 6 from the group cells.
	 */
	private void openGroup(int groupId) {
		Intent intent = new Intent();
		intent.putExtra("groupid", groupId);
		intent.setClass(this.activity, GroupRtActivity.class);
		this.activity.startActivity(intent);
	}

	/**
	 * Every helper called here dereferences views found in onCreateView, so this must not run
	 * before those fields are assigned.
	 */
	private void refreshViews() {
		refreshMessageIcon();
		refreshBanner();
		refreshNewSigns();
		refreshTribes();
		// The event cell stays in the layout either way, since INVISIBLE keeps its space instead
		// of collapsing it as GONE would.
		if (new RtGroupStatusDao(this.activity).exists(101, 0)) {
			this.activityCell.setVisibility(View.VISIBLE);
		} else {
			this.activityCell.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * load the collected tribes and show them
	 */
	private void refreshTribes() {
		List tribes = new CollectTribeStore(activity).loadTribes(32);
		// A null or empty result hides the whole container, while tribeList and any existing rows
		// are left as they were.
		if (tribes != null && tribes.size() != 0) {
			if (!tribes.equals(this.tribeList)) {
				// Walks the children from the end so that removeViewAt does not shift indices not
				// yet visited; only tribe rows are removed, and other children of the container
				// stay.
				if (this.tribeList != null && this.tribeList.size() > 0) {
					for (int childIndex = this.tribeContainer.getChildCount() - 1; childIndex >= 0; childIndex--) {
						if (this.tribeContainer.getChildAt(childIndex) instanceof ForumCollectTribeRowView) {
							this.tribeContainer.removeViewAt(childIndex);
						}
					}
				}
				this.tribeList = tribes;
				int index = 0;
				this.tribeContainer.setVisibility(View.VISIBLE);
				// Each pass fills one row and leaves index on the last tribe bound; the final
				// increment then moves it to the next row's first tribe. With 6 tribes, row one
				// binds 0 to 3 and ends at index 4, and row two binds 4 and 5 and ends at 6, so
				// two rows are added.
				while (index < tribes.size()) {
					ForumCollectTribeRowView forumCollectTribeRowView = new ForumCollectTribeRowView(this.activity);// each row holds up to four tribes
					forumCollectTribeRowView.bindFirstTribe((GridCell) tribes.get(index), this.survivorClickListener);
					int secondIndex = index + 1;
					if (secondIndex < tribes.size()) {
						forumCollectTribeRowView.bindSecondTribe((GridCell) tribes.get(secondIndex), this.survivorClickListener);
						index = secondIndex;
					}
					int thirdIndex = index + 1;
					if (thirdIndex < tribes.size()) {
						forumCollectTribeRowView.bindThirdTribe((GridCell) tribes.get(thirdIndex), this.survivorClickListener);
						index = thirdIndex;
					}
					int fourthIndex = index + 1;
					if (fourthIndex < tribes.size()) {
						forumCollectTribeRowView.bindFourthTribe((GridCell) tribes.get(fourthIndex), this.survivorClickListener);
						index = fourthIndex;
					}
					this.tribeContainer.addView(forumCollectTribeRowView);
					index++;
				}
			}
		} else {
			this.tribeContainer.setVisibility(8);
		}
	}

	private void refreshBanner() {
		// Reloads at most once per 7,200,000 ms (two hours); calls in between keep the current
		// image and banner.
		if (System.currentTimeMillis() - this.lastBannerRefreshTime > 7200000) {
			this.lastBannerRefreshTime = System.currentTimeMillis();
			this.banner = PromotionHelper.pickPromotion(this.activity, 2);
			// Without a promotion, or with an empty token, the bundled banner drawable is shown;
			// otherwise the token is loaded with that drawable passed along as well.
			if (this.banner == null || TextUtils.isEmpty(this.banner.getToken())) {
				this.bannerImage.setImageResource(R.drawable.banner);
			} else {
				this.bannerImage.loadImage(this.banner.getToken(), R.drawable.banner);
			}
		}
	}

	private void refreshNewSigns() {
		// Visibility 0 is VISIBLE and 8 is GONE. The news badge shows while the latest news id
		// exceeds the value stored under getPollInterval: with latest 12 and stored 10 it shows,
		// and once onClick stores 12 it goes away. Events work the same way against getBufferSize.
		if (app.getLatestNewsId() > app.getSettings().getPollInterval()) {
			this.newsCell.setNewSignVisibility(0);
		} else {
			this.newsCell.setNewSignVisibility(8);
		}
		if (app.getLatestEventId() > app.getSettings().getBufferSize()) {
			this.activityCell.setNewSignVisibility(0);
		} else {
			this.activityCell.setNewSignVisibility(8);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.healheme_tv_hearthealthdate:
				// Records the latest event id only when it is positive and differs from the stored
				// one, then hides the badge at once rather than waiting for the next refresh.
				if (app.getLatestEventId() > 0 && app.getLatestEventId() != app.getSettings().getBufferSize()) {
					app.getSettings().setBufferSize(app.getLatestEventId());
					this.activityCell.setNewSignVisibility(8);
				}
				Intent intent2 = new Intent();
				intent2.setClass(this.activity, ActivityListPage.class);
				this.activity.startActivity(intent2);
				return;
			case R.id.healheme_tv_news:
				if (app.getLatestNewsId() > 0 && app.getLatestNewsId() != app.getSettings().getPollInterval()) {
					app.getSettings().setPollInterval(app.getLatestNewsId());
					this.newsCell.setNewSignVisibility(8);
				}
				Intent intent3 = new Intent();
				intent3.setClass(this.activity, NewsActivity.class);
				this.activity.startActivity(intent3);
				return;
			case R.id.iv_banner:
				// Passes the promotion chosen by the last refreshBanner, which may be null.
				PromotionHelper.executeAction(this.activity, app.getMeasurement().getSequence(), this.banner, true);
				return;
			default:
				// Group cells map to fixed ids 0 to 6, and onCreateView hides cells by the same
				// mapping, so the two lists must change together.
				switch (view.getId()) {
					case R.id.healheme_tv_amoking:
						openGroup(0);
						return;
					case R.id.healheme_tv_antinoke:
						openGroup(1);
						return;
					case R.id.healheme_tv_batter:
						openGroup(2);
						return;
					case R.id.healheme_tv_drugdetox:
						openGroup(3);
						return;
					case R.id.healheme_tv_fishing:
						openGroup(4);
						return;
					case R.id.healheme_tv_join:
						openGroup(5);
						return;
					case R.id.healheme_tv_protingest:
						openGroup(6);
						return;
					case R.id.healheme_tv_recheck:
						intent = new Intent();
						intent.setClass(this.activity, ChangeListActivity.class);
						this.activity.startActivity(intent);
						return;
					case R.id.healheme_tv_recovery:
						intent = new Intent();
						intent.setClass(this.activity, MethodActivity.class);
						this.activity.startActivity(intent);
						return;
					case R.id.healheme_tv_sign:
						intent = new Intent();
						intent.putExtra("chosentype", 0);
						intent.setClass(this.activity, ChosenRtActivity.class);
						this.activity.startActivity(intent);
						return;
					case R.id.healheme_tv_somke_quit:
						intent = new Intent();
						intent.setClass(this.activity, CyveDexActivity.class);
						this.activity.startActivity(intent);
						return;
					case R.id.healheme_tv_symptom:
						intent = new Intent();
						intent.setClass(this.activity, SymptomListActivity.class);
						this.activity.startActivity(intent);
						return;
					case R.id.healheme_tv_weixin:
						intent = new Intent();
						intent.setClass(this.activity, JieyanProductActivity.class);
						this.activity.startActivity(intent);
						return;
					default:
						return;
				}
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// The layout is inflated without attaching it, because the container adds the returned
		// view itself.
		View inflate = layoutInflater.inflate(R.layout.fragment_community, viewGroup, false);
		this.mailboxIcon = (ImageView) inflate.findViewById(R.id.iv_open_mailbox);
		inflate.findViewById(R.id.healheme_tv_recovery).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_symptom).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_recheck).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_weixin).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_somke_quit).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_news).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_hearthealthdate).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_sign).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_amoking).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_protingest).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_batter).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_antinoke).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_fishing).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_join).setOnClickListener(this);
		inflate.findViewById(R.id.healheme_tv_drugdetox).setOnClickListener(this);
		this.bannerImage = (SKImageView) inflate.findViewById(R.id.iv_banner);
		this.bannerImage.setOnClickListener(this);
		// newsCell and activityCell are the same views registered above, cast so their badges can
		// be set.
		this.newsCell = (CommunityButtonCell) inflate.findViewById(R.id.healheme_tv_news);
		this.activityCell = (CommunityButtonCell) inflate.findViewById(R.id.healheme_tv_hearthealthdate);
		this.tribeContainer = (LinearLayout) inflate.findViewById(R.id.ll_container);
		this.mailboxIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(CommunityFragment.this.activity, MessageCenterActivity.class);
				CommunityFragment.this.activity.startActivity(intent);
			}
		});
		this.statusBarContainer = (RelativeLayout) inflate.findViewById(R.id.rl_status_bar);
		// Posted so it runs after the view is attached and laid out, when the window inset and
		// layout params are available; the height grows by the inset so the added padding does not
		// shrink the content area.
		this.statusBarContainer.post(new Runnable() {
			@Override
			public void run() {
				int topInset = AppUtils.getTopInset(CommunityFragment.this.context, CommunityFragment.this.activity.getWindow());
				if (topInset > 0) {
					CommunityFragment.this.statusBarContainer.setPadding(0, topInset, 0, 0);
					ViewGroup.LayoutParams layoutParams = CommunityFragment.this.statusBarContainer.getLayoutParams();
					layoutParams.height += topInset;
					CommunityFragment.this.statusBarContainer.setLayoutParams(layoutParams);
				}
			}
		});
		// Each returned range's min value picks a group cell to make INVISIBLE (4), which keeps
		// its space in the grid; values outside 0 to 6 are ignored.
		List queryStatus = new RtGroupStatusDao(this.activity).queryStatus(-1, 2);
		if (queryStatus.size() > 0) {
			for (int index = 0; index < queryStatus.size(); index++) {
				switch (((IntRange) queryStatus.get(index)).getMin()) {
					case 0:
						inflate.findViewById(R.id.healheme_tv_amoking).setVisibility(4);
						break;
					case 1:
						inflate.findViewById(R.id.healheme_tv_antinoke).setVisibility(4);
						break;
					case 2:
						inflate.findViewById(R.id.healheme_tv_batter).setVisibility(4);
						break;
					case 3:
						inflate.findViewById(R.id.healheme_tv_drugdetox).setVisibility(4);
						break;
					case 4:
						inflate.findViewById(R.id.healheme_tv_fishing).setVisibility(4);
						break;
					case 5:
						inflate.findViewById(R.id.healheme_tv_join).setVisibility(4);
						break;
					case 6:
						inflate.findViewById(R.id.healheme_tv_protingest).setVisibility(4);
						break;
				}
			}
		}
		// Runs last because refreshViews needs every view field assigned above.
		refreshViews();
		return inflate;
	}

	/**
	 * Show and hide transactions do not call onResume, so a fragment that becomes visible
	 * refreshes here; the activity check skips the call while the fragment is detached.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && this.activity != null) {
			refreshViews();
		}
	}

	/**
	 * Skipped while hidden, because onHiddenChanged refreshes once the fragment is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			refreshViews();
		}
	}

	/**
	 * Public so callers outside the fragment can update the icon; it picks one of two drawables
	 * depending on whether AppUtils.hasItems reports anything for the settings.
	 */
	public void refreshMessageIcon() {
		if (AppUtils.hasItems(app.getSettings())) {
			this.mailboxIcon.setImageResource(R.drawable.xx);
		} else {
			this.mailboxIcon.setImageResource(R.drawable.xx_1);
		}
	}

	/**
	 * survivorClickListener 打开被点击生存者的消息页
	 */
	private View.OnClickListener survivorClickListener = new View.OnClickListener() {
		// Only an Integer tag above zero opens the message page, so missing or other-typed tags
		// and non-positive ids are ignored. As a field initializer this listener is set before
		// onCreateView runs, so refreshTribes can bind it even though it is declared last.
		@Override
		public void onClick(View view) {
			int i;
			if (view.getTag() instanceof Integer) {
				i = Integer.parseInt(view.getTag().toString());
			} else {
				i = 0;
			}
			if (i > 0) {
				Intent intent = new Intent();
				intent.putExtra("survivorid", i);
				intent.setClass(CommunityFragment.this.activity, SurvivorMessageActivity.class);
				CommunityFragment.this.activity.startActivity(intent);
			}
		}
	};
}

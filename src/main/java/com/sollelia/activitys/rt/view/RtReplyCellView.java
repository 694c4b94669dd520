/*
 * Renders one reply in a reply list and routes its taps. The constructor inflates the layout,
 * caches the child views and wires the shared listeners once. bind() then stores the reply, its
 * photo lists and the owner id in fields that every listener reads later, so bind() must run
 * before any click reaches the cell. Taps open NewRtActivity for the reply or for its quoted
 * reply. The like button updates the PlayerProfile locally, starts a background sync and notifies
 * the CellButtonListener. A long press shows a reusable popup menu whose selected index dispatches
 * to reply, copy, share, report or delete.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.BackgroundTasks;
import util.TextTagUtils;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.List;

/**
 * A single list item of the reply list view. Supports normal and nested reply
 * item.
 * 
 */
public class RtReplyCellView extends LinearLayout {
	/** View references. */
	Activity activity;
	SKHeadPhotoLabelView headPhotoView;
	SKUserNameTextView userNameView;
	TextView contentView;
	SKImageGridView imageGridView;
	RelativeLayout quoteLayout;
	TextView quoteView;
	SKImageGridView quoteImageGridView;
	TextView timeView;
	Button likeButton;
	TextView likeCountView;
	ImageView badgeView;
	TextView statusView;
	/**
	 * Set by bind() and read by every listener; a cell can be rebound, so the listeners always act
	 * on the most recently bound reply.
	 */
	PlayerProfile reply;
	/**
	 * Lists of RtPhotoInfo: photos feeds the main grid and supplies the first-photo URL for copy,
	 * share and report, while nestedPhotos feeds the quote grid.
	 */
	List photos;
	List nestedPhotos;
	/**
	 * Compared with reply.getAge() on each long press to decide whether the delete entry is
	 * offered.
	 */
	int ownerUserId;

	/** More popup view. */
	PopupSelectSingleView selectPopupView;

	/**
	 * Created on the first long press and reused afterwards, like selectPopupView.
	 */
	PopupWindow popupWindow;

	/** Listeners. */
	CellButtonListener cellButtonListener;

	/**
	 * Callbacks to the host of the list; each call passes reply.getId() of the reply bound at the
	 * time of the tap.
	 */
	public interface CellButtonListener {
		public void onDeleteClicked(int replyId);

		public void onMoreClicked(int replyId);

		/**
		 * isAdd is the like state after the toggle, true when the reply has just become liked.
		 */
		public void onLikeChanged(int replyId, boolean isAdd);
	}

	/**
	 * Attached to the cell and its text; starts NewRtActivity with request code 3 to answer this
	 * reply, passing getExp() as the topic id and getAge() as the user id.
	 */
	View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// open new reply view
			Intent intent = new Intent();
			intent.putExtra("replytopicid", reply.getExp());
			intent.putExtra("replyrtid", reply.getId());
			intent.putExtra("replyuserid", reply.getAge());
			intent.putExtra("replyusername", reply.getName());
			intent.putExtra("groupid", reply.getLevel());
			intent.setClass(activity, NewRtActivity.class);
			activity.startActivityForResult(intent, 3);
		}
	};

	/**
	 * Unlike cellClickListener, this targets the quoted reply: getAttack(), getDefense() and
	 * getAddress() supply its id, user id and name, while the topic and group stay those of this
	 * reply.
	 */
	View.OnClickListener quoteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// open new reply view to nested reply
			Intent intent = new Intent();
			intent.putExtra("replytopicid", reply.getExp());
			intent.putExtra("replyrtid", reply.getAttack());
			intent.putExtra("replyuserid", reply.getDefense());
			intent.putExtra("replyusername", reply.getAddress());
			intent.putExtra("groupid", reply.getLevel());
			intent.setClass(activity, NewRtActivity.class);
			activity.startActivityForResult(intent, 3);
		}
	};

	/**
	 * Attached to delete_text; the cell only reports the id and leaves the deletion itself to the
	 * host.
	 */
	View.OnClickListener cellActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// delete this reply
			if (cellButtonListener != null) {
				cellButtonListener.onDeleteClicked(reply.getId());
			}
		}
	};

	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// more button clicked
			if (cellButtonListener != null) {
				cellButtonListener.onMoreClicked(reply.getId());
			}
		}
	};

	View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// like this reply
			reply.setVerified(!reply.isVerified());
			updateLikeButton();

			if (reply.isVerified()) {
				reply.setMana(reply.getMana() + 1);
				likeCountView.setText(String.valueOf(reply.getMana()));
			} else {
				reply.setMana(reply.getMana() - 1);
				// Matches bind(), where a zero count shows as empty text. Example: count 1 and
				// liked, a tap unlikes, the count becomes 0 and the label clears.
				if (reply.getMana() == 0) {
					likeCountView.setText("");
				} else {
					likeCountView.setText(String.valueOf(reply.getMana()));
				}
			}

			// Sends the new state with the reply id and author id; the model and UI are already
			// updated, so the cell does not wait for this call.
			BackgroundTasks.syncInBackground(activity,
					11, reply.getId(), reply.getAge(),
					reply.isVerified());

			// notify the listener
			if (cellButtonListener != null) {
				cellButtonListener.onLikeChanged(reply.getId(),
						reply.isVerified());
			}

			// for the animation
			Animation anim = new ScaleAnimation(1.5F, 1, 1.5F, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.7f);
			// The button shrinks from 1.5x to normal size around a pivot at 50% width and 70%
			// height, over 300 ms after a 200 ms delay.
			anim.setDuration(300);
			anim.setStartOffset(200);
			likeButton.setAnimation(anim);
		}
	};

	View.OnLongClickListener cellLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			// check if init the popup dialog
			if (selectPopupView == null) {
				selectPopupView = new PopupSelectSingleView(activity,
						0);
				selectPopupView
						.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
							@Override
							public void onOutsideTouch() {
								if (popupWindow != null) {
									popupWindow.dismiss();
								}
							}

							@Override
							public void onItemSelected(int index) {
								// The window is dismissed before the action runs, so it does not
								// stay over the screen the action opens.
								if (popupWindow != null) {
									popupWindow.dismiss();
								}
								switch (index) {
								case 0:
									// reply
									openReplyEditor();
									break;
								case 1:
									// copy
									copyText();
									break;

								case 2:
									// share
									openShare();
									break;

								case 3:
									// report
									openReport();
									break;

								// Index 4 exists only in the five-item list built for the owner,
								// so for other users this case is unreachable.
								case 4:
									// delete
									if (cellButtonListener != null) {
										cellButtonListener.onDeleteClicked(reply
												.getId());
									}
									break;
								}
							}
						});
			}

			// compose and bind the items
			String[] items;
			// Items are rebuilt on every press because the cell may have been rebound to another
			// reply. The owner's list adds a fifth entry, delete, at index 4, and entries 0 to 3
			// must keep the order the switch above expects.
			if (reply.getAge() == ownerUserId) {
				items = new String[] {
						activity.getResources().getString(2131886955),
						activity.getResources().getString(2131886864),
						activity.getResources().getString(2131886963),
						activity.getResources().getString(2131886956),
						activity.getResources().getString(2131886871) };

			} else {
				items = new String[] {
						activity.getResources().getString(2131886955),
						activity.getResources().getString(2131886864),
						activity.getResources().getString(2131886963),
						activity.getResources().getString(2131886956) };
			}
			selectPopupView.setItemsWithoutChecked(items, -1);

			if (popupWindow == null) {
				// The window is full-screen and focusable. A background drawable combined with
				// outside-touchable lets it close on touches outside it.
				popupWindow = new PopupWindow(selectPopupView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(
						ContextCompat.getColor(activity,
								2131100529)));
			}

			// show the popup view
			popupWindow.showAtLocation(userNameView, Gravity.CENTER, 0, 0);

			// Returning true consumes the long press, so the click listener does not fire as well.
			return true;
		}
	};

	/**
	 * Constructor.
	 */
	public RtReplyCellView(Activity activity, int screenWidth) {
		super(activity);
		this.activity = activity;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the layout's children become children of the cell and
		// the findViewById calls below can reach them.
		inflater.inflate(2131493069, this);

		// find views
		headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.user_photo_image);
		userNameView = (SKUserNameTextView) findViewById(R.id.user_name_text);
		contentView = (TextView) findViewById(R.id.content_text);
		imageGridView = (SKImageGridView) findViewById(R.id.image_grid_view);
		quoteLayout = (RelativeLayout) findViewById(R.id.quote_layout);
		quoteView = (TextView) findViewById(R.id.quote_text);
		quoteImageGridView = (SKImageGridView) findViewById(R.id.quote_image_grid_view);
		timeView = (TextView) findViewById(R.id.time_text);
		likeButton = (Button) findViewById(R.id.action_button);
		likeCountView = (TextView) findViewById(R.id.action_count_text);
		badgeView = (ImageView) findViewById(R.id.premium_badge_image);
		statusView = (TextView) findViewById(R.id.status_text);

		// setup listeners
		setOnLongClickListener(cellLongClickListener);
		// Child views get the same listeners, so presses on the text or the grid behave like
		// presses on the cell.
		imageGridView.setOnLongClickListener(cellLongClickListener);
		contentView.setOnLongClickListener(cellLongClickListener);

		setOnClickListener(cellClickListener);
		contentView.setOnClickListener(cellClickListener);

		quoteLayout.setOnClickListener(quoteClickListener);
		quoteView.setOnClickListener(quoteClickListener);

		likeButton.setOnClickListener(likeClickListener);
		findViewById(R.id.delete_text).setOnClickListener(cellActionListener);
		findViewById(R.id.more_text).setOnClickListener(moreClickListener);

		// adjust image grid view size
		imageGridView.setGridWidth(screenWidth - AppUtils.dpToPx(activity, 65.0F));
		imageGridView.setShowThumbnail(true);
		imageGridView.setShowThumbnailSizeWhenSingle(true);

		quoteImageGridView.setGridWidth(screenWidth
				- AppUtils.dpToPx(activity, 65.0F));
		quoteImageGridView.setShowThumbnail(true);
		quoteImageGridView.setShowThumbnailSizeWhenSingle(true);
	}

	/**
	 * Open editor for user to report.
	 */
	private void openReport() {
		// Uses the first photo's URL, or an empty string when the reply has no photos. photos must
		// already be set by bind().
		String photoUrl = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0))
				.getPhotoUrl();
		Intent intent = new Intent();
		intent.setClass(activity, UserReportActivity.class);
		intent.putExtra("report_type", 0);
		intent.putExtra("report_userid", reply.getAge());
		intent.putExtra("report_username", reply.getName());
		intent.putExtra("report_messageid", (long) reply.getId());
		// getPhone() holds the reply text, the same value bind() shows in contentView.
		intent.putExtra("report_content", reply.getPhone());
		intent.putExtra("report_photourl", photoUrl);
		activity.startActivity(intent);
	}

	/**
	 * Update the like button state according to the value of reply.isVerified().
	 */
	private void updateLikeButton() {
		// Called from bind() and after each like toggle, so the background follows isVerified().
		if (reply.isVerified()) {
			likeButton.setBackgroundResource(2131231239);
		} else {
			likeButton.setBackgroundResource(2131231238);
		}
	}

	/**
	 * Copy the post body into clipboard.
	 */
	private void copyText() {
		// As in openReport, photos must already be set by bind(); an empty list gives an empty
		// URL, and then nothing is appended.
		String photoUrl = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0))
				.getPhotoUrl();

		String text = reply.getPhone();
		if (!TextUtils.isEmpty(photoUrl)) {
			// The URL goes through a format string resource and is appended after the reply text.
			text += String.format(
					activity.getString(2131886951), photoUrl);
		}

		ClipboardManager clip = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text, then confirms with a short toast.
		clip.setPrimaryClip(ClipData.newPlainText("exampleapp", text));
		Toast.makeText(activity.getApplicationContext(),
				2131886918,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Open the new reply view for user to input reply.
	 */
	private void openReplyEditor() {
		// open new reply view
		Intent intent = new Intent();
		// Uses the same extras and request code 3 as cellClickListener; reached from item 0 of the
		// popup.
		intent.putExtra("replytopicid", reply.getExp());
		intent.putExtra("groupid", reply.getLevel());
		intent.putExtra("replyrtid", reply.getId());
		intent.putExtra("replyuserid", reply.getAge());
		intent.putExtra("replyusername", reply.getName());
		intent.setClass(activity, NewRtActivity.class);
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * Open the share view for user to select target platform to share.
	 */
	private void openShare() {
		// Sends only the text and the first photo URL, or an empty URL when the reply has no
		// photos.
		String photoUrl = photos.size() == 0 ? "" : ((RtPhotoInfo) photos.get(0))
				.getPhotoUrl();

		Intent intent = new Intent();
		intent.putExtra("content", reply.getPhone());
		intent.putExtra("photourl", photoUrl);
		intent.setClass(activity, ShareActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Bind the item data to view.
	 */
	public void bind(PlayerProfile reply, List photos,
			List nestedPhotos, boolean hasSourceTag,
			boolean showActionButtons, int ownerUserId) {
		// Stored for the listeners, which read these fields after bind() returns.
		this.reply = reply;
		this.photos = photos;
		this.nestedPhotos = nestedPhotos;
		this.ownerUserId = ownerUserId;

		// The current user's id from the application's user info, compared below with the authors
		// to decide whether to hide images.
		int currentUserId = ((Declare) activity
				.getApplicationContext()).getUserInfo().getSequence();

		// bind head photo and badges
		headPhotoView.setHeadPhotoUrl(reply.getWebsite());
		headPhotoView.setPlaceHolderByUserId(reply.getAge());
		headPhotoView.bindUserClick(reply.getAge(), reply.getName(),
				reply.getScore());
		// A getLevel() of 102 switches the head photo to setTribeUserParams with getGold(); any
		// other value shows the badge set.
		if (reply.getLevel() == 102) {
			headPhotoView.setTribeUserParams(reply.getGold());
		} else {
			headPhotoView.updateBadges(reply.getGold(), reply.isPremium(),
					reply.getPoints());
		}

		// bind user name
		userNameView.setUser(reply.getAge(), reply.getName(), reply.getScore(),
				true);

		// bind time
		timeView.setText(AppUtils.formatTimeAgo(activity, reply.getEmail()));

		// bind content
		if (TextUtils.isEmpty(reply.getPhone())) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);

			// The text passes through appendSourceLabel with getRank(), getGold() and hasSourceTag
			// before being turned into spans.
			String text = AppUtils.appendSourceLabel(activity,
					reply.getPhone(), reply.getRank(), reply.getGold(),
					hasSourceTag);
			contentView.setText(TextTagUtils.toSpannableText(activity,
					text));
		}

		// bind images
		if (photos.size() == 0
				|| (((Declare) activity.getApplicationContext())
						.getSettings().getNotify() && currentUserId != reply
						.getAge())) {
			// The grid is hidden when there are no photos, or when getNotify() is on and the reply
			// is not the current user's. Example: getNotify() true, current user 7, author 9 gives
			// GONE; author 7 shows the grid.
			imageGridView.setVisibility(View.GONE);
		} else {
			imageGridView.setVisibility(View.VISIBLE);
			imageGridView.setMediaList(photos);
		}

		// check for quote layout
		if (reply.getAttack() == 0
				|| reply.getAttack() == reply.getExp()
				|| reply.getDefense() == 0) {
			// The quote shows only when getAttack() is non-zero and differs from getExp(), and
			// getDefense() is non-zero. Example: getAttack() equal to getExp() hides it.
			quoteLayout.setVisibility(View.GONE);
		} else {
			quoteLayout.setVisibility(View.VISIBLE);

			// show the quote of nested reply
			String text = AppUtils.appendSourceLabel(activity, reply.getCountry(),
					reply.getQuota(), reply.getPower(), hasSourceTag);

			quoteView.setText(TextTagUtils.buildNamedSpan(activity, text,
					reply.getDefense(), reply.getAddress(),
					reply.getSpeed(), true));
			// LinkMovementMethod lets the clickable spans from buildNamedSpan respond to taps.
			quoteView.setMovementMethod(LinkMovementMethod.getInstance());

			// bind the nested images
			if (nestedPhotos.size() == 0
					|| (((Declare) activity
							.getApplicationContext()).getSettings().getNotify() && currentUserId != reply
							.getDefense())) {
				// Same rule as the main grid, but checked against the quoted author, getDefense().
				quoteImageGridView.setVisibility(View.GONE);
			} else {
				quoteImageGridView.setVisibility(View.VISIBLE);
				quoteImageGridView.setMediaList(nestedPhotos);
			}
		}

		// bind the like count and user vote status
		if (reply.getMana() > 0) {
			// Zero or negative counts show as empty text, matching the like listener.
			likeCountView.setText(String.valueOf(reply.getMana()));
		} else {
			likeCountView.setText("");
		}
		updateLikeButton();

		// if it is a vip user, show the vip label
		if (reply.getVip() > 0) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}

		// show status
		if (showActionButtons) {
			// The status text depends on getVip() in the same way the badge does.
			findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
			if (reply.getVip() > 0) {
				statusView.setText(2131886848);
			} else {
				statusView.setText(2131886859);
			}
		} else {
			findViewById(R.id.action_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Set the listener.
	 */
	public void setOnCellButtonClickListener(CellButtonListener listener) {
		this.cellButtonListener = listener;
	}
}

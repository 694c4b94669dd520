/*
 * Renders one received message in a chat list and turns touches on its parts into callbacks. The
 * constructor inflates m_message_cell_left, caps the meme width from maxWidth and attaches shared
 * listeners. setData then picks one of three layouts: a standalone image, a meme, or a content
 * block of text, image1 and a quote with image2. Clicks on the name label and the text report the
 * author, clicks on the quote report the quoted user, and long presses open a reused popup
 * offering report, copy and share. All callbacks go through the optional MessageClickListener set
 * by setOnMessageLeftCellClickedListener.
 */
package com.sollelia.activitys.mgroup.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.UserReportActivity;
import com.sollelia.model.AccountDetails;
import com.sollelia.model.IntPair;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoRoundedView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.imageview.SKTouchedImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MessageLeftCellView extends RelativeLayout {
	Context context;
	/**
	 * Width budget in pixels given by the caller; only the meme view's cap is derived from it.
	 */
	int maxWidth;
	TextView timeText;
	SKHeadPhotoRoundedView headPhoto;
	SKUserNameTextView userName;
	LinearLayout contentLayout;
	TextView textContent;
	SKTouchedImageView image1;
	TextView quoteText;
	SKTouchedImageView image2;
	TextView commentText;
	SKMessageImageView messageImage;
	SKMemeView memeView;
	/**
	 * Message bound by the last setData; every listener reads it, so setData must run before any
	 * touch is handled.
	 */
	AccountDetails message;
	MessageClickListener clickListener;

	public MessageLeftCellView(Context context, int maxWidth) {
		super(context);
		this.context = context;
		this.maxWidth = maxWidth;
		((LayoutInflater) context.getSystemService("layout_inflater")).inflate(
				R.layout.m_message_cell_left, this);

		this.timeText = ((TextView) findViewById(R.id.label_time));
		this.headPhoto = ((SKHeadPhotoRoundedView) findViewById(R.id.head_photo));
		this.userName = ((SKUserNameTextView) findViewById(R.id.label_from));
		this.contentLayout = ((LinearLayout) findViewById(R.id.layout_content));
		this.textContent = ((TextView) findViewById(R.id.text_content));
		this.image1 = ((SKTouchedImageView) findViewById(R.id.image1));
		this.quoteText = ((TextView) findViewById(R.id.label_quote_text));
		this.image2 = ((SKTouchedImageView) findViewById(R.id.image2));
		this.commentText = ((TextView) findViewById(R.id.label_comment_text));
		this.messageImage = ((SKMessageImageView) findViewById(R.id.message_image));

		this.memeView = ((SKMemeView) findViewById(R.id.meme));
		// The meme is capped at maxWidth less the message_extra_size_regular offset.
		this.memeView.setMaxWidth(maxWidth
				- context.getResources().getDimensionPixelOffset(
						R.dimen.message_extra_size_regular));

		// The name itself takes no taps; taps on label_from_begin and on the text go to
		// contentClickListener instead.
		this.userName.setClickable(false);

		// The photo has its own long-press listener, and every content part shares another, so a
		// long press on any of them opens the same popup.
		this.headPhoto
				.setOnLongClickListener(this.headLongClickListener);
		this.contentLayout.setOnLongClickListener(this.moreLongClickListener);
		this.textContent.setOnLongClickListener(this.moreLongClickListener);
		this.image1.setOnLongClickListener(this.moreLongClickListener);
		findViewById(R.id.label_quote_begin).setOnLongClickListener(
				this.moreLongClickListener);
		this.quoteText.setOnLongClickListener(this.moreLongClickListener);
		this.image2.setOnLongClickListener(this.moreLongClickListener);
		this.messageImage
				.setOnLongClickListener(this.moreLongClickListener);
		this.memeView.setOnLongClickListener(this.moreLongClickListener);
		findViewById(R.id.label_from_begin).setOnClickListener(
				this.contentClickListener);
		this.textContent.setOnClickListener(this.contentClickListener);
		// label_quote_begin gets both a long press and a click, as quoteText does.
		findViewById(R.id.label_quote_begin).setOnClickListener(
				this.quoteClickListener);
		this.quoteText.setOnClickListener(this.quoteClickListener);
		this.commentText.setOnClickListener(this.commentClickListener);
	}

	public void setData(AccountDetails message) {
		this.message = message;

		// isEnabled hides the time label; otherwise getEmail is shown, formatted by
		// AppUtils.formatRecentDate.
		if (message.isEnabled()) {
			this.timeText.setVisibility(GONE);
		} else {
			this.timeText.setVisibility(VISIBLE);
			this.timeText.setText(AppUtils.formatRecentDate(this.context,
					message.getEmail()));
		}

		this.headPhoto.bindUser(message.getAge(), message.getStreet(),
				message.getHouseNumber(), message.getPostcode());

		this.userName.setUser(message.getAge(), message.getNickname(),
				message.getHouseNumber(), false);
		// The day count is appended only when getFloor is at least 2 and not 99, and only if it
		// falls from 1 to 4999; for example, getUpdatedAt of 172800 gives 2 + 1 = 3 days.
		if ((message.getFloor() >= 2) && (message.getFloor() != 99)) {
			// seconds converted to whole days, counting the current day
			int daysTogether = (int) (message.getUpdatedAt() / 86400L) + 1;
			if ((daysTogether > 0) && (daysTogether < 5000)) {
				String userNameText = this.userName.getText().toString()
						+ String.format(this.context.getString(
								R.string.days_together), new Object[] { Integer
								.valueOf(daysTogether) });
				this.userName.setText(userNameText);
			}

		}

		// All three content modes are hidden first so a recycled cell keeps nothing from its
		// previous message; the branches below then show exactly one.
		this.contentLayout.setVisibility(GONE);
		this.messageImage.setVisibility(GONE);
		this.memeView.setVisibility(GONE);

		// Standalone image mode needs an image name, no text and getLastSeen of 0; the image's
		// size comes from computeThumbnailSize on getLoyaltyPoints and getVisits and is written
		// into its layout params.
		if ((!TextUtils.isEmpty(message.getFirstName()))
				&& (TextUtils.isEmpty(message.getPhone()))
				&& (message.getLastSeen() == 0L)) {
			this.messageImage.setVisibility(VISIBLE);
			this.messageImage.bindImage(message.getFax(),
					message.getFirstName(), message.getLoyaltyPoints(),
					message.getVisits());

			IntPair size = AppUtils
					.computeThumbnailSize(this.context,
							message.getLoyaltyPoints(),
							message.getVisits());
			RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) this.messageImage
					.getLayoutParams();
			imageLayout.width = size.getFirst();
			imageLayout.height = size.getSecond();
			this.messageImage.setLayoutParams(imageLayout);
		} else if (TextTagUtils.isSpecialTag(message.getCountryCode())) {
			this.memeView.setVisibility(VISIBLE);
			this.memeView.updateMeme(message.getCountryCode(),
					message.getPhone(), "", false);
		} else {
			this.contentLayout.setVisibility(VISIBLE);
			// Empty text hides the text view; otherwise the text is converted by
			// TextTagUtils.toSpannableText.
			if (TextUtils.isEmpty(message.getPhone()))
				this.textContent.setVisibility(GONE);
			else {
				this.textContent.setVisibility(VISIBLE);
				this.textContent.setText(TextTagUtils.toSpannableText(
						this.context, message.getPhone()));
			}
			// image1 needs a name and positive getVisits and getLoyaltyPoints. Without text its
			// left margin is 0 so it sits at the edge; with text it gets a 10dp gap.
			if ((!TextUtils.isEmpty(message.getFirstName()))
					&& (message.getVisits() > 0)
					&& (message.getLoyaltyPoints() > 0)) {
				this.image1.setVisibility(VISIBLE);
				this.image1.bindImage(true, message.getFax(),
						message.getFirstName(), message.getLoyaltyPoints(),
						message.getVisits());

				LinearLayout.LayoutParams imageLayout = (LinearLayout.LayoutParams) this.image1
						.getLayoutParams();
				if (TextUtils.isEmpty(message.getPhone()))
					imageLayout.leftMargin = 0;
				else {
					imageLayout.leftMargin = AppUtils.dpToPx(this.context,
							10.0F);
				}
				this.image1.setLayoutParams(imageLayout);
			} else {
				this.image1.setVisibility(GONE);
			}
			// The quote block appears only for a positive getLastSeen. A getStatusCode of 0 shows
			// the no_body_here placeholder, an empty title hides the quote text, and otherwise the
			// title becomes a named span.
			if (message.getLastSeen() <= 0L)
				findViewById(R.id.quote_layout).setVisibility(GONE);
			else {
				findViewById(R.id.quote_layout).setVisibility(VISIBLE);

				if (message.getStatusCode() == 0) {
					this.quoteText.setVisibility(VISIBLE);
					this.quoteText.setText(R.string.no_body_here);
				} else if (TextUtils.isEmpty(message.getTitle())) {
					this.quoteText.setVisibility(GONE);
				} else {
					this.quoteText.setVisibility(VISIBLE);
					this.quoteText.setText(TextTagUtils.buildNamedSpan(
							this.context, message.getTitle(),
							message.getStatusCode(),
							message.getProvince(),
							message.getPriority(), false));
					// LinkMovementMethod lets the spans inside the quote respond to taps.
					this.quoteText.setMovementMethod(LinkMovementMethod
							.getInstance());
				}

				// image2 follows the same rules as image1, with its margin keyed on the quoted
				// title or the placeholder shown for status 0.
				if ((TextUtils.isEmpty(message.getLastName()))
						|| (message.getRetryCount() <= 0)
						|| (message.getScore() <= 0)) {
					this.image2.setVisibility(GONE);
				} else {
					this.image2.setVisibility(VISIBLE);
					this.image2.bindImage(true, message.getSubtitle(),
							message.getLastName(), message.getScore(),
							message.getRetryCount());

					LinearLayout.LayoutParams imageLayout = (LinearLayout.LayoutParams) this.image2
							.getLayoutParams();
					// The margin is 0 exactly when the quote text is hidden, that is, when the
					// status is nonzero and the title is empty.
					if (message.getStatusCode() != 0 && TextUtils.isEmpty(message.getTitle()))
						imageLayout.leftMargin = 0;
					else {
						imageLayout.leftMargin = AppUtils.dpToPx(
								this.context, 10.0F);
					}
					this.image2.setLayoutParams(imageLayout);
				}

				// The comment label stays hidden whenever the quote block is shown.
				this.commentText.setVisibility(GONE);
			}
		}
	}

	/**
	 * Opens UserReportActivity with the author, the getCreatedAt message id, the text and the
	 * image name as extras; report_type is fixed at 10.
	 */
	private void reportMessage() {
		Intent intent = new Intent();
		intent.setClass(this.context, UserReportActivity.class);

		intent.putExtra("report_type", 10);
		intent.putExtra("report_userid", this.message.getAge());
		intent.putExtra("report_username", this.message.getNickname());
		intent.putExtra("report_messageid", this.message.getCreatedAt());
		intent.putExtra("report_content", this.message.getPhone());
		intent.putExtra("report_photourl", this.message.getFirstName());

		this.context.startActivity(intent);
	}

	/**
	 * When both are set, the image name wins over the text; with neither, an empty string is
	 * copied. A hint toast follows the copy.
	 */
	private void copyToClipboard() {
		String text = "";
		if (!TextUtils.isEmpty(this.message.getPhone()))
			text = this.message.getPhone();
		if (!TextUtils.isEmpty(this.message.getFirstName()))
			text = this.message.getFirstName();
		ClipboardManager clipboard = (ClipboardManager) this.context
				.getSystemService("clipboard");

		ClipData clip = ClipData.newPlainText("juntuan", text);

		clipboard.setPrimaryClip(clip);
		Toast.makeText(this.context.getApplicationContext(),
				R.string.copied_to_clipboard_hint, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Hands the text and the image name to ShareActivity as extras.
	 */
	private void shareMessage() {
		Intent intent = new Intent();
		intent.putExtra("content", this.message.getPhone());
		intent.putExtra("photourl", this.message.getFirstName());
		intent.setClass(this.context, ShareActivity.class);
		this.context.startActivity(intent);
	}

	public void setOnMessageLeftCellClickedListener(MessageClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Returns true so the long press is consumed whether or not a listener is set.
	 */
	private View.OnLongClickListener headLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (MessageLeftCellView.this.clickListener != null) {
				MessageLeftCellView.this.clickListener.onMessageLongClick(
						MessageLeftCellView.this.message.getAge(),
						MessageLeftCellView.this.message.getStreet(),
						MessageLeftCellView.this.message.getCreatedAt());
			}

			return true;
		}
	};
	/**
	 * Reports the author by getAge and getNickname, with getCreatedAt as the message id.
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MessageLeftCellView.this.clickListener != null)
				MessageLeftCellView.this.clickListener
						.onUserClick(
								MessageLeftCellView.this.message.getAge(),
								MessageLeftCellView.this.message.getNickname(),
								MessageLeftCellView.this.message
										.getCreatedAt());
		}
	};
	/**
	 * Only a positive getStatusCode names a quoted user; status 0 is the placeholder case, so taps
	 * then do nothing. getLastSeen goes out as the message id.
	 */
	private View.OnClickListener quoteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if ((MessageLeftCellView.this.message.getStatusCode() > 0)
					&& (MessageLeftCellView.this.clickListener != null))
				MessageLeftCellView.this.clickListener
						.onUserClick(
								MessageLeftCellView.this.message
										.getStatusCode(),
								MessageLeftCellView.this.message.getProvince(),
								MessageLeftCellView.this.message.getLastSeen());
		}
	};
	/**
	 * Passes getLastSeen as the message id, the same value that decides whether the quote block is
	 * shown.
	 */
	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (MessageLeftCellView.this.clickListener != null)
				MessageLeftCellView.this.clickListener
						.onCommentClick(MessageLeftCellView.this.message.getLastSeen());
		}
	};
	/**
	 * Both are created on the first long press and reused afterwards.
	 */
	PopupSelectSingleView selectPopupView;
	PopupWindow popupWindow;
	private View.OnLongClickListener moreLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (MessageLeftCellView.this.selectPopupView == null) {
				MessageLeftCellView.this.selectPopupView = new PopupSelectSingleView(
						MessageLeftCellView.this.context, 0);
				MessageLeftCellView.this.selectPopupView
						.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
							@Override
							public void onOutsideTouch() {
								if (MessageLeftCellView.this.popupWindow != null)
									MessageLeftCellView.this.popupWindow
											.dismiss();
							}

							@Override
							public void onItemSelected(int position) {
								if (MessageLeftCellView.this.popupWindow != null)
									MessageLeftCellView.this.popupWindow
											.dismiss();
								// Positions follow the order of the items built below: 0 is
								// report, 1 copy, 2 share. A meme message lists only report, so
								// copy and share cannot be picked for it.
								switch (position) {
								case 0:
									MessageLeftCellView.this.reportMessage();
									break;
								case 1:
									MessageLeftCellView.this
											.copyToClipboard();
									break;
								case 2:
									MessageLeftCellView.this.shareMessage();
								}
							}
						});
			}
			// The items are rebuilt on every long press because the message bound to this cell can
			// change between presses.
			String[] items = null;
			if (TextTagUtils
					.isSpecialTag(MessageLeftCellView.this.message
							.getCountryCode()))
				items = new String[] { MessageLeftCellView.this.context
						.getResources().getString(
								R.string.report_title) };
			else {
				items = new String[] {
						MessageLeftCellView.this.context.getResources()
								.getString(R.string.report_title),
						MessageLeftCellView.this.context.getResources()
								.getString(R.string.copy_title),
						MessageLeftCellView.this.context.getResources()
								.getString(R.string.share_title) };
			}

			MessageLeftCellView.this.selectPopupView
					.setItemsWithoutChecked(items, -1);
			// The window fills the screen (-1 is MATCH_PARENT) and holds selectPopupView; it is
			// created once and reused.
			if (MessageLeftCellView.this.popupWindow == null) {
				MessageLeftCellView.this.popupWindow = new PopupWindow(
						MessageLeftCellView.this.selectPopupView, -1, -1,
						true);
				MessageLeftCellView.this.popupWindow.setFocusable(true);
				MessageLeftCellView.this.popupWindow
						.setOutsideTouchable(true);

				MessageLeftCellView.this.popupWindow
						.setBackgroundDrawable(new ColorDrawable(
								ContextCompat
										.getColor(MessageLeftCellView.this.context,
												R.color.transparent_background)));
			}

			// Gravity 17 is Gravity.CENTER; textContent only supplies the window token, so the
			// popup is centred on the screen rather than on the text.
			MessageLeftCellView.this.popupWindow.showAtLocation(
					MessageLeftCellView.this.textContent, 17, 0, 0);
			return true;
		}
	};

	/**
	 * Implemented by the host; the user id and message id come from whichever message fields the
	 * triggering listener reads.
	 */
	public static abstract interface MessageClickListener {
		public abstract void onUserClick(int userId, String userName,
				long messageId);

		public abstract void onMessageLongClick(int userId, String userInfo,
				long messageId);

		public abstract void onCommentClick(long messageId);
	}
}

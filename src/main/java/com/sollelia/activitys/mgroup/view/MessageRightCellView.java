/*
 * Shows one chat message in the right-hand layout from an AccountDetails record, and sends taps
 * and long presses on its parts to a MessageRightCellListener or to copy and share actions. The
 * constructor inflates the layout, looks up the child views once and puts the same click and
 * long-click listeners on many of them. bind must run before any listener fires, because every
 * listener reads the message field that bind sets. bind first hides all three displays, then shows
 * one of them: a standalone image, a meme, or a bubble with optional text, an inline image and a
 * quote. The long-press popup view and its window are built on the first press and reused after
 * that.
 */
package com.sollelia.activitys.mgroup.view;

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
import android.view.ViewGroup;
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
import com.sollelia.model.AccountDetails;
import com.sollelia.model.IntPair;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoRoundedView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.imageview.SKTouchedImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MessageRightCellView extends RelativeLayout {

    /**
     * The record from the last bind call. Listeners read it when clicked, so a reused cell acts on
     * whatever it was most recently bound to.
     */
    AccountDetails message;
    Context context;
    TextView timeView;
    SKHeadPhotoRoundedView headPhotoView;
    LinearLayout bubbleLayout;
    TextView textView;
    SKTouchedImageView imageView;
    TextView quoteView;
    SKTouchedImageView quoteImageView;
    SKMessageImageView messageImageView;
    SKMemeView memeView;

    /**
     * The row width passed to the constructor; here it is only used to cap the meme view's width.
     */
    int width;
    /**
     * Created on the first long press and reused; the menu items are replaced on each press.
     */
    PopupSelectSingleView popupSelectView;
    PopupWindow popupWindow;

    /**
     * May be null; each callback checks for null before use, so with no listener taps do nothing.
     */
    private MessageRightCellListener cellListener;

    /**
     * Reports a tap on the content area or the text, passing getAge as the type, getNickname as
     * the path and getCreatedAt as the id.
     */
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (MessageRightCellView.this.cellListener != null) {
                MessageRightCellView.this.cellListener.onContentClick(message.getAge(),
                        message.getNickname(),
                        message.getCreatedAt());
            }
        }
    };

    /**
     * Forwards a quote tap only when getStatusCode is positive, and passes the quote's own fields.
     * When the status code is 0, bind shows the fixed share-group label, and a tap on it is
     * ignored.
     */
    private OnClickListener quoteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (message.getStatusCode() > 0 && MessageRightCellView.this.cellListener != null) {
                MessageRightCellView.this.cellListener.onContentClick(message.getStatusCode(),
                        message.getProvince(),
                        message.getLastSeen());
            }
        }
    };

    /**
     * Builds the popup and its listener once. The item list is rebuilt on every press because it
     * depends on the message bound at that moment.
     */
    private OnLongClickListener longClickListener=new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if(MessageRightCellView.this.popupSelectView==null){
                MessageRightCellView.this.popupSelectView=new PopupSelectSingleView(MessageRightCellView.this.context, 0);
                MessageRightCellView.this.popupSelectView.setOnPopupSelectSingleViewListener(new PopupSelectSingleView.Listener() {
                    @Override
                    public void onOutsideTouch() {
                        if(MessageRightCellView.this.popupWindow!=null){
                            MessageRightCellView.this.popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onItemSelected(int index) {
                        if(MessageRightCellView.this.popupWindow!=null){
                            MessageRightCellView.this.popupWindow.dismiss();
                        }

                        // The index follows the order of the items array below. Index 0 is the
                        // first item, labelled delete, and it is reported through onHeadClick with
                        // getCreatedAt. Index 1 copies and index 2 shares. Special-tag messages
                        // get a one-item menu, so only index 0 can occur for them.
                        switch (index){
                            case 0:
                                if(MessageRightCellView.this.cellListener!=null){
                                    MessageRightCellView.this.cellListener.onHeadClick(MessageRightCellView.this.message.getCreatedAt());
                                }
                                break;
                            case 1:
                                copyContent();
                                break;
                            case 2:
                                shareContent();
                                break;
                        }

                    }
                });
            }

            String[] items;
            if(TextTagUtils.isSpecialTag(MessageRightCellView.this.message.getCountryCode())){
                items=new String[]{MessageRightCellView.this.context.getResources().getString(R.string.popup_menu_delete)};
            }else{
                items=new String[]{MessageRightCellView.this.context.getResources().getString(R.string.popup_menu_delete),
                        MessageRightCellView.this.context.getResources().getString(R.string.popup_menu_copy),
                        MessageRightCellView.this.context.getResources().getString(R.string.popup_menu_share)};
            }

            MessageRightCellView.this.popupSelectView.setItemsWithoutChecked(items,
                    -1);



            // A full-screen, focusable window around the select view, so touches outside the menu
            // reach the view and the window can be dismissed.
            if(MessageRightCellView.this.popupWindow==null){
                MessageRightCellView.this.popupWindow=new PopupWindow
                        (MessageRightCellView.this.popupSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                MessageRightCellView.this.popupWindow.setFocusable(true);
                MessageRightCellView.this.popupWindow.setOutsideTouchable(true);
                MessageRightCellView.this.popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MessageRightCellView.this.context, R.color.background_popup_window_outside)));

            }
            // showAtLocation uses textView only to get its window, and centres the menu on the
            // screen.
            MessageRightCellView.this.popupWindow.showAtLocation(MessageRightCellView.this.textView, Gravity.CENTER, 0, 0);
            // Returning true consumes the long press, so the same press does not also trigger the
            // click listener on that view.
            return true;
        }
    };

    // 复制消息内容
    private void copyContent() {
        // Starts empty. If both fields are set, getFirstName overrides getPhone: phone "hi" with
        // first name "a.jpg" copies "a.jpg". If both are empty, an empty string is copied.
        String content = "";
        if (!TextUtils.isEmpty(message.getPhone())) {
            content=message.getPhone();

        }
        if (!TextUtils.isEmpty(message.getFirstName())) {
            content=message.getFirstName();
        }
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("exampleapp", content);
        cmb.setPrimaryClip(clipData);

        Toast.makeText(context.getApplicationContext(),
                R.string.toast_content_copied, Toast.LENGTH_SHORT).show();

    }


    // 分享消息内容
    private void shareContent() {
        // Sends getPhone as "content" and getFirstName as "photourl" in an explicit intent; either
        // extra may be null.
        Intent intent = new Intent();
        intent.putExtra("content", message.getPhone());
        intent.putExtra("photourl", message.getFirstName());
        intent.setClass(context, ShareActivity.class);

        context.startActivity(intent);
    }

    /**
     * width should be the full row width, since the meme limit below is derived from it.
     */
    public MessageRightCellView(Context context, int width) {
        super(context);
        this.context=context;
        this.width=width;

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_cell_message_right, this);

        timeView=(TextView)findViewById(R.id.txt_message_cell_right_time);

        headPhotoView=(SKHeadPhotoRoundedView)findViewById(R.id.view_message_cell_right_head);
        headPhotoView.setDisabledClickListener(false);

        bubbleLayout=(LinearLayout)findViewById(R.id.layout_message_cell_right_bubble);

        textView=(TextView)findViewById(R.id.txt_message_cell_right_txt);

        imageView=(SKTouchedImageView)findViewById(R.id.view_message_cell_image);
        quoteView=(TextView)findViewById(R.id.txt_message_cell_right_quote);

        quoteImageView=(SKTouchedImageView)findViewById(R.id.view_message_cell_image2);

        messageImageView=(SKMessageImageView)findViewById(R.id.view_message_cell_message_image);

        memeView=(SKMemeView)findViewById(R.id.view_message_cell_right_meme);

        // The meme may use the row width minus a dimension resource's pixel offset.
        memeView.setMaxWidth(this.width- context.getResources().getDimensionPixelOffset(2131165849));


        // Each pressable part gets the same long-press handler, so the menu opens wherever the
        // press lands on the bubble or the quote.
        findViewById(R.id.layout_message_cell_right_bubble).setOnLongClickListener(longClickListener);
        textView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        findViewById(R.id.layout_message_cell_right_quote).setOnLongClickListener(longClickListener);
        quoteView.setOnLongClickListener(longClickListener);
        quoteImageView.setOnLongClickListener(longClickListener);

        messageImageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);

        // Content taps and quote taps go to different listeners, so the quote area reports its own
        // fields.
        findViewById(R.id.layout_message_cell_right_content).setOnClickListener(contentClickListener);
        textView.setOnClickListener(contentClickListener);
        findViewById(R.id.layout_message_cell_right_quote).setOnClickListener(quoteClickListener);
        quoteView.setOnClickListener(quoteClickListener);


    }


    /**
     * A non-empty bitmapPath replaces the head photo that would otherwise be built from the
     * message's user fields.
     */
    public void bind(AccountDetails message, String bitmapPath){
        this.message = message;
        // If isEnabled is true the timestamp is hidden; otherwise it shows getEmail formatted as a
        // recent date.
        if (message.isEnabled())
            timeView.setVisibility(GONE);
        else {
            timeView.setVisibility(VISIBLE);
            timeView.setText(AppUtils.formatRecentDate(context, message.getEmail()));
        }
        if(TextUtils.isEmpty(bitmapPath)) {
            headPhotoView.bindUser(message.getAge(), message.getStreet(), message.getHouseNumber(), message.getPostcode());
        } else{
            headPhotoView.setBitmapFilePath(bitmapPath);
        }



        // All three displays are hidden first because cells are reused, and each branch below
        // shows only its own view.
        bubbleLayout.setVisibility(View.GONE);
        messageImageView.setVisibility(View.GONE);
        memeView.setVisibility(View.GONE);

        // Image-only case: a first name, no text and a lastSeen of 0. The view is sized by
        // computeThumbnailSize from getLoyaltyPoints and getVisits, and the method returns early
        // with the bubble still hidden. This test comes before the special-tag check, so it wins
        // over it.
        if(!TextUtils.isEmpty(message.getFirstName()) && TextUtils.isEmpty(message.getPhone()) && message.getLastSeen()==0){
            messageImageView.setVisibility(View.VISIBLE);

            messageImageView.bindImage(message.getFax(), message.getFirstName(), message.getLoyaltyPoints(), message.getVisits());
            IntPair pair= AppUtils.computeThumbnailSize(this.context, message.getLoyaltyPoints(), message.getVisits());
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) messageImageView.getLayoutParams();
            layoutParams.width=pair.getFirst();
            layoutParams.height=pair.getSecond();
            messageImageView.setLayoutParams(layoutParams);

            return;
        }

        // A special-tag message shows only the meme, built from the tag and the getPhone text; the
        // bubble stays hidden.
        if(TextTagUtils.isSpecialTag(message.getCountryCode())){
            memeView.setVisibility(View.VISIBLE);
            memeView.updateMeme(message.getCountryCode(), message.getPhone(),"", true);
            return;
        }

        bubbleLayout.setVisibility(View.VISIBLE);


        // text only, without a full image and without a quote
        if(!TextUtils.isEmpty(message.getPhone()) && (TextUtils.isEmpty(message.getFirstName()) || message.getVisits()<=0 || message.getLoyaltyPoints()<=0) &&
                message.getLastSeen() <= 0){
            // Example: text "hi", no first name, lastSeen 0 → first background. The same text with
            // a 100×80 image, or with lastSeen 5 → second background.
            bubbleLayout.setBackgroundResource(2131230888);
        } else {
            bubbleLayout.setBackgroundResource(2131230889);
        }
        // Padding is set after the background because setBackgroundResource can replace padding
        // with the drawable's own padding.
        bubbleLayout.setPadding(context.getResources().getDimensionPixelSize(2131166070), context.getResources().getDimensionPixelSize(2131166069),
                context.getResources().getDimensionPixelSize(2131166068), context.getResources().getDimensionPixelSize(2131166067));

        //进行文本显示
        if(TextUtils.isEmpty(message.getPhone())){
            // With empty text the view is hidden, so a reused cell does not show the previous
            // message's text.
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(TextTagUtils.toSpannableText(context, message.getPhone()));
        }

        // The inline image needs a first name and positive getVisits and getLoyaltyPoints. This is
        // the same test as the image part of the background choice above.
        if(!TextUtils.isEmpty(message.getFirstName()) && message.getVisits()>0 && message.getLoyaltyPoints()>0){
            imageView.setVisibility(VISIBLE);
            imageView.bindImage(true, message.getFax(), message.getFirstName(), message.getLoyaltyPoints(), message.getVisits());
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)imageView.getLayoutParams();
            // With no text there is no left margin; after text there is a 10dp gap.
            if(TextUtils.isEmpty(message.getPhone())){
                layoutParams.leftMargin=0;
            } else {
                layoutParams.leftMargin= AppUtils.dpToPx(context, 10);
            }
            imageView.setLayoutParams(layoutParams);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The quote block appears only when getLastSeen is positive; otherwise the whole block is
        // hidden.
        if(message.getLastSeen()>0){
            findViewById(R.id.layout_message_cell_right_quote).setVisibility(VISIBLE);
            // A status code of 0 gives the fixed share-group label. Otherwise the title is drawn
            // as a named span, and LinkMovementMethod lets its clickable spans receive taps.
            if (message.getStatusCode() == 0) {
                quoteView.setVisibility(VISIBLE);
                quoteView.setText(R.string.share_group);
            } else {
                if (TextUtils.isEmpty(message.getTitle())) {
                    quoteView.setVisibility(View.GONE);
                } else {
                    quoteView.setVisibility(View.VISIBLE);
                    quoteView.setText(TextTagUtils.buildNamedSpan(context,
                            message.getTitle(), message.getStatusCode(), message.getProvince(),
                            message.getPriority(), false));
                    quoteView.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }

            // The quote image needs getLastName and positive getRetryCount and getScore, and it is
            // drawn from getSubtitle.
            if(!TextUtils.isEmpty(message.getLastName()) && message.getRetryCount()>0 && message.getScore()>0){
                quoteImageView.setVisibility(VISIBLE);
                quoteImageView.bindImage(true, message.getSubtitle(), message.getLastName(), message.getScore(), message.getRetryCount());

                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)quoteImageView.getLayoutParams();
                // The margin is 0 exactly when quoteView was hidden above (non-zero status and
                // empty title); otherwise a 10dp gap follows the quote text.
                if(message.getStatusCode() != 0 && TextUtils.isEmpty(message.getTitle())){
                    layoutParams.leftMargin=0;
                } else {
                    layoutParams.leftMargin= AppUtils.dpToPx(context, 10);
                }
                quoteImageView.setLayoutParams(layoutParams);
            } else {
                quoteImageView.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.layout_message_cell_right_quote).setVisibility(View.GONE);
        }
    }

    public interface MessageRightCellListener{
        void onHeadClick(long userid);
        void onContentClick(int type, String imagePath, long id);
    }

    /**
     * Passing null disables every callback, because each use checks for null.
     */
    public void setOnMessageRightCellClickedListener(MessageRightCellListener listener) {
        this.cellListener=listener;
    }
}

/*
 * Renders one ArticleDraft as a right-side chat message. It shows a head photo, an optional time
 * and one body view, which is image, meme or text depending on the article. A long press on any
 * body view opens a centered popup menu. The popup view and its PopupWindow are built on the first
 * long press and reused after that. bind must run before any long press, because the menu and its
 * actions read the stored article. The first menu item reports the article's creation time to the
 * registered cell listener. Copy writes text to the clipboard, and share starts ShareActivity.
 */
package com.sollelia.activitys.survivor.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.model.IntPair;
import com.sollelia.model.ArticleDraft;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;
import com.sollelia.view.imageview.SKMessageImageView;
import com.sollelia.view.popup.PopupSelectSingleView;

public class MessageRightCellView extends RelativeLayout {

    Context context;
    TextView timeView;
    TextView contentView;
    SKMessageImageView imageView;
    SKHeadPhotoLabelView headPhotoView;
    SKMemeView memeView;

    ArticleDraft article;
    OnMessageRightCellClickedListener cellClickListener;

    /**
     * maxWidth is in pixels, since the meme limit subtracts a pixel dimension from it; for
     * example, maxWidth 600 with an offset of 40 gives the meme view a limit of 560.
     */
    public MessageRightCellView(Context context, int maxWidth) {
        super(context);
        this.context = context;
        this.maxWidth = maxWidth;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_message_right_cell, this, true);

        headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.viewPhoto);
        timeView = (TextView) findViewById(R.id.textViewTime);
        contentView = (TextView) findViewById(R.id.textViewContent);
        imageView = (SKMessageImageView) findViewById(R.id.imageView);
        memeView = (SKMemeView) findViewById(R.id.meme);
        memeView.setMaxWidth(maxWidth - context.getResources().getDimensionPixelOffset(R.dimen.meme_msg_max_size_offset));

        // One listener serves all three body views, so the same menu appears whichever of them is
        // long-pressed; only one of them is visible after bind.
        contentView.setOnLongClickListener(longClickListener);
        imageView.setOnLongClickListener(longClickListener);
        memeView.setOnLongClickListener(longClickListener);
    }

    PopupSelectSingleView selectPopupView;
    PopupWindow popupWindow;
    int maxWidth;

    /**
     * Builds the item list fresh on every long press, because it depends on the article bound at
     * that moment, and returns true so the press is consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The selection listener is created once and reads the article and popupWindow fields
            // when an item is picked, so it always acts on the latest bound article.
            if(selectPopupView == null) {
                selectPopupView = new PopupSelectSingleView(context, 0);
                selectPopupView.setOnPopupSelectSingleViewListener(
                        new PopupSelectSingleView.Listener() {
                            @Override
                            public void onItemSelected(int index) {
                                if(popupWindow != null) {
                                    popupWindow.dismiss();
                                }

                                // Indexes follow the list built below: 0 is the first entry, 1
                                // copy and 2 share; a meme message's menu has only index 0.
                                if(index == 0) {
                                    if( cellClickListener != null ) {
                                        cellClickListener.onCellClicked(article.getCreatedAt());
                                    }
                                } else {
                                    if(index == 1) {
                                        // Copy
                                        copyContent();
                                    } else if(index == 2) {
                                        // Share
                                        shareContent();
                                    }
                                }
                            }

                            @Override
                            public void onOutsideTouch() {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                            }
                        }
                );
            }

            String[] list;
            // A special tag in coverImage marks a meme message, whose menu offers only the first
            // entry, so copy and share cannot be reached for it.
            if(TextTagUtils.isSpecialTag(article.getCoverImage())) {
                list = new String[1];
                list[0] = context.getResources().getString(R.string.app_cancel);
            } else {
                list = new String[3];
                list[0] = context.getResources().getString(R.string.app_cancel);
                list[1] = context.getResources().getString(R.string.app_copy);
                list[2] = context.getResources().getString(R.string.app_share);
            }

            selectPopupView.setItemsWithoutChecked(list, -1);

            // The window is created once, wraps the same selection view, fills the screen and is
            // focusable; the transparent background lets the content behind it show through.
            if(popupWindow == null) {
                popupWindow = new PopupWindow(selectPopupView,
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT, true );

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.com_trans));
                popupWindow.setBackgroundDrawable(dw);
            }
            // contentView only supplies the window token; Gravity.CENTER with zero offsets centers
            // the menu whichever body view was pressed.
            popupWindow.showAtLocation(contentView, Gravity.CENTER,0,0);
            return true;
        }
    };

    /**
     * Copies the category if it is non-empty, otherwise the author, or an empty string if both are
     * empty; for example, author "hi" with an empty category copies "hi".
     */
    private void copyContent() {
        // 获取剪贴板管理器：
        String text = TextUtils.isEmpty(article.getAuthor()) ? "" : article.getAuthor();
        if( !TextUtils.isEmpty(article.getCategory()) ) {
            text = article.getCategory();
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("juntuan", text);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);

        Toast.makeText(context.getApplicationContext(), R.string.app_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the author and category to ShareActivity as the "content" and "photourl" extras, with
     * no emptiness check on either.
     */
    private void shareContent() {
        Intent intent = new Intent();
        intent.putExtra("content", article.getAuthor());
        intent.putExtra("photourl", article.getCategory());
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stores the article for the menu, hides the time for published articles and otherwise formats
     * the body as a recent date. A non-empty local head photo path takes priority over the URL
     * taken from the slug.
     */
    public void bind(ArticleDraft article, String headPotoPath, int level) {
        this.article = article;

        if(article.isPublished()) {
            timeView.setVisibility(GONE);
        } else {
            timeView.setVisibility(VISIBLE);
            timeView.setText(AppUtils.formatRecentDate(context, article.getBody()));
        }

        if (TextUtils.isEmpty(headPotoPath)) {
            headPhotoView.setHeadPhotoUrl(article.getSlug());
        } else {
            headPhotoView.setHeadPhotoFilePath(headPotoPath);
        }

        headPhotoView.bindUserClick(article.getSortIndex(), article.getHeadline(), article.getViews());
        headPhotoView.updateBadges(0, article.isFeatured(), level);

        // All body views are hidden first so that a cell bound again shows only the body chosen
        // for the new article.
        contentView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        memeView.setVisibility(GONE);

        // A non-empty category selects the image body; otherwise a special cover tag selects the
        // meme, and plain text is the fallback.
        if(!TextUtils.isEmpty(article.getCategory())) {
            imageView.setVisibility(VISIBLE);
            imageView.bindImage(article.getTag(), article.getCategory(), article.getWordCount(), article.getReadingTime());
            // The thumbnail size is derived from wordCount and readingTime, and its first and
            // second values become the image's layout width and height.
            IntPair wh = AppUtils.computeThumbnailSize(context,
                    article.getWordCount(), article.getReadingTime());
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = wh.getFirst();
            layoutParams.height = wh.getSecond();
            imageView.setLayoutParams(layoutParams);
        } else {
            if(TextTagUtils.isSpecialTag(article.getCoverImage())) {
                memeView.setVisibility(VISIBLE);
                memeView.updateMeme(article.getCoverImage(), article.getAuthor(), article.getTitle(), true);
            } else {
                contentView.setVisibility(VISIBLE);
                contentView.setText(TextTagUtils.toSpannableText(context, article.getAuthor()));
                // An empty title gives white text; otherwise the title is parsed as the text
                // color.
                if (TextUtils.isEmpty(article.getTitle())) {
                    contentView.setTextColor(ContextCompat.getColor( context, R.color.com_white_color));
                } else {
                    contentView.setTextColor(AppUtils.parseColor(article.getTitle()));
                }
            }
        }
    }

    public void setOnMessageRightCellClickedListener(OnMessageRightCellClickedListener listener) {
        this.cellClickListener = listener;
    }

    public interface OnMessageRightCellClickedListener {
        void onCellClicked(long createdAt);
    }
}

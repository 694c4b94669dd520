/*
 * Selectable message row for a management list. setData binds a MediaTrack's time, head image and
 * display name, plus exactly one of an image, a meme or rich text. It then sets the checkbox from
 * getAvailable(). Checkbox changes, including those that setData itself causes, are reported to an
 * OnMessageManageListener with the id taken from getStartTime().
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.IntPair;
import com.sollelia.model.MediaTrack;
import com.sollelia.view.emotion.SKMemeView;
import com.sollelia.view.imageview.SKImageView;
import com.sollelia.view.imageview.SKMessageImageView;

public class MessageManageCellView extends RelativeLayout {

    Context context;
    SKImageView headPhoto;
    TextView userName;
    TextView timeText;
    TextView contentText;
    SKMessageImageView imageView;
    CheckBox checkBox;
    SKMemeView memeView;
    /**
     * The id sent with every check change. setData sets it first, so callbacks fired during
     * binding carry the new message's id.
     */
    long messageId;
    int cellWidth;
    OnMessageManageListener listener;

    public MessageManageCellView(Context context, int cellWidth) {
        super(context);
        this.context = context;
        this.cellWidth = cellWidth;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_manage_cell, this);
        headPhoto = (SKImageView)this.findViewById(R.id.head_photo);
        timeText = (TextView)this.findViewById(R.id.time_text);
        contentText = (TextView)this.findViewById(R.id.content_text);
        userName = (TextView)this.findViewById(R.id.nickname_text);
        imageView = (SKMessageImageView) this.findViewById(R.id.image_view);
        checkBox = (CheckBox) this.findViewById(R.id.checkbox);

        memeView = this.findViewById(R.id.meme_view);
        // Memes are capped at the width passed in minus the meme_thumb_size dimension.
        memeView.setMaxWidth(this.cellWidth - this.context.getResources().getDimensionPixelOffset(R.dimen.meme_thumb_size));

        // CompoundButton calls this on user taps and also on setChecked calls that change the
        // state, so rebinding a cell can itself fire onItemChecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(messageId, isChecked);
                }
            }
        });
    }

    public void setData(MediaTrack message) {
        // Assigned before setChecked at the end of this method, so a state change during binding
        // reports this message's id rather than the previous one's.
        this.messageId = message.getStartTime();

        if (message.getFavorite()) {
            timeText.setVisibility(GONE);
        } else {
            timeText.setVisibility(VISIBLE);
            timeText.setText(AppUtils.formatRecentDate(context, message.getGenre()));
        }

        headPhoto.loadImage(message.getTitle(), R.drawable.teamdefault);
        // The name shows getUrl() when it is non-empty, otherwise getArtist(). The text color
        // comes from getYear() via getAccentColor.
        if (TextUtils.isEmpty(message.getUrl())) {
            userName.setText(message.getArtist());
        } else {
            userName.setText(message.getUrl());
        }
        userName.setTextColor(AppUtils.getAccentColor(context, message.getYear()));
        // All three content views are hidden, then one is shown. A non-empty comment gives the
        // image, sized by computeThumbnailSize; a special-tag cover gives the meme; anything else
        // gives spannable text.
        contentText.setVisibility(GONE);
        imageView.setVisibility(GONE);
        memeView.setVisibility(GONE);
        if (!TextUtils.isEmpty(message.getComment())) {
            imageView.setVisibility(VISIBLE);
            imageView.bindImage(message.getLyrics(), message.getComment(), message.getBitrate(), message.getRating());
            IntPair result = AppUtils.computeThumbnailSize(context, message.getBitrate(), message.getRating());
            LayoutParams layoutParams = (LayoutParams)imageView.getLayoutParams();
            layoutParams.width = result.getFirst();
            layoutParams.height = result.getSecond();
            imageView.setLayoutParams(layoutParams);
        }else if (TextTagUtils.isSpecialTag(message.getCover())) {
            memeView.setVisibility(VISIBLE);
            memeView.updateMeme(message.getCover(), message.getAlbum(),"",false);
        } else {
            contentText.setVisibility(VISIBLE);
            Spannable spannableText = TextTagUtils.toSpannableText(context, message.getAlbum());
            contentText.setText(spannableText);
        }
        // If the checkbox already has this state, no callback fires. For example, rebinding a
        // checked cell to an available message leaves the listener silent.
        checkBox.setChecked(message.getAvailable());
    }

    public void setOnMessageManageListener(OnMessageManageListener listener) {
        this.listener = listener;
    }

    public interface OnMessageManageListener {
        void onItemChecked(long messageId, boolean isChecked);
    }
}

/*
 * Shows one report message: a time, a relative day label and either an image thumbnail or
 * spannable text. The time and date are cut from fixed positions in the article body.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.IntPair;
import com.sollelia.model.ArticleDraft;
import com.sollelia.view.imageview.SKImageView;

public class ReportMessageCellView extends RelativeLayout {

    Context context;
    TextView timeView;
    TextView statusView;
    TextView contentView;
    SKImageView imageView;

    public ReportMessageCellView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_report_message_cell, this, true);

        statusView = (TextView) findViewById(R.id.textViewNote);
        timeView = (TextView) findViewById(R.id.textViewTime);
        contentView = (TextView) findViewById(R.id.textViewContent);
        imageView = (SKImageView) findViewById(R.id.imageView);
    }

    public void bind(ArticleDraft article, String label) {
        // The body must be laid out like yyyy-MM-dd HH:mm, with at least 16 characters; characters
        // 11–15 give HH:mm here and characters 5–9 give MM-dd below. A shorter body throws
        // StringIndexOutOfBoundsException.
        timeView.setText(article.getBody().substring(11, 16));
        // A difference of 0 days shows no label, 1 shows yesterday, 2 shows the day before, and
        // any other count shows MM-dd.
        int days = AppUtils.daysSinceMillis(article.getPublishedAt());
        if(days == 0) {
            statusView.setText("");
        } else if( days == 1 ) {
            statusView.setText(R.string.app_yesterday);
        } else if( days == 2 ) {
            statusView.setText(R.string.app_bef_yesterday);
        } else {
            statusView.setText(article.getBody().substring(5, 10));
        }

        // A non-empty tag selects the image, which is sized from wordCount and readingTime before
        // its URL is loaded; otherwise the author text is shown.
        if(!TextUtils.isEmpty(article.getTag())) {
            contentView.setVisibility(GONE);

            imageView.setVisibility(VISIBLE);
            IntPair wh = AppUtils.computeThumbnailSize(context,
                    article.getWordCount(), article.getReadingTime());
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = wh.getFirst();
            layoutParams.height = wh.getSecond();
            imageView.setLayoutParams(layoutParams);

            imageView.setImageUrl(article.getTag());
        } else {
            contentView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            contentView.setText(TextTagUtils.toSpannableText(context, article.getAuthor()));
        }
    }
}

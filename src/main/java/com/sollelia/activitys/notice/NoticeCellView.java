/*
 * Inflates one notice row with a heading, an optional source line and an optional image. setData
 * sizes the image to fit within a maximum width derived from the screen width, keeping its aspect
 * ratio.
 */
package com.sollelia.activitys.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.NoteEntry;
import com.sollelia.view.imageview.SKMessageImageView;

public class NoticeCellView extends RelativeLayout {
    Context context;

    TextView titleView;
    TextView sourceView;
    SKMessageImageView imageView;
    int imageMaxWidth;

    public NoticeCellView(Context context,int screenwidth) {
        super(context);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_noticecell, this);
        titleView = (TextView) findViewById(R.id.nt_heading);
        sourceView = (TextView) findViewById(R.id.nt_source);
        imageView = (SKMessageImageView) findViewById(R.id.nt_image);
        // Images are capped at the screen width minus 120 dp converted to pixels.
        imageMaxWidth = screenwidth - AppUtils.dpToPx(context,120.0F);
    }

    public void setData(NoteEntry noticeinfo) {

        titleView.setText(AppUtils.formatRecentDate(context, noticeinfo.getHeading()));
        // An empty author hides the source line with GONE, so it takes no space.
        if (TextUtils.isEmpty(noticeinfo.getAuthor()))
            sourceView.setVisibility(GONE);
        else
        {
            sourceView.setVisibility(VISIBLE);
            sourceView.setText(TextTagUtils.toSpannableText(context,noticeinfo.getAuthor()));
        }

        // The image shows only with a non-empty source from getText and positive getPriority and
        // getLength, used as its width and height. The positive width also keeps the division
        // below from being by zero.
        if (!TextUtils.isEmpty(noticeinfo.getText())&&noticeinfo.getPriority()>0&&noticeinfo.getLength()>0) {
            imageView.setVisibility(VISIBLE);
            // Width is the smaller of getPriority and imageMaxWidth, and height keeps the ratio:
            // with a maximum of 600, 800 by 400 becomes 600 by 300.
            int width=imageMaxWidth>noticeinfo.getPriority()?noticeinfo.getPriority():imageMaxWidth;
            int height=width*noticeinfo.getLength()/noticeinfo.getPriority();

            // The cast requires the image's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = width;
            imageParams.height = height;
            imageView.setLayoutParams(imageParams);

            imageView.bindImage(null, noticeinfo.getText(), noticeinfo.getPriority(), noticeinfo.getLength());
        } else
            imageView.setVisibility(GONE);
    }

}

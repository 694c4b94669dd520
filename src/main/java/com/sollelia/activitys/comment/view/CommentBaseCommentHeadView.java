/*
 * Two-tab header that lets the user sort comments by time or by popularity. setHotQty shows or
 * hides both tabs from a comment count and puts the count in the hot tab's label. setSortHot
 * stores the choice in sortHot and restyles both tabs. A tab click goes through setSortHot and
 * then reports the new value to the registered SortHotListener.
 */
package com.sollelia.activitys.comment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class CommentBaseCommentHeadView extends RelativeLayout {
    TextView timeTab;
    TextView hotTab;
    Context context;
    SortHotListener listener;
    boolean sortHot;

    public interface SortHotListener {
        void onSortHotChanged(boolean sortHot); // false:time；true:hot
    }

    public CommentBaseCommentHeadView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_comment_select_sort, this);
        timeTab = (TextView) findViewById(R.id.comment_timeTab);
        hotTab = (TextView) findViewById(R.id.comment_hotTab);

        // 默认不显示。当收到大于0的评论总数后再显示
        timeTab.setVisibility(GONE);
        hotTab.setVisibility(GONE);

        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hot sort is chosen only when the hot tab was hit. styleTab disables the active
                // tab, so a tap on the tab that is already selected fires no click.
                setSortHot(v.getId() == hotTab.getId());

                if (listener != null) {
                    listener.onSortHotChanged(sortHot);
                }
            }
        };
        timeTab.setOnClickListener(tabClickListener);
        hotTab.setOnClickListener(tabClickListener);
    }

    /**
     * The active tab is disabled and drawn bold at 16sp. The other tab is enabled and regular at
     * 14sp. Both keep the same color.
     */
    private void styleTab(TextView tab, boolean active) {
        if(active) {
            tab.setEnabled(false);
            tab.getPaint().setFakeBoldText(true);
            tab.setTextSize(16);
            tab.setTextColor(ContextCompat.getColor(context,R.color.darkGray));
        } else {
            tab.setEnabled(true);
            tab.getPaint().setFakeBoldText(false);
            tab.setTextSize(14);
            tab.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        }
    }

    public boolean isSortHot() {
        return sortHot;
    }

    /**
     * @param count 大于0时才显示，否则隐藏并切回按时间排序
     */
    public void setHotQty(int count) {
        if (count > 0) {
            timeTab.setVisibility(VISIBLE);
            hotTab.setVisibility(VISIBLE);
            // For example, a count of 12 makes the hot tab read the R.string.hot text followed by
            // "(12)".
            String hotText = context.getString(R.string.hot) + "(" + count + ")";
            hotTab.setText(hotText);
        } else {
            timeTab.setVisibility(GONE);
            hotTab.setVisibility(GONE);
            if (sortHot) {
                // The fall back to time order does not call the listener, so the change is visible
                // only through isSortHot.
                setSortHot(false);
            }
        }
    }

    public void setOnCommentHeadViewListener(SortHotListener listener) {
        this.listener = listener;
    }

    /**
     * Styling happens only here, so until the first call both tabs keep the look given by the
     * layout. This method does not notify the listener.
     */
    public void setSortHot(boolean sortHot) {
        this.sortHot = sortHot;
        styleTab(hotTab, sortHot);
        styleTab(timeTab, !sortHot);
    }
}

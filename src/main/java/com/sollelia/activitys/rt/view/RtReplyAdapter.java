/*
 * Adapts a list of PlayerProfile replies into RtReplyCellView rows. Each row is bound with two
 * subsets of a shared user list, picked by the reply's id and by its attack value, plus the
 * read-only, expanded and display-mode flags. setData swaps both lists and the expanded flag and
 * redraws, while the read-only flag, display mode and cell style stay fixed from construction.
 * Delete, like and more presses on a row go to a single ReplyClickListener, using the index the
 * cell view reports.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.AppUtils;

import com.sollelia.model.PlayerProfile;

import java.util.List;

public class RtReplyAdapter extends BaseAdapter {

    Activity activity;
    int cellStyle;
    /**
     * Elements are cast to PlayerProfile in getView, so they must be of that type.
     */
    List replies;
    boolean isReadOnly;
    boolean isExpanded;
    int displayMode;
    List userList;

    public interface ReplyClickListener {

        void onReplyTap(int position);
        void onReplyDelete(int position);
        void onReplyLikeChanged(int position, boolean liked);
    }

    ReplyClickListener replyListener;

    public RtReplyAdapter(Activity activity, int cellStyle, List replies, List userList,
                          boolean isReadOnly, boolean isExpanded, int displayMode) {

        this.activity = activity;
        this.cellStyle = cellStyle;
        this.replies = replies;
        this.userList = userList;
        this.isReadOnly = isReadOnly;
        this.isExpanded = isExpanded;
        this.displayMode = displayMode;
    }

    public void setData(List replies, List userList, boolean isExpanded) {
        this.replies = replies;
        this.userList = userList;
        this.isExpanded = isExpanded;

        notifyDataSetChanged();
    }

    public void setReplyListener(ReplyClickListener listener) {
        this.replyListener = listener;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View containerView, ViewGroup parent) {
        // The listener is attached once per created view and reads replyListener when a button is
        // pressed. setReplyListener can therefore come after rows exist, and presses are dropped
        // while no listener is set.
        if (containerView == null) {

            containerView = new RtReplyCellView(activity, cellStyle);
            ((RtReplyCellView) containerView).setOnCellButtonClickListener(new RtReplyCellView.CellButtonListener() {
                @Override
                public void onDeleteClicked(int index) {
                    if (replyListener != null)
                        replyListener.onReplyDelete(index);
                }

                @Override
                public void onLikeChanged(int index, boolean liked) {
                    if (replyListener != null)
                        replyListener.onReplyLikeChanged(index, liked);
                }

                // The cell's more button is reported as onReplyTap.
                @Override
                public void onMoreClicked(int index) {
                    if (replyListener != null)
                        replyListener.onReplyTap(index);
                }
            });
        }

        PlayerProfile item = (PlayerProfile) replies.get(position);
        List linkedUsers = AppUtils.filterUniqueByType(userList, item.getId());
        List boundUsers = AppUtils.filterUniqueByType(userList, item.getAttack());

        ((RtReplyCellView) containerView).bind(item, linkedUsers, boundUsers, isReadOnly, isExpanded, displayMode);

        return containerView;
    }
}

/*
 * Adapts a list of PlayerProfile items into RtCellView rows, binding each row with two subsets of
 * a shared user list: one picked by the item's id and one by its attack value. Callers supply the
 * items and users through the constructor or setData. They then patch items in place through
 * updateLikeStates and updateReplyCounts, which notify the list only when something changed. Row
 * button presses go to one CellClickListener set with setCellListener, and the index it receives
 * is the one the cell view reports.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.PlayerProfile;

import java.util.ArrayList;
import java.util.List;

public class RtCellAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Holds PlayerProfile objects. Every method casts each element, so an element of another type
     * throws ClassCastException.
     */
    private List items;
    /**
     * Shared pool that getView filters for each row. It is never modified here.
     */
    private List users;
    private boolean showAvatar;
    private boolean showLevel;
    private boolean showDate;
    private boolean showCount;
    private boolean isCompact;
    private int cellStyle;

    public interface CellClickListener {

        void onCellPrimaryClick(int position);

        void onCellSecondaryClick(int position);
    }

    private CellClickListener cellListener;

    public RtCellAdapter(Activity activity, List items, List users, boolean showAvatar, boolean showLevel,
                         int cellStyle, boolean isCompact, boolean showCount, boolean showDate) {

        this.activity = activity;
        this.items = items;
        this.users = users;
        this.showAvatar = showAvatar;
        this.showLevel = showLevel;
        this.showCount = showCount;
        this.showDate = showDate;
        this.cellStyle = cellStyle;
        this.isCompact = isCompact;
    }

    /**
     * postIds and likeStates are parallel lists of Integer, and likeStates is read at every index
     * of postIds, so it must be at least as long. A nonzero state means liked. Each item whose id
     * matches and whose isVerified flag differs from that state gets the flag set and its mana
     * moved by one. The list refreshes once at the end, and only if any item changed. Example: id
     * 7 with state 1 and an item at isVerified false with mana 4 ends at true with mana 5.
     */
    public void updateLikeStates(ArrayList postIds, ArrayList likeStates) {

        // A null or empty id list leaves the items untouched and skips the refresh. likeStates is
        // not checked here.
        if (postIds == null || postIds.size() == 0) {
            return;
        }

        boolean shouldRefresh = false;
        for (int index = 0; index < postIds.size(); index++) {

            if (((Integer) likeStates.get(index)).intValue() != 0) {
                boolean liked = true;

                int id = (Integer) postIds.get(index);
                // Scans all items instead of stopping at the first match, so every item sharing
                // the id is updated.
                for (Object itemObject : items) {
                    PlayerProfile item = (PlayerProfile) itemObject;

                    if (id == item.getId()) {

                        if (item.isVerified() != liked) {
                            item.setVerified(liked);
                            if (liked) {
                                item.setMana(item.getMana() + 1);
                            } else {
                                item.setMana(item.getMana() - 1);
                            }

                            shouldRefresh = true;
                        }
                    }
                }
            } else {
                boolean liked = false;

                int id = (Integer) postIds.get(index);
                for (Object itemObject : items) {
                    PlayerProfile item = (PlayerProfile) itemObject;

                    if (id == item.getId()) {

                        // An item going from verified to not verified loses one mana. Nothing
                        // clamps it, so mana 0 becomes -1.
                        if (item.isVerified() != liked) {
                            item.setVerified(liked);
                            item.setMana(item.getMana() - 1);

                            shouldRefresh = true;
                        }
                    }
                }
            }
        }
        if (shouldRefresh) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Replaces both lists by reference and redraws. Later in-place updates change these
     * caller-owned lists.
     */
    public void setData(List items, List users) {

        this.items = items;
        this.users = users;

        super.notifyDataSetChanged();
    }

    /**
     * Only a positive size does anything, and size is used for nothing else. Every item whose hp
     * differs from heroId gets hp set to heroId, with one notifyDataSetChanged per changed item,
     * so three changed items trigger three refreshes.
     */
    public void updateReplyCounts(int size, int heroId) {
        if (size > 0) {
            for (Object itemObject : items) {
                PlayerProfile item = (PlayerProfile) itemObject;
                if (item.getHp() != heroId) {
                    item.setHp(heroId);

                    super.notifyDataSetChanged();
                }
            }
        }
    }

    public void setCellListener(CellClickListener listener) {
        this.cellListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View containerView, ViewGroup parent) {
        // The listener is attached only when a view is created. It reads cellListener at click
        // time, so a listener set after rows exist still receives presses, and presses are dropped
        // while it is null.
        if (containerView == null) {

            containerView = new RtCellView(activity, cellStyle);
            ((RtCellView) containerView).setOnCellButtonClickListener(new RtCellView.CellButtonClickListener() {
                @Override
                public void onAttitudeChanged(int cellIndex, boolean attitude) {

                }

                @Override
                public void onActionClick(int cellIndex) {
                    if (cellListener != null) {
                        cellListener.onCellSecondaryClick(cellIndex);
                    }
                }

                @Override
                public void onBottomClick(int cellIndex) {
                    if (cellListener != null) {
                        cellListener.onCellPrimaryClick(cellIndex);
                    }
                }
            });
        }

        PlayerProfile item = (PlayerProfile) items.get(position);
        // Both filtered lists are computed for every bind: one keyed by the item's id and one by
        // its attack value.
        List linkedUsers = AppUtils.filterUniqueByType(users, item.getId());
        List boundUsers = AppUtils.filterUniqueByType(users, item.getAttack());

        ((RtCellView) containerView).bind(item, linkedUsers, boundUsers, showAvatar, showLevel, isCompact, showCount, showDate);

        // 最后一项底部留出间距
        if (position + 1 == items.size()) {
            containerView.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.cell_line));
        } else {
            // Reset on every other row because a recycled view may have been the last row before
            // and still carry the bottom padding.
            containerView.setPadding(0, 0, 0, 0);
        }

        return containerView;
    }

}

/*
 * Backs a list view with ProfileData items, where each item's level picks one of five cell views
 * and the part of the item to bind. The update methods change fields of matching items in place,
 * then call notifyDataSetChanged so the list redraws. updateData replaces both lists at once.
 * updateCommentCount is a second list that getView passes through AppUtils.filterUniqueByType
 * twice per level-0 cell: once with the user's id and once with its attack value.
 */
package app.news.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.rt.view.RtActivityCellView;
import com.sollelia.activitys.rt.view.RtAdCellView;
import com.sollelia.activitys.rt.view.RtCellView;
import com.sollelia.activitys.rt.view.RtNewsCellView;
import com.sollelia.activitys.rt.view.RtSurveyCellView;
import com.sollelia.model.PlayerProfile;

import profile.ProfileData;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Must hold ProfileData objects whose level is 0 to 4, since that level is used directly as
     * the view type.
     */
    private List items;
    private List updateCommentCount;
    private boolean showCheckmark;
    private boolean compact;
    private int columnCount;
    private int surveyId;
    private boolean showDivider;

    public NewsFeedAdapter(Activity activity, List items, List updateCommentCount, boolean checkmark, boolean enter, int cols, int id, boolean divider) {
        this.activity = activity;
        this.items = items;
        this.updateCommentCount = updateCommentCount;
        this.showCheckmark = checkmark;
        this.compact = enter;
        this.columnCount = cols;
        this.surveyId = id;
        this.showDivider = divider;
    }

    /**
     * msgIds and status are parallel lists, so status needs at least as many entries as msgIds. A
     * nonzero status means liked. Only level-0 items whose user id matches and whose verified flag
     * differs are changed, and their mana moves by one. Example: status 1 on an unverified item
     * with mana 3 gives verified true and mana 4, and repeating the call changes nothing.
     */
    public void updateLikeStatus(ArrayList msgIds, ArrayList status) {
        if (msgIds != null && msgIds.size() != 0) {
            boolean updated = false;
            for (int i = 0; i < msgIds.size(); i++) {
                boolean like;
                if (((Integer) status.get(i)).intValue() != 0) {
                    like = true;
                } else {
                    like = false;
                }
                int msgId = ((Integer) msgIds.get(i)).intValue();
                for (ProfileData item : (List<ProfileData>) this.items) {
                    if (item.getLevel() == 0 && msgId == item.getUserInfo().getId() && item.getUserInfo().isVerified() != like) {
                        item.getUserInfo().setVerified(like);
                        if (like) {
                            item.getUserInfo().setMana(item.getUserInfo().getMana() + 1);
                        } else {
                            item.getUserInfo().setMana(item.getUserInfo().getMana() - 1);
                        }
                        updated = true;
                    }
                }
            }
            // The list is redrawn once, and only if some item changed.
            if (updated) {
                super.notifyDataSetChanged();
            }
        }
    }

    public void updateData(List newItems, List newComments) {
        this.items = newItems;
        this.updateCommentCount = newComments;
        super.notifyDataSetChanged();
    }

    /**
     * Ids of 0 or less are ignored. Each level-0 item whose reply count differs gets the new
     * value, and notifyDataSetChanged runs once per changed item.
     */
    public void updateReplyCount(int updateId, int reply) {
        if (updateId > 0) {
            for (ProfileData item : (List<ProfileData>) this.items) {
                if (item.getLevel() == 0 && updateId == item.getUserInfo().getId() && item.getUserInfo().getHp() != reply) {
                    item.getUserInfo().setHp(reply);
                    super.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the level directly keeps recycled views matched to items of the same level.
        return ((ProfileData) this.items.get(position)).getLevel();
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        // A recycled convertView is reused as is, so only new rows construct a cell. The cell is
        // bound below in both cases.
        if (convertView == null) {
            if (type == 0) {
                view = new RtCellView(this.activity, this.columnCount);
            } else if (type == 1) {
                view = new RtAdCellView(this.activity, this.columnCount);
            } else if (type == 2) {
                view = new RtActivityCellView(this.activity, this.columnCount);
            } else if (type == 3) {
                view = new RtSurveyCellView(this.activity);
            } else if (type == 4) {
                view = new RtNewsCellView(this.activity, this.columnCount);
            }
        }

        // Level 0 binds the user with its filtered reply and update lists. The other levels each
        // bind a different part of the item: stats, settings, badge with surveyId, or wallet.
        if (type == 0) {
            PlayerProfile user = ((ProfileData) this.items.get(position)).getUserInfo();
            List userReplyItems = AppUtils.filterUniqueByType(this.updateCommentCount, user.getId());
            List userUpdateItems = AppUtils.filterUniqueByType(this.updateCommentCount, user.getAttack());
            ((RtCellView) view).bind(user, userReplyItems, userUpdateItems, this.showCheckmark, this.compact, this.showDivider, false, false);
        } else if (type == 1) {
            ((RtAdCellView) view).setData(((ProfileData) this.items.get(position)).getStats());
        } else if (type == 2) {
            ((RtActivityCellView) view).setData(((ProfileData) this.items.get(position)).getSettings());
        } else if (type == 3) {
            ((RtSurveyCellView) view).bind(((ProfileData) this.items.get(position)).getBadge(), this.surveyId);
        } else if (type == 4) {
            ((RtNewsCellView) view).setData(((ProfileData) this.items.get(position)).getWallet());
        }
        // Only the last row gets bottom padding of cell_margin_vert. Every other row is reset to 0
        // because a recycled view may still carry the last row's padding.
        if (position + 1 == this.items.size()) {
            view.setPadding(0, 0, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.cell_margin_vert));
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }
}

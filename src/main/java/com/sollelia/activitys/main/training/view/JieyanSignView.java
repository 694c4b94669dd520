/*
 * Shows the tier header, an info line and a horizontal strip of day cells for a sign-in streak.
 * showSignInfo is the main entry point. It sets the texts from TierUtils, works out how many
 * equal-width columns fit the given width, builds one ItemSlot per day (future, current, done or
 * missing), and then refreshes the adapter and can scroll to the current day. SignDayAdapter reads
 * the days list and cellWidth from this class, so both must be set by showSignInfo before cells
 * are created. The buttons and level views only launch activities.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemSlot;
import util.AppUtils;
import util.ReminderScheduler;
import util.RecordHelper;
import util.TierUtils;

import com.sollelia.R;
import com.sollelia.activitys.training.leveldesc.LevelDescActivity;
import com.sollelia.activitys.training.sign.TrainingJieyanSignActivity;
import com.sollelia.view.SKTrainingLevelMedalView;

import java.util.ArrayList;
import java.util.List;

public class JieyanSignView extends RelativeLayout{

    /**
     * Stays null until showSignInfo runs. getItemCount then returns 0, so no cell is created while
     * cellWidth is still 0.
     */
    private List<ItemSlot> days;
    private Context context;
    private Button signButton;
    private TextView levelText;
    private SKTrainingLevelMedalView medalView;
    private TextView infoText;
    private RecyclerView recyclerView;
    private SignDayAdapter adapter;
    /**
     * The pixel width of each cell. It is computed in showSignInfo and read when the adapter
     * creates a view holder.
     */
    private int cellWidth;

    public JieyanSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_jieyan_sign, this);
        levelText = (TextView) findViewById(R.id.txt_level);
        medalView = (SKTrainingLevelMedalView) findViewById(R.id.view_medal);
        infoText = (TextView) findViewById(R.id.txt_info);
        signButton = (Button) findViewById(R.id.button_sign);
        recyclerView = (RecyclerView) findViewById(R.id.list_days);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new SignDayAdapter();
        recyclerView.setAdapter(adapter);
        levelText.setOnClickListener(levelDescClickListener);
        medalView.setOnClickListener(levelDescClickListener);
        infoText.setOnClickListener(levelDescClickListener);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingJieyanSignActivity.class);
                context.startActivity(intent);
            }
        });
    }

    View.OnClickListener levelDescClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(context, LevelDescActivity.class);
            context.startActivity(intent);
        }
    };

    public void updateSignButton(boolean status) {
        // true selects the "sign" background and false selects "unsign". The enabled state is
        // changed separately through setButtonSignEnabled.
        if (status) {
            signButton.setBackgroundResource(R.drawable.sign);
        } else {
            signButton.setBackgroundResource(R.drawable.unsign);
        }
    }

    public void showSignInfo(String signedStartDay, long startDay, int level, int days, int width, boolean refreshList) {
        levelText.setText(TierUtils.getDisplayName(context, level, days, true));
        medalView.setMedals(level, level, days);
        String signInfoText;
        // Level 300 and level 310 each get their own message. Every other level shows the count
        // left until the next tier name. The count is getUnitCount(level) minus days plus 1.
        if (level == 300) {
            signInfoText = context.getString(R.string.sign_info_in_retraining) + TierUtils.getTierName(context, 301);
        } else if (level == 310) {
            signInfoText = String.format(context.getString(R.string.sign_info_in_preparing), TierUtils.getRequiredCount(level) + (days - 1));
        } else {
            signInfoText = String.format(context.getString(R.string.sign_info_after_finished), TierUtils.getUnitCount(level) - (days - 1))
                    + TierUtils.getTierName(context, level + 1);
        }
        infoText.setText(signInfoText);

        int dayWidth = AppUtils.dpToPx(context, 48);
        int photoMargin = AppUtils.dpToPx(context, 40);
        int realWidth = width - photoMargin;
        // width must be at least 88dp (48dp per column plus a 40dp margin). Below that,
        // columnCount is 0 and the next division throws ArithmeticException. For example, width
        // 1080px at 3x density gives realWidth 960, 6 columns and cells of 160px.
        int columnCount = realWidth / dayWidth;
        cellWidth = realWidth / columnCount;

        int signedDays = ReminderScheduler.daysSince(signedStartDay);
        int totalDays;
        // Levels below 310 use level + 1 as the key passed to getRequiredCount. Level 310 and
        // above use level itself.
        if (level < 310) {
            totalDays = level + 1;
        } else {
            totalDays = level;
        }
        // The strip keeps at least columnCount cells after the signed days. With a required count
        // of 30, 6 columns and 26 signed days, 26 > 24, so totalDays becomes 32. Otherwise the
        // strip length is the required count.
        if (signedDays > TierUtils.getRequiredCount(totalDays) - columnCount) {
            totalDays = signedDays + columnCount;
        } else {
            totalDays = TierUtils.getRequiredCount(totalDays);
        }

        List<Integer> missDays = RecordHelper.findMissingDays(context, signedStartDay, signedDays, level, days);

        this.days = new ArrayList<>();
        for (int i = 1; i <= totalDays; i++) {
            ItemSlot slot = new ItemSlot();
            slot.setIndex(i);
            // Day numbers start at 1. The slot right after the signed days is the current one, the
            // slots after it are future ones, and the slots before it are done unless listed as
            // missing.
            if (i > signedDays + 1) {
                slot.setCount(ItemSlot.CODE_1);//no start
            } else if (i == signedDays + 1) {
                slot.setCount(ItemSlot.CODE_2);//start today
                // The weight is the remainder of startDay modulo 86400, divided by 86400. For
                // example, a remainder of 21600 gives 0.25, which draws a quarter arc.
                slot.setWeight((startDay % (3600 * 24)) / (3600f * 24) );
            } else {
                slot.setCount(ItemSlot.CODE_3);//done
                // The scan runs backward so that remove(j) does not shift entries still to be
                // checked. Each matched entry is removed and the loop stops, so one listed day
                // marks at most one slot.
                for (int j = missDays.size() - 1; j >= 0; j--) {
                    if (missDays.get(j) == i) {
                        slot.setCount(ItemSlot.CODE_4);//missing
                        missDays.remove(j);
                        break;
                    }
                }
            }
            this.days.add(slot);
        }

        // The whole list is rebuilt on every call, so the adapter is fully refreshed and not
        // updated per item.
        adapter.notifyDataSetChanged();
        if (refreshList) {
            // Scrolls so the current day sits about mid-strip. For example, 10 signed days and 6
            // columns give position 7. A negative result is clamped to 0, and a result at or past
            // the end becomes totalDays - columnCount.
            int newRow = signedDays - columnCount / 2;
            if (newRow < 0) newRow = 0;
            else if (newRow >= totalDays) newRow = totalDays - columnCount;
            recyclerView.scrollToPosition(newRow);
        }
    }

    public void setButtonSignEnabled(boolean enable) {
        signButton.setEnabled(enable);
    }

    class SignDayAdapter extends RecyclerView.Adapter<SignDayAdapter.SignDayViewHolder> {
        @Override
        public void onBindViewHolder(SignDayViewHolder holder, int position) {
            bindCell(holder, position);
        }

        public void bindCell(SignDayViewHolder holder, int position) {
            holder.cell.setData(days.get(position));
        }

        @Override
        public SignDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            JieyanSignCellView cell = new JieyanSignCellView(context);
            // The cell width comes from showSignInfo, and the height fills the strip.
            ViewGroup.MarginLayoutParams param = new RelativeLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            cell.setLayoutParams(param);
            return new SignDayViewHolder(cell);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until showSignInfo has built the list, which keeps the RecyclerView empty
            // before the first bind.
            if (days == null) return 0;
            return days.size();
        }

        class SignDayViewHolder extends RecyclerView.ViewHolder {
            JieyanSignCellView cell;

            public SignDayViewHolder(JieyanSignCellView itemView) {
                super(itemView);
                this.cell = itemView;
            }
        }

    }
}

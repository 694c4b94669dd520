/*
 * Lists the days found missing since the session's start, newest first. On confirm it replays a
 * normal sign-in for every listed day, then returns RESULT_OK, so the sign page closes too.
 * onCreate counts days with ReminderScheduler.daysSince, fetches the missing days from
 * RecordHelper.findMissingDays and builds remedyItems. The list and the confirm button are enabled
 * only when there are items and the measurement is valid. bindRescueInfo shows the tier name, icon
 * and badge for the session's step count and calories as they stand before any replay.
 */
package com.sollelia.activitys.training.sign;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import util.EventLogger;
import util.FileUtils;
import util.RecordHelper;
import util.ReminderScheduler;
import util.TierUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.training.sign.views.JieyanSignRemedyCell;
import com.sollelia.model.Size;
import com.sollelia.model.Session;
import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.List;

// 断签补签页面（会员专属）
public class TrainingJieyanSignRemedyActivity extends baseActivityWithTitlebar {

    private ImageView statusIcon;      // 状态图标（级别）
    private ImageView badgeView;       // 等级徽章
    private TextView titleText;        // 等级名称

    private Button confirmButton;      // 确认补签按钮
    /**
     * Holds SelectionItem entries whose id is the missing day number; the adapter and the confirm
     * listener both read it.
     */
    private List remedyItems;          // 可补签的断签天列表
    ListView remedyListView;           // 断签列表视图

    RemedyAdapter remedyAdapter;       // ListView 适配器

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_training_jieyan_sign_remedy_new);
        toolbar.setTitle("");  // 补签页面标题为空

        // 用户头像
        RoundedImageView avatarView = (RoundedImageView) findViewById(R.id.ivAvatar);

        // 获取各视图引用
        statusIcon = (ImageView) findViewById(R.id.iv_current_status);
        badgeView = (ImageView) findViewById(R.id.iv_current_badge);
        titleText = (TextView) findViewById(R.id.tv_remedy_title);
        TextView levelText = (TextView) findViewById(R.id.tv_remedy_level);
        TextView subtitleText = (TextView) findViewById(R.id.tv_remedy_subtitle);
        confirmButton = (Button) findViewById(R.id.signButton);
        remedyListView = (ListView) findViewById(R.id.listView);

        // 设置字体为 Bold
        titleText.getPaint().setFakeBoldText(true);
        subtitleText.getPaint().setFakeBoldText(true);

        // 注册确认按钮监听器
        confirmButton.setOnClickListener(confirmListener);

        // ─── 查找可补签的断签天（倒序加入列表） ───
        int advanceCount = ReminderScheduler.daysSince(app.getSession().getDeviceId());
        // Uses the day count since deviceId and the current tier and calories.
        List missedDays = RecordHelper.findMissingDays(context, app.getSession().getDeviceId(),
                advanceCount, app.getSession().getStepCount(), app.getSession().getCalories());

        remedyItems = new ArrayList();
        // The missing days are added in reverse. Example: [3, 5, 8] becomes 8, 5, 3.
        for (int i = missedDays.size() - 1; i >= 0; i--) {
            remedyItems.add(new selection.SelectionItem(((Integer) missedDays.get(i)).intValue()));
        }

        // 会员检查（非会员隐藏补签列表）
        if (remedyItems.size() == 0 || !app.getMeasurement().getValid()) {
            // The adapter is created only in the other branch. Here the button stays disabled, so
            // the confirm listener never runs without an adapter.
            remedyListView.setVisibility(View.GONE);
            confirmButton.setEnabled(false);
        } else {
            remedyListView.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
            remedyAdapter = new RemedyAdapter();
            remedyListView.setAdapter(remedyAdapter);
        }

        // 设置头像
        String avatarPath = FileUtils.getNonEmptyFilePath(context, 0, app.getMeasurement().getCategory());
        if (!TextUtils.isEmpty(avatarPath)) {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        } else {
            avatarView.setImageResource(2131689868);  // 默认头像
        }

        // 显示当前天数和对应名称
        levelText.setText(String.valueOf(advanceCount));
        // The count and its display name are shown once and are not refreshed after the replay.
        subtitleText.setText(TierUtils.getDisplayNameForCount(context, advanceCount, true));

        bindRescueInfo();  // 显示当前级别信息
    }

    // ─── 显示当前级别信息 ───
    // 包括：级别名称、图标、徽章等
    private void bindRescueInfo() {
        // The session step count is used as the tier for the name, icon and badge lookups.
        int tier = app.getSession().getStepCount();

        // 显示级别名称
        titleText.setText(TierUtils.getDisplayName(context, tier, app.getSession().getCalories(), true));

        // 显示级别图标
        statusIcon.setImageResource(TierUtils.getLabelResId(tier, true));

        // 显示级别徽章（如果有）
        int badge = TierUtils.getTierNameResId(tier);
        // A resource id of 0 means the tier has no badge, so the view is hidden.
        if (badge == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(badge);
        }
    }

    // ─── ListView 适配器 ───
    private class RemedyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows remedyItems.
            return remedyItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; the cells read remedyItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // 复用或创建补签项视图
            if (view == null) {
                // Reuses a recycled cell when one is given and only creates one otherwise.
                view = new JieyanSignRemedyCell(context);
            }

            // 获取该项的状态
            selection.SelectionItem item = (selection.SelectionItem) remedyItems.get(position);
            ((JieyanSignRemedyCell) view).setInfo(item.getId(), item.isSelected());

            // The cell shows the day and its selected mark from the item.
            return view;
        }
    }

    // ─── 确认补签按钮监听器 ───
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled for good, so the replay cannot run twice.
            confirmButton.setEnabled(false);
            // 📊 记录事件
            EventLogger.logEvent(app.getBaseContext(), 0);

            Session session = app.getSession();

            // ─── 为每个补签日期重放推进 ───
            for (int i = 0; i < remedyItems.size(); i++) {
                selection.SelectionItem item = (selection.SelectionItem) remedyItems.get(i);
                // Marks the item so its cell shows the tick once notifyDataSetChanged runs below.
                item.setSelected(true);
                int missedDay = item.getId();  // 断签的第几天

                // 更新最后签到的日期序号
                if (missedDay > session.getDistance()) {
                    // distance only grows. Example: with distance 5 and items 8, 7, it becomes 8
                    // and stays 8.
                    session.setDistance(missedDay);
                }

                // 推进级别/等级（像每天签到一样）
                Size newSize = TierUtils.advance(session.getStepCount(), session.getCalories());
                // Each missing day advances the tier once, as in signMissedDay, with the new width
                // as step count and height as calories.
                session.setStepCount(newSize.getWidth());
                session.setCalories(newSize.getHeight());
                session.setStartTime(System.currentTimeMillis());

                // 📊 记录补签
                RecordHelper.addRecordType11(context, session.getEndTime(),
                        session.getStepCount(), session.getCalories(), session.getDistance(),
                        missedDay, session.getDeviceId());
                // A record's time in ms is its key, so the next day's record waits for the next ms.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 更新 UI，显示打勾标记
            remedyAdapter.notifyDataSetChanged();
            // TrainingJieyanSignActivity closes itself on RESULT_OK for request 1.
            setResult(RESULT_OK);  // 通知父页面补签完成

            // 延迟关闭页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after confirming, so the ticks are visible before the page
                    // closes.
                    finish();
                }
            }, 500);
        }
    };
}

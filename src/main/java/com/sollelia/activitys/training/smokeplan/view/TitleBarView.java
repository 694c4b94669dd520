/*
 * Title bar that inflates a layout with two alternative areas: a plain title, and a plan area with
 * a cigarette time text, a container and an icon. setStatus shows the plain title for 1 and the
 * plan area for any other value, with one background and icon for 2 and another pair for the rest.
 * Taps on the back and next layouts go to the UpdateTitlebar listener as left and right clicks.
 * Taps are dropped while no listener is set.
 */
package com.sollelia.activitys.training.smokeplan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

/**
 * 计划页面标题View
 */

public class TitleBarView extends RelativeLayout {

    //未选中计划的layouyt
    private RelativeLayout normalLayout;
    private TextView titleText;
    //已选中计划的layout
    private LinearLayout planLayout;
    private TextView cigaretteTimeText;
    private RelativeLayout planContainer;
    private ImageView planIcon;

    /**
     * The status starts at 0, so the setStatus(1) call in initView passes the change check and
     * sets the visibility.
     */
    private int status;

    UpdateTitlebar updateTitlebar;

    public interface UpdateTitlebar {

        void onLeftClick();

        void onRightClick();

    }

    /**
     * One listener serves both layouts and picks the callback by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_layout) {
                if (updateTitlebar != null) {
                    updateTitlebar.onLeftClick();
                }
            } else if (v.getId() == R.id.next_layout) {
                if (updateTitlebar != null) {
                    updateTitlebar.onRightClick();
                }
            }
        }
    };

    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(2131493307, this);

        normalLayout = findViewById(R.id.normal_layout);
        titleText = findViewById(R.id.textView_title);

        planLayout = findViewById(R.id.plan_layout);
        cigaretteTimeText = findViewById(R.id.textView_cigarette_time);
        planContainer = findViewById(R.id.container_layout);
        planIcon = findViewById(R.id.image_title_hand);

        findViewById(R.id.back_layout).setOnClickListener(clickListener);
        findViewById(R.id.next_layout).setOnClickListener(clickListener);
        // This runs after the lookups because setStatus uses the layouts found above.
        setStatus(1);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 更新显示的吸烟时间
     *
     * @param text 时间文本
     */
    public void setCigaretteTime(String text) {
        // This text is inside the plan area, so it is seen only while the status is not 1.
        cigaretteTimeText.setText(text);
    }

    /**
     * My Plan页面title 更新
     * @param updateTodayPlanSmokeTitlebar 左右按钮点击监听
     */
    public void setOnUpdateTodayPlanSmokeTitlebarListener(UpdateTitlebar updateTodayPlanSmokeTitlebar) {
        // Passing null stops click forwarding, since the handler checks for null on each tap.
        this.updateTitlebar = updateTodayPlanSmokeTitlebar;
    }

    /**
     * 设置title的整体状态
     *
     * @param status 1不显示当前计划，其他值显示当前计划
     */
    public void setStatus(int status) {
        // Repeating the current status does nothing.
        if (this.status != status) {
            this.status = status;

            if (status == 1) {
                normalLayout.setVisibility(View.VISIBLE);
                planLayout.setVisibility(View.GONE);
            } else if (status == 2) {
                normalLayout.setVisibility(View.GONE);
                planLayout.setVisibility(View.VISIBLE);
                planContainer.setBackgroundResource(2131689779);
                planIcon.setImageResource(2131689776);
            } else {
                normalLayout.setVisibility(View.GONE);
                planLayout.setVisibility(View.VISIBLE);
                planContainer.setBackgroundResource(2131689780);
                planIcon.setImageResource(2131689777);
            }
        }
    }

    /**
     * 用于显示未选中计划时候的标题
     * @param title 标题
     */
    public void setTitle(String title) {
        // The title is inside the plain area, so it is seen only while the status is 1.
        this.titleText.setText(title);
    }
}

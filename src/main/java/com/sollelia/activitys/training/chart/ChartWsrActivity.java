/*
 * Sets up the same two-tab pager layout as the smoke chart screen, holding a combined chart and a
 * second scatter chart, under a toolbar title for this chart menu entry. Both fragments are kept
 * in fields and added in tab order. After the pager refresh, each one gets a bundle with the
 * visible day count.
 */
package com.sollelia.activitys.training.chart;

import android.os.Bundle;

import app.chart.CombinedChartFragment;
import app.chart.ScatterChartFragment2;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.ViewTabPager;

public class ChartWsrActivity extends baseActivityWithTitlebar {

    CombinedChartFragment firstTabFragment;
    ScatterChartFragment2 secondTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager);
        // ヘッダ
        toolbar.setTitle(R.string.menu_wsr_chart);


        ViewTabPager viewTabPager = (ViewTabPager) findViewById(R.id.view_tab_pager);

        viewTabPager.init(getSupportFragmentManager(), screenWidth);

        viewTabPager.setTabSize(2);
        viewTabPager.setTabText(0, R.string.health_line_title);
        viewTabPager.setTabText(1, R.string.wsr_line_title2);


        this.firstTabFragment = new CombinedChartFragment();
        this.secondTabFragment = new ScatterChartFragment2();

        viewTabPager.addFragment(firstTabFragment);
        viewTabPager.addFragment(secondTabFragment);

        viewTabPager.refresh();

        // Day count is the number of whole 40 dp slots across the screen width; e.g. a 720 px
        // screen with 40 dp at 80 px gives 9.
        int showDays= screenWidth/AppUtils.dpToPx(context,40);
        Bundle b1= new Bundle();
        b1.putInt(CombinedChartFragment.SHOW_DAYS_KEY,showDays);
        firstTabFragment.setArguments(b1);

        Bundle b2= new Bundle();
        b2.putInt(ScatterChartFragment2.SHOW_DAYS_KEY,showDays);
        secondTabFragment.setArguments(b2);

    }

    /**
     * Nothing runs here beyond the base class resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }


}

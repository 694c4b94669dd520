/*
 * Shows two chart tabs in a shared view-pager layout under a titled toolbar: a daily bar chart and
 * a scatter chart. The pager is set up with the fragment manager and screen width, given its tab
 * count and labels, filled with both fragments in tab order and refreshed. After that, each
 * fragment receives the same day count as an argument.
 */
package com.sollelia.activitys.training.chart;

import android.os.Bundle;

import app.chart.CombinedChartFragment;
import app.chart.DailyBarChartFragment;
import app.chart.ScatterChartFragment;
import app.chart.ScatterChartFragment2;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.ViewTabPager;

public class ChartSmokeActivity extends baseActivityWithTitlebar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewpager);
        toolbar.setTitle(R.string.health_chart);

        ViewTabPager viewTabPager = (ViewTabPager) findViewById(R.id.view_tab_pager);

        viewTabPager.init(getSupportFragmentManager(),screenWidth);

        viewTabPager.setTabSize(2);
        viewTabPager.setTabText(0, R.string.health_line_title1);
        viewTabPager.setTabText(1, R.string.health_nicotine_title2);

        DailyBarChartFragment tab0Fragment=new DailyBarChartFragment();
        ScatterChartFragment tab1Fragment=new ScatterChartFragment();


        viewTabPager.addFragment(tab0Fragment);
        viewTabPager.addFragment(tab1Fragment);
        viewTabPager.refresh();

        // Integer division gives how many 40 dp columns fit across the screen; if 40 dp converts
        // to 120 px, a 1080 px screen yields 9 days.
        int showDays= screenWidth/ AppUtils.dpToPx(context,40);
        Bundle bundleTab0= new Bundle();
        bundleTab0.putInt(CombinedChartFragment.SHOW_DAYS_KEY,showDays);
        tab0Fragment.setArguments(bundleTab0);

        Bundle bundleTab1= new Bundle();
        bundleTab1.putInt(ScatterChartFragment2.SHOW_DAYS_KEY,showDays);
        tab1Fragment.setArguments(bundleTab1);


    }
}

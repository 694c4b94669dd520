/*
 * Builds a two-tab pager for one survivor, with a report list and a survivor list. It reads the
 * survivorId extra, which is 0 when absent. Each fragment gets its own argument Bundle carrying
 * that id, both are added in tab order, and then the pager is refreshed.
 */
package com.sollelia.activitys.survivor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.ViewTabPager;

import app.survivor.fragment.ReportListFragment;
import app.survivor.fragment.SurvivorListFragment;

public class SurvivorReportForbidActivity extends baseActivityWithTitlebar {

    ViewTabPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492954);

        int survivorId = getIntent().getIntExtra("survivorId", 0);

        toolbar.setTitle(2131887224);

        pager = (ViewTabPager) findViewById(2131297478);
        pager.init(getSupportFragmentManager(), screenWidth);
        pager.setTabSize(2);
        pager.setTabText(0, 2131887249);
        pager.setTabText(1, 2131887223);

        // The first fragment added pairs with tab 0's text, set above.
        Fragment fragment =  new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("survivorId", survivorId);
        fragment.setArguments(bundle);
        pager.addFragment(fragment);
        fragment = new SurvivorListFragment();
        // A fresh Bundle is made instead of reusing the first, so each fragment holds its own
        // arguments object.
        bundle = new Bundle();
        bundle.putInt("survivorId", survivorId);
        fragment.setArguments(bundle);
        pager.addFragment(fragment);
        // Refresh runs once, after both fragments are added, so the pager sees the complete set.
        pager.refresh();
    }


}

/*
 * A tab strip above a ViewPager, with an indicator bar that slides under the selected tab. The
 * calls must come in order: a constructor, then init to inflate the views, bind them and read
 * colors, then setTabSize to build the tabs and create the fragment list, then addFragment for
 * each page, then refresh to attach or update the adapter. Tab clicks go to setCurrentTab, which
 * moves the pager. The pager's onPageSelected then calls selectTab, which recolors the tabs and
 * moves the indicator, so currentIndex changes only through selectTab.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollelia.R;

import java.util.ArrayList;
import java.util.List;

public class ViewTabPager extends RelativeLayout {

    /**
     * totalWidth is the pixel width shared equally among the tabs; it comes from init rather than
     * from measuring.
     */
    int tabCount, totalWidth;
    /**
     * Stays null until setTabSize creates it, so calling addFragment before that throws a
     * NullPointerException.
     */
    List fragments;

    /**
     * Ids given to the generated tab views. Their count caps the number of tabs at ten, and a
     * tab's position in this array is its page index.
     */
    int[] tabIds = {
            R.id.menu_tab_1,
            R.id.menu_tab_2,
            R.id.menu_tab_3,
            R.id.menu_tab_4,
            R.id.menu_tab_5,
            R.id.menu_tab_6,
            R.id.menu_tab_7,
            R.id.menu_tab_8,
            R.id.menu_tab_9,
            R.id.menu_tab_10,
    };

    int normalColor, selectedColor;
    /**
     * -1 means no tab has been selected yet, so selectTab has no old tab to recolor.
     */
    int currentIndex = -1;

    LinearLayout tabContainer;
    View indicator;
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;

    Context context;

    OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // A view whose id matches none of the first tabCount entries falls back to tab 0.
            int index = 0;
            for (int i=0; i<tabCount; i++) {
                if (tabIds[i] == view.getId()) {
                    index = i;
                    break;
                }
            }
            setCurrentTab(index, true);
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Every page change, whether from a swipe or from setCurrentItem, animates the
            // indicator.
            selectTab(position, true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public boolean addFragment(Fragment e) {
        return fragments.add(e);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ViewTabPager(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Must run before setTabSize and refresh, which use the views, colors and width set here.
     */
    public void init(FragmentManager fragmentManager, int totalWidth) {

        this.totalWidth = totalWidth;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493281, this);

        tabContainer = (LinearLayout) findViewById(R.id.sk_tab_container);
        indicator = findViewById(R.id.sk_indicator);
        viewPager = (ViewPager) findViewById(R.id.sk_view_pager);
        // Registering here is what lets pager moves drive selectTab.
        viewPager.setOnPageChangeListener(pageChangeListener);

        normalColor = context.getResources().getColor(2131100579);
        selectedColor = context.getResources().getColor(2131099740);

        pagerAdapter = new TabPagerAdapter(fragmentManager);
    }

    /**
     * Attaches the adapter on the first call and afterwards only notifies it, then returns to the
     * first page.
     */
    public void refresh() {

        if (viewPager.getAdapter() == null)
            viewPager.setAdapter(pagerAdapter);
        else
            pagerAdapter.notifyDataSetChanged();

        // If the pager is on another page, moving it fires onPageSelected, which selects tab 0
        // with animation, unless currentIndex is already 0. If the pager is already on page 0, no
        // page event comes, so tab 0 is selected directly without animation.
        if (viewPager.getCurrentItem() != 0)
            setCurrentTab(0, false);
        else
            selectTab(0, false);
    }

    public void setCurrentTab(int index, boolean animation) {

        // Returns early when the tab is already current; otherwise the page listener performs the
        // selection.
        if (currentIndex == index)
            return;

        viewPager.setCurrentItem(index, animation);
    }

    public void setTabText(int index, int resourceId) {
        // The index must be below the number of tab views that setTabSize added.
        final TextView tab = (TextView) tabContainer.getChildAt(index);
        tab.setText(context.getResources().getString(resourceId));
    }

    public int getCurrentTabIndex() {
        return currentIndex;
    }

    /**
     * Clamps the requested count to tabIds.length, so 12 becomes 10, and adds one equal-weight
     * TextView per tab.
     */
    public void setTabSize(int tabCount) {

        if (tabCount > tabIds.length) this.tabCount = tabIds.length;
        else this.tabCount = tabCount;

        for (int i=0; i<this.tabCount; i++) {

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(15);
            textView.setTextColor(normalColor);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;

            textView.setLayoutParams(layoutParams);
            textView.setId(tabIds[i]);
            textView.setOnClickListener(tabClickListener);

            tabContainer.addView(textView);
        }

        LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
        // Integer division: 1080 pixels over 3 tabs gives a 360-pixel indicator.
        layoutParams.width = totalWidth / this.tabCount;
        indicator.setLayoutParams(layoutParams);

        // Creates a fresh fragment list, replacing any fragments added before this call.
        fragments = new ArrayList<Fragment>();

        // A limit equal to the tab count keeps every page retained on either side of the current
        // one.
        viewPager.setOffscreenPageLimit(this.tabCount);
    }

    /**
     * Recolors the old and new tabs, records the index, and places the indicator at totalWidth *
     * index / tabCount.
     */
    private void selectTab(int index, boolean animation) {

        int oldIndex = currentIndex;
        if (oldIndex >= 0) {
            TextView tab = (TextView) tabContainer.getChildAt(oldIndex);
            tab.setTextColor(normalColor);
        }

        TextView tab = (TextView) tabContainer.getChildAt(index);
        tab.setTextColor(selectedColor);

        currentIndex = index;

        if (!animation) {
            LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
            // Without animation the margin is set at once: tab 2 of 3 across 1080 pixels gives
            // 720.
            layoutParams.leftMargin = totalWidth * index / tabCount;
            indicator.setLayoutParams(layoutParams);
            return;
        }

        // The shift is relative to the current margin, so moving from tab 0 to tab 2 at 360 pixels
        // each gives 720. The arithmetic is done in int before the result is stored as a float.
        float distance = (index - oldIndex) * totalWidth / tabCount;
        Animation tranAnim = new TranslateAnimation(0, distance, 0, 0);
        // fillAfter holds the indicator at the end position until the listener below replaces the
        // transform with a real margin.
        tranAnim.setFillAfter(true);
        tranAnim.setDuration(300);
        indicator.startAnimation(tranAnim);

        tranAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clearing the animation first removes the translation, so setting the margin does
                // not shift the bar twice.
                indicator.clearAnimation();
                LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
                layoutParams.leftMargin = totalWidth * index / tabCount;
                indicator.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem returns the fragment at the given position. The page count is the number of
            // fragments added, which can differ from tabCount.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

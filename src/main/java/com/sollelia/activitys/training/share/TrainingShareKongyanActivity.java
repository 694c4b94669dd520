/*
 * Shows three share cards summarising records from a chosen period and sends the current one to
 * ShareActivity. computeRangeStats queries SmokeQtyDao from the start of the current week, month
 * or year up to now. It stores the record count, a summed gap against the daily sample size, and
 * an amount derived from it in fields. refreshFragments fills the cards with the week figures, and
 * the radio group recomputes and pushes new figures when the user picks another range. The premium
 * checkbox, the one-time tip and the sequence check in onResume work as in the other share
 * screens.
 */
package com.sollelia.activitys.training.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import util.AppUtils;
import util.FileUtils;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.model.TimedValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import app.cards.BannerFragment;
import app.cards.ProgressCardFragment;
import app.cards.TrainingCardFragment;

import app.db.SmokeQtyDao;

@SuppressLint({"ResourceType"})
public class TrainingShareKongyanActivity extends baseActivityWithTitlebar {
    // Starts checked; the negation goes to the banner as its hidden flag and to the two stat cards
    // as their member flag.
    private CheckBox premiumCheckBox;
    // Holds week, month and year radios; it is visible only on pages 1 and 2, whose cards show
    // range figures.
    private RadioGroup rangeGroup;
    private RadioButton weekRadio;
    private RadioButton monthRadio;
    private RadioButton yearRadio;
    private List fragments;
    private ViewPager viewPager;
    // Measurement sequence captured in refreshFragments; onResume finishes the activity when it
    // differs.
    private int savedUserId;
    // The next four fields are written only by computeRangeStats; refreshFragments and the radio
    // listener read them after each call.
    private int rangeMode;
    private int rangeCount;
    private int rangeDays;
    private float totalAmount;
    private BannerFragment imageFragment;
    private TrainingCardFragment statsFragment;
    private ProgressCardFragment cardFragment;
    private TrainingShareKongyanActivity.KongyanPagerAdapter pagerAdapter;
    // Page 0 shares the "sharetext" extra with the banner image, and page 1 shares only its image.
    // Page 2 uses the stats card's header text as content, or "" when that card is null. Nothing
    // happens when both values are empty; otherwise ShareActivity starts with group id 6 and the
    // screen finishes.
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            String content;
            String photoPath;
            if (viewPager.getCurrentItem() == 0 && imageFragment != null) {
                content = getIntent().getStringExtra("sharetext");
                photoPath = imageFragment.getCardImagePath();
            } else if (viewPager.getCurrentItem() == 1 && statsFragment != null) {
                photoPath = statsFragment.getCardImagePath();
                content = "";
            } else if (viewPager.getCurrentItem() == 2 && cardFragment != null) {
                if (statsFragment != null) {
                    content = statsFragment.getHeaderText();
                } else {
                    content = "";
                }

                photoPath = cardFragment.getCardImagePath();
            } else {
                content = "";
                photoPath = "";
            }

            if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(photoPath)) {
                Intent intent = new Intent();
                intent.setClass(context, ShareActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("photofilepath", photoPath);
                intent.putExtra("share_rtgroup_id", 6);
                context.startActivity(intent);
                finish();
            }

        }
    };

    // Mode 0 counts from the start of the week, 1 from the start of the month, otherwise from the start of the year
    private void computeRangeStats(int mode) {
        // The Calendar field constants 7, 5 and 6 are DAY_OF_WEEK, DAY_OF_MONTH and DAY_OF_YEAR.
        // Setting one to 1 moves the start date to the first day of the current week, month or
        // year.
        this.rangeMode = mode;
        Calendar calendar = Calendar.getInstance();
        if (mode == 0) {
            calendar.set(7, 1);
        } else if (mode == 1) {
            calendar.set(5, 1);
        } else {
            calendar.set(6, 1);
        }

        // Fetches the records from the computed start date to the date formatted with a null
        // argument. rangeCount is simply the number of rows returned.
        List records = (new SmokeQtyDao(this.context)).listSmokeQtysInRange(AppUtils.formatDateTime(false, calendar.getTime()), AppUtils.formatDateTime(false, null), false);
        this.rangeCount = records.size();
        // Resetting before the loop matters because the radio listener calls this repeatedly, and
        // totals would otherwise accumulate across ranges.
        this.rangeDays = 0;
        this.totalAmount = 0.0F;
        // When the sample size is 0 or negative, the loop is skipped: rangeDays and totalAmount
        // stay 0 even though rangeCount may be non-zero.
        int dailyCount = this.app.getMeasurement().getSampleSize();
        if (dailyCount > 0) {
            for (int index = 0; index < records.size(); ++index) {
                dailyCount = this.app.getMeasurement().getSampleSize();
                TimedValue record = (TimedValue) records.get(index);
                // Each record adds the sample size minus its sequence. For example, a sample size
                // of 20 with sequences 15 and 18 gives 5 + 2 = 7.
                this.rangeDays += dailyCount - record.getSequence();
            }

            // Continuing the example, an average of 0.5 gives 7 × 0.5 = 3.5.
            this.totalAmount = (float) this.rangeDays * this.app.getMeasurement().getAverage();
        }

    }

    private void refreshFragments() {
        this.savedUserId = this.app.getMeasurement().getSequence();
        String nickname = this.app.getMeasurement().getName();
        String avatar = "";
        if (!TextUtils.isEmpty(this.app.getMeasurement().getCategory())) {
            avatar = FileUtils.getNonEmptyFilePath(this.context, 0, this.app.getMeasurement().getCategory());
        }

        String background = "";
        if (!TextUtils.isEmpty(this.app.getConfig().getTag())) {
            background = FileUtils.getNonEmptyFilePath(this.context, 0, this.app.getConfig().getTag());
        }

        // Cards always start with week figures; the radio listener switches the range later.
        this.computeRangeStats(0);
        this.premiumCheckBox.setEnabled(true);
        this.weekRadio.setEnabled(true);
        this.monthRadio.setEnabled(true);
        this.yearRadio.setEnabled(true);
        // The banner gets the photo extra and a hidden flag that is the negation of the checkbox.
        this.imageFragment.setPhoto(this.getIntent().getStringExtra("shareimagefilepath"), this.premiumCheckBox.isChecked() ^ true);
        // The stats card receives the mode so it can label the range, along with the three figures
        // just computed.
        this.statsFragment.setData(avatar, nickname, this.rangeMode, background, this.rangeCount, this.rangeDays, this.totalAmount, this.premiumCheckBox.isChecked() ^ true);
        // The progress card receives the sample size alongside the same three figures.
        this.cardFragment.setData(avatar, background, this.app.getMeasurement().getSampleSize(), this.rangeCount, this.rangeDays, this.totalAmount, this.premiumCheckBox.isChecked() ^ true);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492962);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, 2131100629));
        getWindow().setStatusBarColor(ContextCompat.getColor(this.context, 2131100629));

        this.toolbar.setTitle(2131887524);
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setText(2131886854);
        this.actionButton.setOnClickListener(this.shareClickListener);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.fragments = new ArrayList();
        this.imageFragment = new BannerFragment();
        this.statsFragment = new TrainingCardFragment();
        this.cardFragment = new ProgressCardFragment();
        this.fragments.add(this.imageFragment);
        this.fragments.add(this.statsFragment);
        this.fragments.add(this.cardFragment);
        this.pagerAdapter = new TrainingShareKongyanActivity.KongyanPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        CircleIndicator indicator = (CircleIndicator) this.findViewById(R.id.indicator);
        indicator.setViewPager(this.viewPager);
        this.premiumCheckBox = (CheckBox) this.findViewById(R.id.checkboxTouming);
        this.premiumCheckBox.setChecked(true);
        // Non-members are sent to MemberActivity and the box reverts; members push the negated
        // state to all three cards.
        this.premiumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (button.isPressed()) {
                    if (!app.getMeasurement().getValid()) {
                        Intent intent = new Intent();
                        intent.setClass(context, MemberActivity.class);
                        context.startActivity(intent);
                        button.setChecked(isChecked ^ true);
                    } else {
                        if (imageFragment != null) {
                            imageFragment.setHidden(isChecked ^ true);
                        }

                        if (statsFragment != null) {
                            statsFragment.setMemberFlag(isChecked ^ true);
                        }

                        if (cardFragment != null) {
                            cardFragment.setMemberFlag(isChecked ^ true);
                        }
                    }
                }

            }
        });
        this.rangeGroup = (RadioGroup) this.findViewById(R.id.radioGroupRange);
        this.weekRadio = (RadioButton) this.findViewById(R.id.radioWeek);
        this.monthRadio = (RadioButton) this.findViewById(R.id.radioMonth);
        this.yearRadio = (RadioButton) this.findViewById(R.id.radioYear);
        // Hidden on start because the pager opens on page 0, the banner, which has no range.
        this.rangeGroup.setVisibility(View.INVISIBLE);
        // Any id other than the week or month radio selects year mode. The new figures are pushed
        // through updateStats rather than a full refresh, so avatar and background stay as they
        // are.
        this.rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == weekRadio.getId()) {
                    computeRangeStats(0);
                } else if (checkedId == monthRadio.getId()) {
                    computeRangeStats(1);
                } else {
                    computeRangeStats(2);
                }

                if (statsFragment != null) {
                    statsFragment.updateStats(rangeMode, rangeCount, rangeDays, totalAmount);
                }

                if (cardFragment != null) {
                    cardFragment.updateStats(rangeCount, rangeDays, totalAmount);
                }

            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Hides the tip and sets the strict mode flag on the first scroll, so the tip shows
            // only until the user first pages.
            public void onPageScrollStateChanged(int state) {
                if (!app.getConfig().getStrictMode()) {
                    app.getConfig().setStrictMode(true);
                    findViewById(R.id.rltip).setVisibility(View.GONE);
                }

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Pages 1 and 2 both show range figures, so the range group shows for any index
                // above 0.
                if (position > 0) {
                    rangeGroup.setVisibility(View.VISIBLE);
                } else {
                    rangeGroup.setVisibility(View.INVISIBLE);
                }

            }
        });
        if (!this.app.getConfig().getStrictMode()) {
            this.findViewById(R.id.rltip).setVisibility(View.VISIBLE);
        }

        this.refreshFragments();
    }

    public void onResume() {
        super.onResume();
        // If the measurement sequence changed while the activity was paused, the displayed figures
        // belong to other data and the screen closes.
        if (this.savedUserId != this.app.getMeasurement().getSequence()) {
            this.finish();
        }

    }

    // Serves the fragments list by position; getItem(int) returns the fragment for a page.
    class KongyanPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public KongyanPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the instance created in onCreate, so the fields and the pager share the same
         * fragments.
         */
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }


        public CharSequence getPageTitle(int position) {
            return String.valueOf(position);
        }
    }
}

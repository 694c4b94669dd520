/*
 * Lets the user page through five share cards built from a quit record and send the current card
 * to ShareActivity. onCreate creates the fragments and adds them to the pager in a fixed order:
 * photo, form, stats, summary, title. It wires the toolbar action, the premium checkbox and the
 * text-edit toggle, then calls refreshFragments to fill every card from launch-intent extras and
 * the app's measurement, config and quit-record data. The checkbox is shared state, and every card
 * receives its negation as a hidden flag. The measurement sequence captured during the refresh is
 * checked again in onResume, and a change closes the screen.
 */
package com.sollelia.activitys.training.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import util.AppUtils;
import util.FileUtils;
import util.RecordHelper;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.model.BuildTimer;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import app.cards.FormCardFragment;
import app.cards.PhotoFragment;
import app.cards.StatsCardFragment;
import app.cards.SummaryCardFragment;
import app.cards.TitleCardFragment;

@SuppressLint({"ResourceType"})
public class TrainingShareJieyanActivity extends baseActivityWithTitlebar {
    // Starts checked, and each card receives isChecked() ^ true, so a checked box means hidden is
    // false. Users whose measurement is not valid cannot change it; they are sent to
    // MemberActivity instead.
    private CheckBox premiumCheckBox;
    // Switches text input on the form card; it is visible only while page 1 is showing.
    private Button toggleButton;
    // Holds the pages in pager order. The indices must match the page numbers tested in
    // shareClickListener: 0 photo, 1 form, 2 stats, 3 summary, 4 title.
    private List fragments;
    private ViewPager viewPager;
    // Measurement sequence captured in refreshFragments; onResume compares it with the current
    // value.
    private int savedUserId;
    private PhotoFragment imageFragment;
    private FormCardFragment textFragment;
    private StatsCardFragment cardFragment;
    private TitleCardFragment calendarFragment;
    private SummaryCardFragment progressFragment;
    private TrainingShareJieyanActivity.JieyanPagerAdapter pagerAdapter;
    // Picks the share text and image from the current page. Pages 0 and 2 pair the "sharetext"
    // extra with the card image, and pages 1, 3 and 4 send only the image. A null fragment falls
    // through to two empty strings. If both strings are empty nothing happens; otherwise
    // ShareActivity starts with group id 0 and this screen finishes.
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            String content;
            String photoPath;
            if (viewPager.getCurrentItem() == 0 && imageFragment != null) {
                content = getIntent().getStringExtra("sharetext");
                photoPath = imageFragment.getCardImagePath();
            } else if (viewPager.getCurrentItem() == 1 && textFragment != null) {
                photoPath = textFragment.getCardImagePath();
                content = "";
            } else if (viewPager.getCurrentItem() == 2 && cardFragment != null) {
                content = getIntent().getStringExtra("sharetext");
                photoPath = cardFragment.getCardImagePath();
            } else if (viewPager.getCurrentItem() == 3 && progressFragment != null) {
                photoPath = progressFragment.getCardImagePath();
                content = "";
            } else if (viewPager.getCurrentItem() == 4 && calendarFragment != null) {
                photoPath = calendarFragment.getCardImagePath();
                content = "";
            } else {
                content = "";
                photoPath = "";
            }

            // Either value alone is enough, so page 1 with an image path and empty text still
            // shares.
            if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(photoPath)) {
                Intent intent = new Intent();
                intent.setClass(context, ShareActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("photofilepath", photoPath);
                intent.putExtra("share_rtgroup_id", 0);
                context.startActivity(intent);
                finish();
            }

        }
    };

    // Must run after onCreate has created all five fragments and found premiumCheckBox and
    // toggleButton, because it dereferences every one of them without null checks.
    private void refreshFragments() {
        this.savedUserId = app.getMeasurement().getSequence();
        String nickname = app.getMeasurement().getName();
        String avatar = "";
        // Avatar and background stay "" when their stored names are empty; otherwise FileUtils
        // turns the stored name into a path.
        if (!TextUtils.isEmpty(app.getMeasurement().getCategory())) {
            avatar = FileUtils.getNonEmptyFilePath(this.context, 0, app.getMeasurement().getCategory());
        }

        String background = "";
        if (!TextUtils.isEmpty(app.getConfig().getTemplate())) {
            background = FileUtils.getNonEmptyFilePath(this.context, 0, app.getConfig().getTemplate());
        }

        int days = this.getIntent().getIntExtra("jieyandays", 0);
        String jieyanTime = this.getIntent().getStringExtra("jieyantime");
        int hours = 0;
        // Hours are read only when "jieyantime" is non-empty and at most five characters long; a
        // six-character value leaves hours at 0.
        if (!TextUtils.isEmpty(jieyanTime) && jieyanTime.length() <= 5) {
            hours = this.getIntent().getIntExtra("jieyanhours", 0);
        }

        // Built once and handed to the form, stats and summary cards, so all three show the same
        // figures.
        BuildTimer summary = RecordHelper.buildSummary(app.getQuitRecord().getStartTime(), 2, app.getMeasurement().getSampleSize(), app.getMeasurement().getQuality(), app.getMeasurement().getAverage());
        this.premiumCheckBox.setEnabled(true);
        this.toggleButton.setEnabled(true);
        // x ^ true is logical negation, so a checked box passes false here and in every setData
        // call below.
        this.imageFragment.setPhoto(this.getIntent().getStringExtra("shareimagefilepath"), this.premiumCheckBox.isChecked() ^ true);
        // A signature of at least ten characters replaces the default share text
        String shareText = this.getIntent().getStringExtra("sharetext");
        if (!TextUtils.isEmpty(app.getMeasurement().getZone())) {
            if (app.getMeasurement().getZone().length() >= 10) {
                shareText = app.getMeasurement().getZone();
            }
        }

        String startDate = app.getQuitRecord().getDeviceId();
        // Expects the quit record's string to have at least ten characters, or substring throws
        // StringIndexOutOfBoundsException. It keeps the first ten characters and turns each hyphen
        // into a dot.
        String startDay = startDate.substring(0, 10).replace("-", ".");
        this.textFragment.setData(avatar, nickname, shareText, startDay, background, days, hours, summary, app.getConfig().getPermissions(), this.premiumCheckBox.isChecked() ^ true);
        String headProgressImage = this.getIntent().getStringExtra("headprogressimagefilepath");
        String signImage = this.getIntent().getStringExtra("signimagefilepath");
        this.cardFragment.setData(headProgressImage, signImage, background, days, hours, jieyanTime, summary, this.premiumCheckBox.isChecked() ^ true);
        // Today's date gets the same hyphen-to-dot format as startDay before going to the title
        // card.
        String today = AppUtils.formatDateTime(false, null).replace("-", ".");
        this.calendarFragment.setData(nickname, days, today, this.premiumCheckBox.isChecked() ^ true);
        // The summary card receives the raw quit-record string rather than the shortened startDay.
        this.progressFragment.setData(this.getIntent().getStringExtra("headprogressimagefilepath"), background, app.getQuitRecord().getDeviceId(), summary, this.premiumCheckBox.isChecked() ^ true);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492961);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this.context, 2131100629));
        getWindow().setStatusBarColor(ContextCompat.getColor(this.context, 2131100629));


        this.toolbar.setTitle(2131887524);
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setText(2131886854);
        // The titlebar's action button becomes the share trigger for whichever page is showing.
        this.actionButton.setOnClickListener(this.shareClickListener);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.fragments = new ArrayList();
        this.imageFragment = new PhotoFragment();
        this.textFragment = new FormCardFragment();
        this.cardFragment = new StatsCardFragment();
        this.calendarFragment = new TitleCardFragment();
        this.progressFragment = new SummaryCardFragment();
        // Insertion order fixes the page indices: progressFragment goes to index 3 and
        // calendarFragment to index 4.
        this.fragments.add(this.imageFragment);
        this.fragments.add(this.textFragment);
        this.fragments.add(this.cardFragment);
        this.fragments.add(this.progressFragment);
        this.fragments.add(this.calendarFragment);
        this.pagerAdapter = new TrainingShareJieyanActivity.JieyanPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        CircleIndicator indicator = (CircleIndicator) this.findViewById(R.id.indicator);
        indicator.setViewPager(this.viewPager);
        this.premiumCheckBox = (CheckBox) this.findViewById(R.id.checkboxTouming);
        // Set before the listener is attached, so this initial state produces no callback.
        this.premiumCheckBox.setChecked(true);
        this.premiumCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The isPressed check limits the handler to user taps, so programmatic setChecked
                // calls are ignored.
                if (button.isPressed()) {
                    if (!app.getMeasurement().getValid()) {
                        Intent intent = new Intent();
                        intent.setClass(context, MemberActivity.class);
                        context.startActivity(intent);
                        // Puts the box back to its previous state for non-members, so the cards
                        // keep their current hidden flags.
                        button.setChecked(isChecked ^ true);
                    } else {
                        if (imageFragment != null) {
                            imageFragment.setHidden(isChecked ^ true);
                        }

                        if (textFragment != null) {
                            textFragment.setHidden(isChecked ^ true);
                        }

                        if (cardFragment != null) {
                            cardFragment.setHidden(isChecked ^ true);
                        }

                        if (calendarFragment != null) {
                            calendarFragment.setHidden(isChecked ^ true);
                        }

                        if (progressFragment != null) {
                            progressFragment.setHidden(isChecked ^ true);
                        }
                    }
                }

            }
        });
        this.toggleButton = (Button) this.findViewById(R.id.textEditSwitchButton);
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (textFragment != null) {
                    // Flips input on the form card and swaps the button label between two string
                    // resources.
                    if (textFragment.isInputEnabled()) {
                        textFragment.setInputEnabled(false);
                        toggleButton.setText(2131887512);
                    } else {
                        textFragment.setInputEnabled(true);
                        toggleButton.setText(2131886854);
                    }
                }

            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // While the strict mode flag is false, the tip layout is visible. The first scroll
            // sets the flag and hides the tip, so the tip appears only until the user first pages.
            public void onPageScrollStateChanged(int state) {
                if (!app.getConfig().getStrictMode()) {
                    app.getConfig().setStrictMode(true);
                    findViewById(R.id.rltip).setVisibility(View.GONE);
                }

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Leaving page 1 hides the toggle and ends any active editing, resetting the label
                // just as a tap that switches editing off does.
                if (position != 1) {
                    toggleButton.setVisibility(View.INVISIBLE);
                    if (textFragment.isInputEnabled()) {
                        textFragment.setInputEnabled(false);
                        toggleButton.setText(2131887512);
                    }
                } else {
                    toggleButton.setVisibility(View.VISIBLE);
                }

            }
        });
        // The tip is shown at start only while the flag is still false; the first page scroll
        // clears it.
        if (!this.app.getConfig().getStrictMode()) {
            this.findViewById(R.id.rltip).setVisibility(View.VISIBLE);
        }

        this.refreshFragments();
    }

    public void onResume() {
        super.onResume();
        // A sequence that changed while the activity was paused means the cards were filled for
        // different data, so the screen closes instead of refreshing.
        if (this.savedUserId != this.app.getMeasurement().getSequence()) {
            this.finish();
        }

    }

    // Serves the fragments list by position; getItem(int) returns the fragment for a page.
    class JieyanPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public JieyanPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the pre-built instance from the list instead of creating one, so the fields
         * above reference the same fragments the pager shows.
         */
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }


        /**
         * Titles are just the page index as text, for example "2" for the stats card.
         */
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position);
        }
    }
}

/*
 * Lists every training tier with its medal and description, then fills in how many users sit in
 * each tier once a headcount request returns. onCreate binds all rows synchronously through
 * initLevels, then starts LoadLevelsTask, whose request runs off the main thread and whose results
 * are applied on it. Rows are addressed by tier codes: 0 for default, 100 for trial, 300 to 309
 * for levels 1 to 10, 310 for expert and 200 for master. Only the trial row and the rows from
 * level 1 to expert ever receive a second line; the default and master rows keep it hidden.
 */
package com.sollelia.activitys.training.leveldesc;

import android.os.AsyncTask;
import android.os.Bundle;

import util.TierUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.training.leveldesc.view.LevelDescView;
import com.sollelia.model.RangePair;

import app.api.LevelHeadcountRequest;

import java.text.DecimalFormat;
import java.util.List;

public class LevelDescActivity extends baseActivityWithTitlebar {

    private void initLevels() {
        String fmt;

        // Both values come from the current training info and are handed unchanged to every row's
        // medal view.
        int firstEdu = app.getTrainingInfo().getStepCount();
        int major = app.getTrainingInfo().getCalories();

        ((LevelDescView)findViewById(R.id.level_default)).bindView(0, getString(R.string.tier_default_desc), firstEdu, major);

        ((LevelDescView)findViewById(R.id.level_trial)).bindView(100, getString(R.string.tier_trial_desc), firstEdu, major);

        ((LevelDescView)findViewById(R.id.level1)).bindView(300, getString(R.string.tier_level1_desc), firstEdu, major);
        // Levels 2 to 10 share one description string, formatted with each tier's required count.
        bindLevel(R.id.level2, 301, firstEdu, major);
        bindLevel(R.id.level3, 302, firstEdu, major);
        bindLevel(R.id.level4, 303, firstEdu, major);
        bindLevel(R.id.level5, 304, firstEdu, major);
        bindLevel(R.id.level6, 305, firstEdu, major);
        bindLevel(R.id.level7, 306, firstEdu, major);
        bindLevel(R.id.level8, 307, firstEdu, major);
        bindLevel(R.id.level9, 308, firstEdu, major);
        bindLevel(R.id.level10, 309, firstEdu, major);

        fmt = String.format(getString( R.string.tier_expert_desc ), TierUtils.getRequiredCount(310));
        ((LevelDescView)findViewById(R.id.level_expert)).bindView(310, fmt, firstEdu, major);

        ((LevelDescView)findViewById(R.id.level_master)).bindView(200, getString(R.string.tier_master_desc), firstEdu, major);
    }

    private void bindLevel(int iLevelView, int curTier, int firstEdu, int major) {
        String fmt;
        fmt = String.format(getString(R.string.tier_N_desc), TierUtils.getRequiredCount(curTier));
        ((LevelDescView)findViewById(iLevelView)).bindView(curTier, fmt, firstEdu, major);
    }

    /**
     * Writes levelCount as a percentage of levelValidCount, for example 80 of 200 gives 40.00; a
     * total of zero or less leaves the row's second line hidden. Multiplying by 100.0 first keeps
     * the division in floating point, where int division would give 0 for 80/200.
     */
    private void setRatioDesc(int iLevelView, int levelCount, int levelValidCount, DecimalFormat fmt) {
        if (levelValidCount <= 0)
            return;
        String sFmt = getString(R.string.ratio_total) + fmt.format(100.0 * levelCount / levelValidCount) + getString(R.string.ratio_total_suffix);
        ((LevelDescView) findViewById(iLevelView)).setDesc2(sFmt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_desc);

        toolbar.setTitle(R.string.title_menu_level_desc);

        initLevels();

        updateProgressBarMargin();

        new LoadLevelsTask().execute();
    }

    class LoadLevelsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute only when that returned true.
         */
        List<RangePair> levels;

        @Override
        protected Boolean doInBackground(Void... unused) {
            LevelHeadcountRequest rqst = new LevelHeadcountRequest();
            int resCode = rqst.fetchLevelHeadcount();
            // Only a zero result code with at least one entry counts as success; any other outcome
            // leaves levels null and reports false.
            if (resCode == 0 && rqst.getResCount() > 0) {
                levels = rqst.getLevels();
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bOkay) {
            super.onPostExecute(bOkay);

            // The progress bar is hidden whether or not the request succeeded.
            hideProgressBar();
            if (bOkay) {
                int level100Count = 0, level10Count = 0, levelExpertCount = 0;
                int level1Count = 0, level2Count = 0, level3Count = 0, level4Count = 0,
                    level5Count = 0, level6Count = 0, level7Count = 0, level8Count = 0, level9Count = 0;
                // Each pair carries a tier code in low and that tier's user count in high; codes
                // outside the cases, such as 200, are ignored, and a repeated code keeps the last
                // count seen.
                for( RangePair range : levels ) {
                    switch( range.getLow() ) {
                        case 100:
                            level100Count = range.getHigh();
                            break;

                        case 300:
                            level1Count = range.getHigh();
                            break;
                        case 301:
                            level2Count = range.getHigh();
                            break;
                        case 302:
                            level3Count = range.getHigh();
                            break;
                        case 303:
                            level4Count = range.getHigh();
                            break;
                        case 304:
                            level5Count = range.getHigh();
                            break;
                        case 305:
                            level6Count = range.getHigh();
                            break;
                        case 306:
                            level7Count = range.getHigh();
                            break;
                        case 307:
                            level8Count = range.getHigh();
                            break;
                        case 308:
                            level9Count = range.getHigh();
                            break;
                        case 309:
                            level10Count = range.getHigh();
                            break;

                        case 310:
                            levelExpertCount = range.getHigh();
                            break;
                    }
                }


                // The total covers levels 1 to 10 plus expert; trial users are counted separately
                // and left out.
                int totalCount = level1Count + level2Count + level3Count + level4Count + level5Count +
                        level6Count + level7Count + level8Count + level9Count + level10Count + levelExpertCount;

                if (level100Count > 0) {
                    String sLevelCount = getString(R.string.level_trial_count) + level100Count;
                    ((LevelDescView)findViewById(R.id.level_trial)).setDesc2(sLevelCount);
                }

                if (totalCount > 0) {
                    String sLevelCount = getString(R.string.level_total_count) + totalCount;
                    ((LevelDescView)findViewById(R.id.level1)).setDesc2(sLevelCount);

                    DecimalFormat df = new DecimalFormat("0.00");
                    // Each row from level 2 up shows the share of users at that tier or higher:
                    // start from everyone above level 1 and subtract each lower tier in turn. With
                    // a total of 200, 120 at level 1 and 50 at level 2, level 2 shows 40.00 and
                    // level 3 shows 15.00.
                    int nCnt = totalCount - level1Count;
                    setRatioDesc(R.id.level2, nCnt, totalCount, df);

                    nCnt -= level2Count;
                    setRatioDesc(R.id.level3, nCnt, totalCount, df );

                    nCnt -= level3Count;
                    setRatioDesc(R.id.level4, nCnt, totalCount, df );

                    nCnt -= level4Count;
                    setRatioDesc(R.id.level5, nCnt, totalCount, df );

                    nCnt -= level5Count;
                    setRatioDesc(R.id.level6, nCnt, totalCount, df );

                    nCnt -= level6Count;
                    setRatioDesc(R.id.level7, nCnt, totalCount, df );

                    nCnt -= level7Count;
                    setRatioDesc(R.id.level8, nCnt, totalCount, df );

                    nCnt -= level8Count;
                    setRatioDesc(R.id.level9, nCnt, totalCount, df );

                    nCnt -= level9Count;
                    setRatioDesc(R.id.level10, nCnt, totalCount, df );

                    nCnt -= level10Count;
                    setRatioDesc(R.id.level_expert, nCnt, totalCount, df );
                }
            }

        }
    }
}

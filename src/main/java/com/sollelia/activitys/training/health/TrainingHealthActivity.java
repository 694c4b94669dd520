/*
 * Builds a health score screen with eleven labelled progress bars, seven of them paired with text
 * progress views, and a circular score gauge sized from the screen width. onCreate wires the
 * views, a share menu item and a settings checkbox, then starts ScoreLoadTask. After a half-second
 * background pause, that task reads the user's records and profile, computes one reward value per
 * level, and animates every bar, text view and the gauge with staggered timings. The views are
 * stored in fields so the task's UI-thread callback can reach them after onCreate has returned.
 */
package com.sollelia.activitys.training.health;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.ImageUtils;
import util.RewardCalculator;

import com.sollelia.R;
import com.sollelia.activitys.ShareActivity;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.training.health.view.ProgressView;
import com.sollelia.activitys.training.health.view.TextProgressView;
import com.sollelia.view.CircleProgressView;

public class TrainingHealthActivity extends baseActivityWithTitlebar {

    /**
     * Bar fields are indexed 0 to 10 to match the level number passed to RewardCalculator for both
     * labels and reward values.
     */
    ProgressView progressBar0;
    ProgressView progressBar1;
    ProgressView progressBar2;
    ProgressView progressBar3;
    ProgressView progressBar4;
    ProgressView progressBar5;
    ProgressView progressBar6;
    ProgressView progressBar7;
    ProgressView progressBar8;
    ProgressView progressBar9;
    ProgressView progressBar10;

    /**
     * Text views exist only for levels 0, 2, 3, 4, 6, 9 and 10; levels 1, 5, 7 and 8 are shown by
     * their bar alone.
     */
    TextProgressView textProgress0;
    TextProgressView textProgress2;
    TextProgressView textProgress3;
    TextProgressView textProgress4;
    TextProgressView textProgress6;

    TextProgressView textProgress9;
    TextProgressView textProgress10;

    CircleProgressView scoreCircle;
    ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_training_health);
        toolbar.setTitle(R.string.title_activity_training_health2);
        toolbar.inflateMenu(R.menu.menu_share);


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                // Only the share item is handled: the scroll view is captured to an image file at
                // click time, and its path is passed with a share title to ShareActivity.
                if(itemId==R.id.action_share) {
                    Intent intent=new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("content",context.getString(R.string.health_share_title));

                    String filePath=ImageUtils.captureScrollView(context,scrollView);
                    intent.putExtra("photofilepath",filePath);
                    context.startActivity(intent);
                }


                return false;
            }
        });
        CheckBox checkBoxDrug = (CheckBox) findViewById(R.id.checkbox_drug);
        // The checkbox starts from the stored showProgress setting and every toggle is written
        // straight back; nothing else on this screen reads that setting.
        boolean isDrugChecked=app.getSettings().getShowProgress();
        checkBoxDrug.setChecked(isDrugChecked);
        checkBoxDrug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getSettings().setShowProgress(isChecked);
            }
        });



        scrollView = (ScrollView)findViewById(com.yalantis.ucrop.R.id.scrollView);
        scoreCircle = (CircleProgressView) findViewById(R.id.score_circle_progress_view);

        progressBar0 = (ProgressView) findViewById(R.id.progressBar0);
        progressBar1 = (ProgressView) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressView) findViewById(R.id.progressBar2);
        progressBar3 = (ProgressView) findViewById(R.id.progressBar3);
        progressBar4 = (ProgressView) findViewById(R.id.progressBar4);
        progressBar5 = (ProgressView) findViewById(R.id.progressBar5);
        progressBar6 = (ProgressView) findViewById(R.id.progressBar6);
        progressBar7 = (ProgressView) findViewById(R.id.progressBar7);
        progressBar8 = (ProgressView) findViewById(R.id.progressBar8);
        progressBar9 = (ProgressView) findViewById(R.id.progressBar9);
        progressBar10 = (ProgressView) findViewById(R.id.progressBar10);

        // Every bar starts at 0 of 100 with its level name as label; only levels 9 and 10 pass
        // true as the last flag.
        progressBar0.setData(RewardCalculator.getLevelName(context,0),0, 100,false);
        progressBar1.setData(RewardCalculator.getLevelName(context,1),0, 100,false);
        progressBar2.setData(RewardCalculator.getLevelName(context,2),0, 100,false);
        progressBar3.setData(RewardCalculator.getLevelName(context,3),0, 100,false);
        progressBar4.setData(RewardCalculator.getLevelName(context,4),0, 100,false);
        progressBar5.setData(RewardCalculator.getLevelName(context,5),0, 100,false);
        progressBar6.setData(RewardCalculator.getLevelName(context,6),0, 100,false);
        progressBar7.setData(RewardCalculator.getLevelName(context,7),0, 100,false);
        progressBar8.setData(RewardCalculator.getLevelName(context,8),0, 100,false);
        progressBar9.setData(RewardCalculator.getLevelName(context,9),0, 100,true);
        progressBar10.setData(RewardCalculator.getLevelName(context,10),0, 100,true);

        textProgress0=(TextProgressView) findViewById(R.id.textprogress_0);
        textProgress2=(TextProgressView) findViewById(R.id.textprogress_2);
        textProgress3=(TextProgressView) findViewById(R.id.textprogress_3);
        textProgress4=(TextProgressView) findViewById(R.id.textprogress_4);
        textProgress6=(TextProgressView) findViewById(R.id.textprogress_6);

        textProgress9=(TextProgressView) findViewById(R.id.textprogress_9);
        textProgress10=(TextProgressView) findViewById(R.id.textprogress_10);

        // Text views are titled with the level description rather than the level name used on the
        // bars.
        textProgress0.setTitle(RewardCalculator.getLevelDescription(context,0));
        textProgress2.setTitle(RewardCalculator.getLevelDescription(context,2));
        textProgress3.setTitle(RewardCalculator.getLevelDescription(context,3));
        textProgress4.setTitle(RewardCalculator.getLevelDescription(context,4));
        textProgress6.setTitle(RewardCalculator.getLevelDescription(context,6));

        textProgress9.setTitle(RewardCalculator.getLevelDescription(context,9));
        textProgress10.setTitle(RewardCalculator.getLevelDescription(context,10));

        textProgress9.setShowMoreDecimal(true);
        textProgress10.setShowMoreDecimal(true);

        // Started only after every view field is assigned, because onPostExecute dereferences them
        // on the UI thread.
        new ScoreLoadTask().execute();

        // 画面幅チェック テキストサイズ変更します
        Paint paint = new TextPaint();
        Rect rect = new Rect();
        // The width check measures the score title, the digits "100" and the unit at the larger
        // circle text size, giving the width the score label needs.
        String text=getString(R.string.health_score_title) + "100" +getString(R.string.score_unit);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.circle_text_size1));

        paint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();


        LinearLayout linearLayout=(LinearLayout) findViewById(R.id.layoutScore);
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
        // The score label is centred in the left two thirds of the screen minus 40 dp; e.g. screen
        // 1080 px, text 300 px and 40 dp = 120 px give (720 - 300 - 120) / 2 = 150 px.
        lp.leftMargin=( (screenWidth*2/3)-textWidth- AppUtils.dpToPx(context,40))/2;

        int minMargin=AppUtils.dpToPx(context,4);
        boolean isChangeTextSize=false;

        // When the label would leave less than a 4 dp margin, including negative results on narrow
        // screens, the margin is clamped and the gauge switches to the smaller text size below.
        if(lp.leftMargin<minMargin)
        {
            lp.leftMargin=minMargin;
            isChangeTextSize=true;
        }
        linearLayout.setLayoutParams(lp);


        // The gauge is a square one third of the screen wide; on a 1080 px screen that is 360 px,
        // with inner radius 98 px and outer radius 180 px, exactly half the side.
        int d=screenWidth/3;
        RelativeLayout.LayoutParams lp2= (RelativeLayout.LayoutParams)scoreCircle.getLayoutParams();
        lp2.width=d;
        lp2.height=d;
        scoreCircle.setLayoutParams(lp2);
        scoreCircle.setInRadius(screenWidth/11);
        scoreCircle.setOutRadius(screenWidth/6);

        if(isChangeTextSize)
        {
            scoreCircle.setTextSize( getResources().getDimensionPixelSize(R.dimen.circle_text_size2));
        } else
        {
            scoreCircle.setTextSize( getResources().getDimensionPixelSize(R.dimen.circle_text_size1));
        }


        scoreCircle.setProgressColor( ContextCompat.getColor(context,R.color.health_point_color));
        scoreCircle.setTextColor( ContextCompat.getColor(context,R.color.health_point_color));
        scoreCircle.setInRdColor( ContextCompat.getColor(context,R.color.background_drak_color));

        // 1100 is eleven times the 100 given as the last argument to each computeReward call,
        // matching the summed progress animated in onPostExecute; the gauge sits at 0 until the
        // task finishes.
        scoreCircle.setMax(1100);
        scoreCircle.setProgress(0);


    }

    /**
     * The background step only waits, so the reward computation and all view updates happen in
     * onPostExecute on the UI thread.
     */
    private class ScoreLoadTask extends AsyncTask<Void,Void,Boolean>
    {
        protected Boolean doInBackground(Void... params) {
            try {
                // Half-second pause before results are shown; an interruption is only logged, and
                // the task still returns true.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Inputs are read from the app's record and profile objects at completion time, not at
            // onCreate; the success flag is not inspected, and the average is truncated to int by
            // the cast before use as price.
            long cigaretteNumberTotal=app.getCigaretteRecords().getEndTime();
            int setYears=AppUtils.getYearsOrDefault(app.getUserProfile().getMax(),app.getUserProfile().getUnitSymbol());
            int price=(int) app.getUserProfile().getAverage();
            int points=app.getUserProfile().getSampleSize();

            // The calls differ only in the level index, 0 to 10; all other arguments, including
            // the 100 maximum, are shared.
            float progress0=RewardCalculator.computeReward(0,cigaretteNumberTotal,setYears,price,points,100);
            float progress1=RewardCalculator.computeReward(1,cigaretteNumberTotal,setYears,price,points,100);
            float progress2=RewardCalculator.computeReward(2,cigaretteNumberTotal,setYears,price,points,100);
            float progress3=RewardCalculator.computeReward(3,cigaretteNumberTotal,setYears,price,points,100);
            float progress4=RewardCalculator.computeReward(4,cigaretteNumberTotal,setYears,price,points,100);
            float progress5=RewardCalculator.computeReward(5,cigaretteNumberTotal,setYears,price,points,100);
            float progress6=RewardCalculator.computeReward(6,cigaretteNumberTotal,setYears,price,points,100);

            float progress7=RewardCalculator.computeReward(7,cigaretteNumberTotal,setYears,price,points,100);
            float progress8=RewardCalculator.computeReward(8,cigaretteNumberTotal,setYears,price,points,100);
            float progress9=RewardCalculator.computeReward(9,cigaretteNumberTotal,setYears,price,points,100);
            float progress10=RewardCalculator.computeReward(10,cigaretteNumberTotal,setYears,price,points,100);


            // Base timing value d grows with level 0's progress at 30 per unit plus 500, so 50
            // gives 2000 and 100 gives 3500; it is passed to every animation, and only the gauge
            // uses it unadjusted.
            long d=(long)(progress0*30f+500f);

            // Highest level whose progress is complete
            int v1=0;
            // Level 0 is never tested, so v1 stays 0 unless some level from 1 to 10 reaches 100;
            // the first match from the top wins.
            if(progress10>=100) v1=10;
            else if(progress9>=100) v1=9;
            else if(progress8>=100) v1=8;
            else if(progress7>=100) v1=7;
            else if(progress6>=100) v1=6;
            else if(progress5>=100) v1=5;
            else if(progress4>=100) v1=4;
            else if(progress3>=100) v1=3;
            else if(progress2>=100) v1=2;
            else if(progress1>=100) v1=1;
            else v1=0;


            // Each bar and its paired text view get the same adjusted value, so paired views
            // animate in step.
            progressBar0.animateProgress(progress0, adjustedDelay(0,v1,d));
            progressBar1.animateProgress(progress1,adjustedDelay(1,v1,d));
            progressBar2.animateProgress(progress2,adjustedDelay(2,v1,d));
            progressBar3.animateProgress(progress3,adjustedDelay(3,v1,d));
            progressBar4.animateProgress(progress4,adjustedDelay(4,v1,d));

            progressBar5.animateProgress(progress5,adjustedDelay(5,v1,d));
            progressBar6.animateProgress(progress6,adjustedDelay(6,v1,d));
            progressBar7.animateProgress(progress7,adjustedDelay(7,v1,d));
            progressBar8.animateProgress(progress8,adjustedDelay(8,v1,d));

            progressBar9.animateProgress(progress9,adjustedDelay(9,v1,d));
            progressBar10.animateProgress(progress10,adjustedDelay(10,v1,d));

            textProgress0.animateValue(progress0,adjustedDelay(0,v1,d));
            textProgress2.animateValue(progress2,adjustedDelay(2,v1,d));
            textProgress3.animateValue(progress3,adjustedDelay(3,v1,d));
            textProgress4.animateValue(progress4,adjustedDelay(4,v1,d));
            textProgress6.animateValue(progress6,adjustedDelay(6,v1,d));

            textProgress9.animateValue(progress9,adjustedDelay(9,v1,d));
            textProgress10.animateValue(progress10,adjustedDelay(10,v1,d));

            // The gauge shows the sum of all eleven progress values.
            scoreCircle.animateProgress(progress0+progress1+progress2+progress3+progress4+progress5+progress6+progress7+progress8+progress9+progress10,d);

        }
        // Levels below the highest completed one get a shorter delay, with 2000 ms as the lower bound
        private long adjustedDelay(int progressPos,int v1,long basic)
        {
            // Levels at or above v1 keep basic; each level below it loses 250 per step, floored at
            // 2000. With basic 3500 and v1 4, level 0 gets 2500 and level 3 gets 3250. With basic
            // 500 and v1 2, level 0 computes 0 and is raised to 2000, which is longer than basic.
            if(v1<=progressPos) return basic;
            else
            {
                long d=basic-(v1-progressPos)*250;
                if(d<2000) return 2000;
                else return d;
            }
        }
    }


}

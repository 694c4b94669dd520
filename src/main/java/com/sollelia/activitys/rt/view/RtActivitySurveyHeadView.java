/*
 * Builds a survey header: for each entry a numbered question followed by one result view per
 * chapter, each bar scaled against the entry's largest retry count, then an end label. Each
 * setData call appends its views to what is already there.
 */
package com.sollelia.activitys.rt.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.survey.QuestionView;
import com.sollelia.activitys.survey.ResultView;
import com.sollelia.model.TransferRecord;
import com.sollelia.model.CatalogEntry;

import java.util.List;

public class RtActivitySurveyHeadView extends LinearLayout {

    private Context context;
    private int style;
    /**
     * 10dp in pixels, computed once in the constructor.
     */
    private final int padding;

    public RtActivitySurveyHeadView(Context context, int style) {
        super(context);

        this.context = context;
        this.style = style;
        setOrientation(LinearLayout.VERTICAL);

        padding = AppUtils.dpToPx(this.context, 10);
    }

    public void setData(List<CatalogEntry> entries) {
        if ((entries != null) && (entries.size() > 0)) {
            LinearLayout sectionsView = new LinearLayout(context);
            sectionsView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            sectionsView.setOrientation(LinearLayout.VERTICAL);
            sectionsView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorTextWhite));
            sectionsView.setPadding(0, 0, 0, padding);

            for (int i = 0; i < entries.size(); i++) {
                CatalogEntry entry = entries.get(i);
                // Prefixes the publisher text with the 1-based position, e.g. "2.  "; this changes
                // the passed entry itself.
                entry.setPublisher(String.valueOf(i+1) + ".  " + entry.getPublisher());
                QuestionView questionView = new QuestionView(context, style);
                questionView.setData(entry);
                sectionsView.addView(questionView);

                // The margin is set after addView because the view only gets its layout params
                // when added; the first question keeps no top margin.
                if (i > 0) { //set margin
                    LayoutParams params = (LayoutParams) questionView.getLayoutParams();
                    params.topMargin = AppUtils.dpToPx(context, 20);
                    questionView.setLayoutParams(params);
                }

                //find max retries
                int nMaxRetries = 0;
                // The maximum starts at 0, so it is never negative; every result in the entry is
                // bound against the same maximum along with its index j.
                for (int j = 0; j < entry.getChapters().size(); j++) {
                    int nRetry = ((TransferRecord) entry.getChapters().get(j)).getRetries();
                    if (nRetry > nMaxRetries) {
                        nMaxRetries = nRetry;
                    }
                }

                //create results views
                for (int j = 0; j < entry.getChapters().size(); j++) {
                    ResultView resultView = new ResultView(context, style);
                    resultView.bind((TransferRecord) entry.getChapters().get(j), nMaxRetries, j);
                    sectionsView.addView(resultView);
                }
            }

            this.addView(sectionsView);
        }

        // The end label is added even when entries is null or empty; setTextSize with a bare
        // number uses sp units.
        TextView endLabel = new TextView(context);
        LayoutParams lp1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.leftMargin = padding;
        lp1.topMargin = 2 * lp1.leftMargin;
        endLabel.setLayoutParams(lp1);
        endLabel .setTextColor(ContextCompat.getColor(this.context, R.color.ColorTextGray3));
        endLabel.setTextSize(13);
        endLabel.setText(R.string.rt_activity_end);

        this.addView(endLabel);
    }
}

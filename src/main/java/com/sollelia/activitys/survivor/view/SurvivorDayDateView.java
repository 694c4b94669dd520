/*
 * A calendar day cell showing the day number and a detail label chosen by type. update stores the
 * survivor id, which getSurvivorId returns. When the id is positive, both texts are colored from
 * the app-wide SyncSettings; otherwise both are gray.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.model.SyncSettings;

import java.text.DecimalFormat;

public class SurvivorDayDateView extends RelativeLayout {

    Context context;
    TextView dayView;
    TextView detailView;
    int survivorId;

    public int getSurvivorId() {
        return survivorId;
    }

    public SurvivorDayDateView(Context context) {
        super(context);
        init(context);
    }

    public SurvivorDayDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate( R.layout.view_survivor_date, this, true );

        dayView = (TextView)findViewById(R.id.textViewNote);
        detailView = (TextView)findViewById(R.id.textViewDetail);
    }

    /**
     * Codes 1, 2 and 3 map to three fixed colors; any other code uses the given normal color
     * resource.
     */
    private void setTextColorByType(TextView textView, int type, int normal) {
        switch (type) {
            case 1: textView.setTextColor(ContextCompat.getColor(context, R.color.com_light_red));
                break;
            case 2: textView.setTextColor(ContextCompat.getColor(context, R.color.com_asparagus));
                break;
            case 3: textView.setTextColor(ContextCompat.getColor(context, R.color.com_cerulean_blue));
                break;
            default: textView.setTextColor(ContextCompat.getColor(context, normal));
        }
    }

    public void update(int day, int survivorId, float weight, int type, int order) {
        this.survivorId = survivorId;

        dayView.setText(String.valueOf(day));
        detailView.setVisibility(VISIBLE);

        // Type 1 shows the touch label and 3 the sick label at size 11. Type 2 shows the weight at
        // size 12, and any other type hides the detail.
        switch (type) {
            case 1: detailView.setText(R.string.app_on_touch);
                detailView.setTextSize(11);
                break;
            case 2:
                // Weights of 10 or more are truncated, so 12.7 shows 12. From 9.9 up to 10 the
                // value is pinned to "9.9", because the one-decimal pattern would round 9.97 up to
                // "10.0". Below that one decimal is used, so 5.26 shows 5.3.
                if(weight >= 10) {
                    detailView.setText((int)weight +
                            context.getString(R.string.app_jin));
                } else if(weight >= 9.9) {
                    detailView.setText("9.9" +
                            context.getString(R.string.app_jin));
                } else {
                    DecimalFormat df = new DecimalFormat("0.0");
                    detailView.setText(df.format((double) weight) +
                            context.getString(R.string.app_jin));
                }

                detailView.setTextSize(12);
                break;
            case 3: detailView.setText(R.string.app_sick_title);
                detailView.setTextSize(11);
                break;
            default: detailView.setVisibility(GONE);
        }

        if(survivorId > 0 ) {
            // The application context must be the Declare application class, or this cast throws
            // ClassCastException.
            SyncSettings syncSettings = ((Declare) context.getApplicationContext()).getSyncSettings();
            // A setting value is passed as the color code, so a value of 2 gives asparagus. Sick
            // days use the attributes and chunk size settings and other days use port and max
            // retries, with order 0 or 1 picking which one. Any other order uses the default color
            // directly.
            if(type == 3) {
                switch (order) {
                    case 0:
                        setTextColorByType( dayView, syncSettings.getAttributes(), R.color.com_survivor_sick);
                        setTextColorByType( detailView, syncSettings.getAttributes(), R.color.com_survivor_sick);
                        break;
                    case 1:
                        setTextColorByType( dayView, syncSettings.getChunkSize(), R.color.com_survivor_sick);
                        setTextColorByType( detailView, syncSettings.getChunkSize(), R.color.com_survivor_sick);
                        break;

                    default:
                        dayView.setTextColor(ContextCompat.getColor(context, R.color.com_survivor_sick));
                        detailView.setTextColor(ContextCompat.getColor(context, R.color.com_survivor_sick));
                }
            } else {
                switch (order) {
                    case 0:
                        setTextColorByType( dayView, syncSettings.getPort(), R.color.com_dark_forest_green);
                        setTextColorByType( detailView, syncSettings.getPort(), R.color.com_dark_forest_green);
                        break;
                    case 1:
                        setTextColorByType( dayView, syncSettings.getMaxRetries(), R.color.com_dark_forest_green);
                        setTextColorByType( detailView, syncSettings.getMaxRetries(), R.color.com_dark_forest_green);
                        break;

                    default:
                        dayView.setTextColor(ContextCompat.getColor(context, R.color.com_dark_forest_green));
                        detailView.setTextColor(ContextCompat.getColor(context, R.color.com_dark_forest_green));
                }
            }
        } else {
            // A survivor id of zero or less grays out both texts, whatever the type.
            dayView.setTextColor(ContextCompat.getColor(context, R.color.com_gray));
            detailView.setTextColor(ContextCompat.getColor(context, R.color.com_gray));
        }
    }

}

/*
 * Inflates a text-only news row and fills its title and its detail line: the source, a positive
 * count followed by a label, and a shortened time.
 */
package com.sollelia.activitys.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

public class NewsNoImageCellView extends LinearLayout {
    Context context;
    TextView titleView;
    TextView detailView;


    public NewsNoImageCellView(Context context) {
        super(context);
        this.context=context;

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_news_noimage, this);
        titleView=(TextView) findViewById(R.id.title);
        detailView=(TextView) findViewById(R.id.detail);

    }
    public void bindData(String title,String newsresource,int hp,String time)
    {
        titleView.setText(title);

        String subText=newsresource;
        // The count is appended only when positive, so zero or negative values leave just the
        // source.
        if(hp>0)
            subText+= "    "+hp+" "+context.getString(R.string.str_people);
        if(!TextUtils.isEmpty(time))
        {
            // Times of ten or more characters keep only index 5 to 9; shorter ones are appended
            // whole.
            if(time.length()>=10)
            {
                subText+="    "+time.substring(5,10);
            }else{
                subText+="    "+time;
            }
        }
        detailView.setText(subText);
    }
}

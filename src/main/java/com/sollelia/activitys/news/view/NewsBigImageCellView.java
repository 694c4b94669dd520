/*
 * Inflates a news row with a title, a detail line and one wide image. bindData fills them. The
 * detail line joins the source, a count and a shortened time. The image height comes from the cell
 * width and the picture's aspect ratio, with a 7:16 fallback.
 */
package com.sollelia.activitys.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

public class NewsBigImageCellView extends LinearLayout {
    Context context;
    TextView titleView;
    TextView detailView;
    SKImageView imageView;
    int cellWidth;

    public NewsBigImageCellView(Context context,int cellWidth) {
        super(context);
        this.context=context;
        this.cellWidth=cellWidth;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_news_bigimage, this);
        titleView=(TextView) findViewById(R.id.title);
        detailView=(TextView) findViewById(R.id.detail);
        imageView = (SKImageView)findViewById(R.id.image);

    }
    public void bindData(String title,String newsresource,int hp,String time,String imgurl,int picWidth,int picHeight)
    {
        titleView.setText(title);

       String subText=newsresource;
        if(hp>0)
            subText+= "    "+hp+" "+context.getString(R.string.str_people);
        if(!TextUtils.isEmpty(time))
        {
            // Strings of ten or more characters keep only the characters at index 5 to 9; shorter
            // ones are shown whole.
            if(time.length()>=10)
            {
                subText+="    "+time.substring(5,10);
            }else{
                subText+="    "+time;
            }
        }
        detailView.setText(subText);
        int padding = (int)context.getResources().getDimension(R.dimen.cell_padding);
        int width=cellWidth-2*padding;
        // The width is the cell minus padding on both sides; the default height is 7/16 of it, so
        // a width of 320 gives 140 after integer division.
        int height=width*7/16;
        // Both sizes must be positive, which also keeps picWidth out of a division by zero; an 800
        // by 600 picture at width 320 gives 240.
        if(picWidth>0&&picHeight>0)
            height=width*picHeight/picWidth;
        imageView.loadImage(imgurl,0);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }
}

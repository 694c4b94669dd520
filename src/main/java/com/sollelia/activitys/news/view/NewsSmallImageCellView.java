/*
 * Inflates a news row with a title, a detail line and one small image. The image width is fixed in
 * the constructor as a third of the cell after padding and gaps. bindData then sets the texts and
 * derives the image height from that width.
 */
package com.sollelia.activitys.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

public class NewsSmallImageCellView extends LinearLayout {
    Context context;
    TextView titleView;
    TextView detailView;
    SKImageView imageView;
    int cellWidth;
    int imageWidth;

    public NewsSmallImageCellView(Context context,int cellWidth) {
        super(context);
        this.context=context;
        this.cellWidth=cellWidth;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_news_smallimage, this);
        titleView=(TextView) findViewById(R.id.title);
        detailView=(TextView) findViewById(R.id.detail);
        imageView = (SKImageView)findViewById(R.id.image);
        // Two paddings and two gaps are taken off before dividing by three, e.g. (1080 - 2*30 -
        // 2*15)/3 = 330.
        imageWidth=(cellWidth-2*(int)this.context.getResources().getDimension(R.dimen.cell_padding)-2*(int)this.context.getResources().getDimension(R.dimen.cell_image_gap))/3;
    }
    public void bindData(String title,String newsresource,int hp,String time,String imgurl,int picWidth,int picHeight)
    {
        titleView.setText(title);

        String subText=newsresource;
        if(hp>0)
            subText+= "    "+hp+" "+context.getString(R.string.str_people);
        if(!TextUtils.isEmpty(time))
        {
            if(time.length()>=10)
            {
                subText+="    "+time.substring(5,10);
            }else{
                subText+="    "+time;
            }
        }
        detailView.setText(subText);

        // The default height is 30/43 of imageWidth, so 330 gives 230 after integer division.
        int height=imageWidth*30/43;
        // A positive picture size overrides it and keeps the ratio: 400 by 300 at width 330 gives
        // 247.
        if(picWidth>0&&picHeight>0)
            height=imageWidth*picHeight/picWidth;
        imageView.loadImage(imgurl,0);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height=height;
        imageView.setLayoutParams(params);
    }

}

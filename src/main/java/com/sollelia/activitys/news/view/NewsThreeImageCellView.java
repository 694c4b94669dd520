/*
 * Inflates a news row with a title, a detail line and three images side by side, filled from a
 * ContactCard. setData builds both texts from card fields. It then passes each image view a source
 * and a picture size, taken from further card fields, to bindImage, which shows or hides the view
 * and sets its height. All three images share one width, computed in the constructor as a third of
 * the cell after padding and gaps.
 */
package com.sollelia.activitys.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.ContactCard;
import com.sollelia.view.imageview.SKImageView;

public class NewsThreeImageCellView extends LinearLayout {
    Context context;
    TextView titleView;
    TextView detailView;
    SKImageView imageViewLeft;
    SKImageView imageViewCenter;
    SKImageView imageViewRight;
    int imageWidth;

    public NewsThreeImageCellView(Context context,int cellWidth) {
        super(context);
        this.context=context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_news_threeimage, this);
        titleView=(TextView) findViewById(R.id.title);
        detailView=(TextView) findViewById(R.id.detail);
        imageViewLeft = (SKImageView)findViewById(R.id.imageLeft);
        imageViewCenter = (SKImageView)findViewById(R.id.imageCenter);
        imageViewRight = (SKImageView)findViewById(R.id.imageRight);
        // The cell width is not kept; only this per-image width is, e.g. (1080 - 60 - 30)/3 = 330.
        imageWidth=(cellWidth-2*(int)this.context.getResources().getDimension(R.dimen.cell_padding)-2*(int)this.context.getResources().getDimension(R.dimen.cell_image_gap))/3;
    }
    private void bindImage(SKImageView imageView,String url,int picWidth,int picHeight)
    {
        // An empty source makes the view INVISIBLE, not GONE, so it still takes its slot and the
        // other two images keep their positions.
        if(TextUtils.isEmpty(url))
        {
            imageView.setVisibility(INVISIBLE);
        }else{
            imageView.setVisibility(VISIBLE);
        }

        // Default height is 30/43 of imageWidth; positive sizes replace it with the picture's
        // ratio.
        int height=imageWidth*30/43;
        if(picWidth>0&&picHeight>0)
            height=imageWidth*picHeight/picWidth;
        imageView.loadImage(url,0);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height=height;
        imageView.setLayoutParams(params);
    }
    public void setData(ContactCard cardInfo)
    {
        titleView.setText(cardInfo.getFirstName());

        // The detail text is getLastName, plus getDepth with the people label when positive, plus
        // getStreet shortened to index 5 to 9 when ten or more characters long.
        String subText=cardInfo.getLastName();
        if(cardInfo.getDepth()>0)
            subText+= "    "+cardInfo.getDepth()+" "+context.getString(R.string.str_people);
        if(!TextUtils.isEmpty(cardInfo.getStreet()))
        {
            if(cardInfo.getStreet().length()>=10)
            {
                subText+="    "+cardInfo.getStreet().substring(5,10);
            }else{
                subText+="    "+cardInfo.getStreet();
            }
        }
        detailView.setText(subText);

        // Each image takes a source and a width and height from a different trio of card fields,
        // in the order bindImage expects.
        bindImage(imageViewLeft,cardInfo.getEmailAddress(),cardInfo.getZip(),cardInfo.getAge());
        bindImage(imageViewCenter,cardInfo.getCity(),cardInfo.getBirthDay(),cardInfo.getRank());
        bindImage(imageViewRight,cardInfo.getCompany(),cardInfo.getScore(),cardInfo.getHeight());

    }

}

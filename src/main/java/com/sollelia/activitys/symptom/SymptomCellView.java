/*
 * List cell for an Asset that shows its name as the title, its title as the content text and an
 * image loaded from its URL.
 */
package com.sollelia.activitys.symptom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.model.Asset;
import com.sollelia.view.imageview.SKImageView;

public class SymptomCellView extends RelativeLayout {
    Context context;
    SKImageView image;
    TextView titleText;
    TextView contentText;
    public SymptomCellView(Context c)
    {
        super(c);
        init(c);

    }


    /**
     * Used when the view is inflated from XML; both constructors share init, so they build the
     * same children.
     */
    public SymptomCellView(Context context, AttributeSet attr)
    {
        super(context, attr);
        init(context);
    }
    private void init(Context c)
    {
        context = c;
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2131493096, this);
        image = (SKImageView) findViewById(2131296984);
        titleText = (TextView) findViewById(2131297823);
        contentText = findViewById(2131297623);
    }

    /**
     * getName fills the title view and getTitle fills the content view. An empty or null URL hides
     * the image with INVISIBLE, which keeps its space in the layout. Otherwise the image is shown
     * and loaded, which also undoes a hide left over from an earlier item bound to a reused cell.
     */
    public void setData(Asset story)
    {
        titleText.setText(story.getName());
        contentText.setText(story.getTitle());
        if (TextUtils.isEmpty(story.getUrl())) image.setVisibility(INVISIBLE);
        else
        {
            image.setVisibility(VISIBLE);
            image.loadImage(story.getUrl(),0);
        }
    }

}

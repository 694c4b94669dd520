/*
 * A small cell that shows a remedy count through a string resource and picks one of two icons
 * depending on whether the cell is the current one.
 */
package com.sollelia.activitys.training.sign.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JieyanSignRemedyCell extends RelativeLayout {
    private Context context;
    private TextView countText;
    private ImageView iconView;

    public JieyanSignRemedyCell(Context context){
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493098, this);
        countText = (TextView)findViewById(2131297631);
        iconView = (ImageView) findViewById(2131296938);
    }

    public void setInfo(int remedyCount, boolean current){
        // The count goes into the resource through String.format, so the resource needs one
        // integer placeholder.
        countText.setText(String.format(context.getString(2131887422), remedyCount));

        if(current){
            iconView.setImageResource(2131689476);
        } else {
            iconView.setImageResource(2131689475);
        }
    }
}

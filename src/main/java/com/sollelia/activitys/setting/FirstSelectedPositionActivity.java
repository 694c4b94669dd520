/*
 * Lets the user pick which of four panels comes first. Choices map to the stored values 0, 1, 3
 * and 4, kept through the settings' threadCount. On open, the box matching the stored value is
 * ticked, and a stored value outside those four ticks none. A tap stores the new value, ticks its
 * box and closes the screen at once.
 */
package com.sollelia.activitys.setting;

import android.os.Bundle;
import android.view.View;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextCheckboxCell2;

public class FirstSelectedPositionActivity extends baseActivityWithTitlebar {

    SKTextCheckboxCell2 positionBox0;
    SKTextCheckboxCell2 positionBox1;
    SKTextCheckboxCell2 positionBox3;
    SKTextCheckboxCell2 positionBox4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstselectedposition);
        positionBox0 = (SKTextCheckboxCell2) findViewById(R.id.position0);
        positionBox1 = (SKTextCheckboxCell2) findViewById(R.id.position1);
        positionBox3 = (SKTextCheckboxCell2) findViewById(R.id.position3);
        positionBox4 = (SKTextCheckboxCell2) findViewById(R.id.position4);

        positionBox0.setOnClickListener(optionClickListener);
        positionBox1.setOnClickListener(optionClickListener);
        positionBox3.setOnClickListener(optionClickListener);
        positionBox4.setOnClickListener(optionClickListener);

        // The stored value is read as an index: 0, 1, 3 or 4 each match one box, and 2 matches
        // none.
        int position = app.getSettings().getThreadCount();
        switch(position){
            case 0:
                positionBox0.setChecked(true);
                break;
            case 1:
                positionBox1.setChecked(true);
                break;
            case 3:
                positionBox3.setChecked(true);
                break;
            case 4:
                positionBox4.setChecked(true);
                break;
        }

        positionBox0.titleText.setText(R.string.secondnavigationbar);
        positionBox1.titleText.setText(R.string.progressbar);
        positionBox3.titleText.setText(R.string.questionbar);
        positionBox4.titleText.setText(R.string.knowledgebar);

        this.toolbar.setTitle(R.string.functionselecttitle);
    }


    View.OnClickListener optionClickListener = new View.OnClickListener (){

        @Override
        public void onClick(View view) {
            if(view.getId() == positionBox0.getId()){
                app.getSettings().setThreadCount(0);
                positionBox0.setChecked(true);
            }else if(view.getId() == positionBox1.getId()){
                app.getSettings().setThreadCount(1);
                positionBox1.setChecked(true);
            }else if(view.getId() == positionBox3.getId()){
                app.getSettings().setThreadCount(3);
                positionBox3.setChecked(true);
            }else if(view.getId() == positionBox4.getId()){
                app.getSettings().setThreadCount(4);
                positionBox4.setChecked(true);
            }
            // Reached on every click, so one tap both saves the choice and leaves the screen.
            finish();
        }
    };



}

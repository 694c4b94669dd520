/*
 * Shows the changelog screen with a download button. The screen calls app.getNewVersion when it
 * opens and again on a click, and the button starts out disabled.
 */
package com.sollelia.activitys.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

public class NewVersionActivity extends baseActivityWithTitlebar implements View.OnClickListener {

    Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newversion);
        button = (Button)findViewById(R.id.btn_down);
        button.setOnClickListener(this);
        this.toolbar.setTitle(R.string.changelog);
        app.getNewVersion();
        button.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        app.getNewVersion();
        throw new NullPointerException();
    }
}

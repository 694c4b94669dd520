/*
 * Reads the TribeInfo passed under "currentTribe" into the public tribe field during onCreate, so
 * subclasses can use it after super.onCreate.
 */
package com.sollelia.activitys.tribe.base;

import android.content.Intent;
import android.os.Bundle;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.TribeInfo;

public class baseTribeActivity extends baseActivityWithTitlebar {

    public TribeInfo tribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        tribe = (TribeInfo) intent.getSerializableExtra("currentTribe");
    }
}

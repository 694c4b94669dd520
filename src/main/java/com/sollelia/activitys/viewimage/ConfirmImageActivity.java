/*
 * Shows the image whose Uri comes in the launching intent's data and lets the user confirm or
 * cancel it. The "title" and "oktext" extras, when non-empty, replace the title and OK button
 * text. Confirming returns the same Uri as result data with RESULT_OK. Cancelling finishes without
 * calling setResult, so the caller gets the default canceled result.
 */
package com.sollelia.activitys.viewimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;

public class ConfirmImageActivity extends baseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(6);
        setContentView(R.layout.confirmimage_activity);
        Button okBtn=findViewById(R.id.ok);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("oktext"))) {
            okBtn.setText(getIntent().getStringExtra("oktext"));
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            TextView titleView=findViewById(R.id.title);
            titleView.setText(getIntent().getStringExtra("title"));
        }

        // Without a Uri the OK button is disabled and no click handlers are set.
        final Uri imageUri=getIntent().getData();
        if(imageUri==null){
            okBtn.setEnabled(false); //no data passed in
            return;
        }

        ImageView imageView=(ImageView)findViewById(R.id.imageview);
        imageView.setImageURI(imageUri);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The Uri is handed back unchanged, so the caller receives exactly what it passed
                // in.
                returnIntent.setData(imageUri);
                setResult(RESULT_OK, returnIntent);
                ConfirmImageActivity.this.finish();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmImageActivity.this.finish();
            }
        });
    }
}

/*
 * Loads contact records from the server in an AsyncTask and builds the screen from them at run
 * time. Each record gets a grey header with its key, followed by one 48dp cell for each non-empty
 * field. doInBackground hands off to loadContacts and onPostExecute hands off to showContacts, so
 * the network work stays off the UI thread and view building stays on it. The progress bar set up
 * in onCreate is hidden once the result arrives, whether or not any contacts came back.
 */
package com.sollelia.activitys.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import app.api.SysContactInfoRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.KeyValueRecord;
import com.sollelia.view.SKTextCell;

import java.util.Iterator;
import java.util.List;

public class ContactInfoActivity  extends baseActivityWithTitlebar {

    /**
     * A raw AsyncTask, so its parameters and result are untyped and each callback casts them.
     */
    private class LoadContactsTask extends AsyncTask {

        List loadContacts(Void... voidArr) {
            SysContactInfoRequest request = new SysContactInfoRequest();
            int success = request.requestSysContactInfo();
            // A non-zero status or an empty result both give null, and showContacts treats null as
            // having nothing to show.
            if (success != 0 || request.getTotalResult() <= 0) {
                return null;
            }
            return request.getContacts();
        }

        void showContacts(List keyValues) {
            super.onPostExecute(keyValues);
            if (keyValues != null && keyValues.size() > 0) {
                SKTextCell skTextCell;
                LinearLayout contentLayout = (LinearLayout) findViewById(R.id.main);
                Iterator it = keyValues.iterator();
                while (it.hasNext()) {
                    KeyValueRecord kv = (KeyValueRecord) it.next();
                    // Reset for each record, so the first cell under a header has no top divider
                    // and every later cell in that record has one.
                    boolean hasTop = false;
                    TextView nameText = new TextView(context);
                    // Each header is 28dp tall with an 8dp top margin and a 16dp left margin, to
                    // set it apart from the cells below.
                    LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context,28));
                    params.topMargin = AppUtils.dpToPx(context,8);
                    params.leftMargin = AppUtils.dpToPx(context,16);
                    nameText.setLayoutParams(params);
                    nameText.setGravity(Gravity.CENTER_VERTICAL);
                    nameText.setTextSize(13.0f);
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.sk_cell_subtitle_color));
                    nameText.setText(kv.getKey());
                    contentLayout.addView(nameText);

                    if( ! TextUtils.isEmpty(kv.getValue())){
                        skTextCell = createInfoCell(ContactInfoActivity.this.context.getText(R.string.contact).toString(),kv.getValue(),hasTop,false,false);
                        contentLayout.addView(skTextCell);
                        hasTop= true;
                    }

                    if( ! TextUtils.isEmpty(kv.getCategory())){
                        // The address and area cells also get an 8dp top margin. The contact,
                        // contacter and place cells sit directly under whatever comes before them.
                        skTextCell =createInfoCell(ContactInfoActivity.this.context.getText(R.string.contactaddress).toString(),kv.getCategory(),hasTop,false,true);
                        contentLayout.addView(skTextCell);
                        hasTop= true;
                    }

                    if( ! TextUtils.isEmpty(kv.getType())){
                        skTextCell =createInfoCell(ContactInfoActivity.this.context.getText(R.string.contactarea).toString(),kv.getType(),hasTop,false,true);
                        contentLayout.addView(skTextCell);
                        hasTop= true;
                    }

                    if( ! TextUtils.isEmpty(kv.getDetail())){
                        skTextCell =createInfoCell(ContactInfoActivity.this.context.getText(R.string.contacter).toString(),kv.getDetail(),hasTop,false,false);
                        contentLayout.addView(skTextCell);
                        hasTop= true;
                    }

                    if( ! TextUtils.isEmpty(kv.getExtra())){
                        skTextCell =createInfoCell(ContactInfoActivity.this.context.getText(R.string.contactplace).toString(),kv.getExtra(),hasTop,false,false);
                        contentLayout.addView(skTextCell);
                        hasTop= true;
                    }
                }
            }
            // Runs even when no contacts came back, so the spinner never stays on screen.
            hideProgressBar();
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadContacts((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object result) {
            showContacts((List) result);
        }
    }


    /**
     * Builds a 48dp row with the title and value both at 16sp. The three flags choose the top
     * divider, the bottom divider and an 8dp top margin.
     */
    private SKTextCell createInfoCell(String title, String value, boolean showUpSplitView, boolean showBothSplitView, boolean topMargin) {
         SKTextCell skTextCell = new SKTextCell(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context,48));
        if(topMargin)
        layoutParams.topMargin = AppUtils.dpToPx(context,8);
        skTextCell.setLayoutParams(layoutParams);
        skTextCell.setBackgroundColor(ContextCompat.getColor(context, R.color.sk_cell_pressed_color));
        skTextCell.titleText.setText(title);
        skTextCell.titleText.setTextSize(16);
        skTextCell.subtitleText.setText(value);
        skTextCell.subtitleText.setTextSize(16);

        if(showUpSplitView)
        skTextCell.setTopSplitVisibility(View.VISIBLE);

        if(showBothSplitView)
        skTextCell.setBottomSplitVisibility(View.VISIBLE);

        return skTextCell;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_basecontent);
        this.toolbar.setTitle(R.string.title_contactinfo);
        // Positions the progress bar before the task starts, since the task's result is what hides
        // it.
        updateProgressBarMargin();
        new LoadContactsTask().execute(new Void[0]);
    }

}

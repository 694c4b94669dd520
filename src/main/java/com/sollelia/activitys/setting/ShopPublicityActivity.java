/*
 * Shows a list of labelled images fetched from the server, added to a vertical layout once the
 * request completes. PublicityLoadTask runs the request in doInBackground through fetchItems, then
 * builds the views on the main thread in onPostExecute through showItems. Each item is read as a
 * ConnectionConfig. Its host becomes a text heading, and its path is loaded as an image sized from
 * its port and timeout values. The progress bar is hidden when the task finishes, whether or not
 * anything was shown.
 */
package com.sollelia.activitys.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import app.api.SysShopPublicityRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.ConnectionConfig;
import com.sollelia.model.IntPair;
import com.sollelia.view.imageview.SKImageView;

import java.util.List;

public class ShopPublicityActivity extends baseActivityWithTitlebar {

    private class PublicityLoadTask extends AsyncTask<Void, Void, List>{

        /**
         * Returns null both when the request returns non-zero and when it reports no results, so
         * showItems treats a failure and an empty list the same way.
         */
        protected List fetchItems(Void... p){

            SysShopPublicityRequest request = new SysShopPublicityRequest();

            if (request.requestShopPublicity() == 0){
                if (request.getTotalResult() > 0){
                    return request.getItems();
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }

        protected void showItems(List result){
            // Calls AsyncTask's own onPostExecute; views are then built only for a non-null,
            // non-empty list.
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                LinearLayout scroll = findViewById(R.id.shop_publicity_scroll);

                ConnectionConfig cf = null;
                // Items are appended in list order, each heading placed above its image.
                for (Object o : result) {
                    cf = (ConnectionConfig) o;

                    // An item needs a non-empty path and a positive port and timeout; otherwise it
                    // adds neither heading nor image.
                    if (cf.getPath().length() == 0
                            || cf.getTimeout() <= 0
                            || cf.getPort() <= 0)
                        continue;

                    // The heading is optional: an empty host gives an image with no label.
                    if (cf.getHost().length() > 0) {
                        TextView label = new TextView(context);
                        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        labelLp.setMargins(AppUtils.dpToPx(context, 16), AppUtils.dpToPx(context, 24), 0, 0);
                        label.setLayoutParams(labelLp);
                        label.setTextSize(20);
                        label.setTextColor(ContextCompat.getColor(context, R.color.text_color_primary));
                        label.setText(cf.getHost());
                        scroll.addView(label);
                    }

                    if (cf.getPath().length() > 0 && cf.getPort() > 0 && cf.getTimeout() > 0) {
                        // Limits passed to computeImageSize are the screen width less 20dp and a
                        // height of 60dp. The first value of the returned pair becomes the width
                        // and the second the height.
                        int maxWidth = screenWidth - AppUtils.dpToPx(context, 20);
                        int maxHeight = AppUtils.dpToPx(context, 60);
                        IntPair size = AppUtils.computeImageSize(cf.getPort(), cf.getTimeout(), maxHeight, maxWidth);
                        SKImageView img = new SKImageView(context);
                        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imgLp.width = size.getFirst();
                        imgLp.height = size.getSecond();
                        imgLp.setMargins(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 8), 0, 0);
                        img.setLayoutParams(imgLp);
                        img.setImageUrl(cf.getPath());
                        scroll.addView(img);
                    }
                }
            }

            // Reached on every path, so a failed or empty load still removes the progress bar.
            hideProgressBar();
        }

        @Override
        protected List doInBackground(Void... params) {
            return fetchItems(params);
        }

        @Override
        protected void onPostExecute(List result) {
            showItems(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_shop_publicity_layout);
        toolbar.setTitle(R.string.statement);
        updateProgressBarMargin();

        // Started after the layout and progress bar are set up, since showItems looks up views in
        // this layout.
        new PublicityLoadTask().execute();
    }
}

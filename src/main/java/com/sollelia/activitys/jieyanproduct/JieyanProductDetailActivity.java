/*
 * Shows one product's detail as a sectioned list built on CommentBaseActivity. The first section
 * is empty, the second holds the loaded ProductDetailItem rows, and the third holds a single
 * agree/disagree toggle row. It reads the id and counts from the launch intent and, for a positive
 * id, loads items with CommentLoadTask. Toggling the attitude or adding a comment sets
 * resultChanged. On back, the current productid, commentqty and attitudeqty are then returned to
 * the list screen. Video playback is released on pause, and back presses go to the player first.
 */
package com.sollelia.activitys.jieyanproduct;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.Toast;

import util.AppUtils;
import util.BackgroundTasks;

import app.db.AttitudeStore;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.ProductDetailItem;
import com.sollelia.view.ListViewCellContentDesc;
import com.sollelia.view.SKAttitudeAndResultView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

public class JieyanProductDetailActivity extends CommentBaseActivity {
    int productId;
    List comments3;
    SKAttitudeAndResultView attitudeView;
    int attitudeQty;
    /**
     * Without this flag set, no result is returned, and the list screen only acts on RESULT_OK.
     */
    boolean resultChanged = false;

    @Override
    protected int getFirstSectionCount() {
        // The first section never has rows, so getFirstSectionView's null is never used as a row.
        return 0;
    }

    @Override
    protected View getFirstSectionView(int position, View view, ViewGroup parent) {
        return null;
    }

    @Override
    protected int getSecondSectionCount() {
        // Stays zero until CommentLoadTask stores a successful result.
        if (comments3 == null) return 0;
        return comments3.size();
    }

    @Override
    protected View getSecondSectionView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = new ListViewCellContentDesc(context, screenWidth);
            // Only newly created cells get the grey background; recycled ones already have it.
            view.setBackgroundResource(R.color.lightgrey);
        }
        final ProductDetailItem commentItem = (ProductDetailItem) comments3.get(position);
        ((ListViewCellContentDesc) view).bind(commentItem.getName(), commentItem.getLabel(), commentItem.getCount(), commentItem.getSize(), commentItem.getLevel(), commentItem.getScore(), commentItem.getLimit(), commentItem.getQuota(), commentItem.getCode(), commentItem.getTotal(), commentItem.getRating(), commentItem.getOwner(), commentItem.getRegion(), commentItem.getYear(), commentItem.getMonth());
        return view;
    }

    @Override
    protected void onShareClicked() {

    }

    @Override
    protected void onActionClicked() {

    }

    @Override
    public void onBackPressed() {
        // When JCVideoPlayer.backPress() returns true, back is consumed here and the activity stays open.
        if (JCVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("productname") == null) {
            // Falls back to a generic title when the launcher sent no product name.
            toolbar.setTitle(R.string.text_product);
        } else {
            toolbar.setTitle(getIntent().getStringExtra("productname"));
        }
        // A missing id defaults to 0, which leads to the branch that hides the toolbar and loads
        // nothing.
        this.productId = getIntent().getIntExtra("productid", 0);
        this.commentCount = getIntent().getIntExtra("commentqty", 0);
        this.hotCount = getIntent().getIntExtra("hotqty", 0);
        this.attitudeQty = getIntent().getIntExtra("attitudeqty", 0);

        // headType is passed to showAdBanner once the items have loaded.
        this.headType = 5;
        this.headId = this.productId;
        if (this.productId > 0) {
            new CommentLoadTask().execute();
            setToolbarVisible(View.VISIBLE);
            writeButton.setEnabled(true);
            setFooterVisible(true);
            updateCommentCount();
            if (this.commentCount > 0) {
                // Runs only when the intent reported at least one comment.
                loadComments();
            }
            attitudeView = new SKAttitudeAndResultView(context);
            // The row is 70dp tall with 10dp of bottom padding.
            attitudeView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 70.0F)));
            attitudeView.setPadding(0, 0, 0, AppUtils.dpToPx(context, 10.0F));
            attitudeView.setBackgroundResource(R.color.lightgrey);
            attitudeView.setValues(this.attitudeQty, getString(R.string.text_attitude_agree), getString(R.string.text_attitude_disagree));
            // The saved like state is checked only when the count is positive; with zero the
            // toggle starts unchecked. The same constant 33 is passed to
            // BackgroundTasks.syncInBackground below.
            if (this.attitudeQty > 0) {
                final AttitudeStore store = new AttitudeStore(this.context);
                attitudeView.radioButton.setChecked(store.isLiked(this.productId, 33));
            } else {
                attitudeView.radioButton.setChecked(false);
            }
            // The listener is attached after the initial setChecked, so setting the starting state
            // neither syncs nor changes the count.
            attitudeView.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                    resultChanged = true;
                    BackgroundTasks.syncInBackground(context, 33, productId, 0, attitudeView.radioButton.isChecked());
                    if (attitudeView.radioButton.isChecked()) {
                        // For example, a count of 4 becomes 5 on checking and returns to 4 on
                        // unchecking.
                        attitudeQty = attitudeQty + 1;
                    } else {
                        attitudeQty = attitudeQty - 1;
                    }
                    attitudeView.setResultQty(attitudeQty);
                }
            });
        } else {
            setToolbarVisible(View.GONE);
        }
    }

    private class CommentLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Filled on the background thread, moved into comments3 on the main thread, then cleared.
         */
        List loadedComments;

        @Override
        protected Integer doInBackground(Void... voids) {
            return loadComments(voids);
        }

        protected Integer loadComments(Void... voids) {
            final request.ProductDetailLoader loader = new request.ProductDetailLoader();
            if (loader.request(productId) == 0) {
                this.loadedComments = loader.getResult();
                return 0;
            }
            // A nonzero loader result becomes -1, which handleResult treats as failure.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (result == 0) {
                showAdBanner(headType, true, false, true);
                resumeAdBanner();
                // Setting comments3 also makes getThirdSectionCount return 1, so the attitude row
                // appears with the items.
                comments3 = loadedComments;
                adapter.notifyDataSetChanged();
                this.loadedComments = null;
            } else {
                if (!paused) {
                    Toast.makeText(getApplicationContext(), R.string.warning_network, Toast.LENGTH_SHORT).show();
                }
            }
            // The progress indicator is dismissed on both success and failure.
            dismissProgress();
        }
    }

    @Override
    protected View getThirdSectionView(int position, View view, ViewGroup parent) {
        // attitudeView is built only for positive ids, so other ids give no row.
        if (productId <= 0) return null;
        return attitudeView;
    }

    @Override
    protected int getThirdSectionCount() {
        if (productId <= 0) return 0;
        if (comments3 == null) return 0;
        return 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all player videos so none keep playing after the screen is left.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onCommentAdded() {
        // Marks the result changed so the current commentCount is returned on back.
        resultChanged = true;
    }

    @Override
    protected boolean isBackAllowed() {
        // Report changed counts back to the product list
        if (resultChanged) {
            // hotqty is not sent back; the list screen reads only these three keys.
            Intent intent = new Intent();
            intent.putExtra("productid", productId);
            intent.putExtra("commentqty", commentCount);
            intent.putExtra("attitudeqty", this.attitudeQty);
            setResult(RESULT_OK, intent);
        }
        // The result is already set here, before the base class decides whether back may proceed.
        return super.isBackAllowed();
    }
}

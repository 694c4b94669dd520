/*
 * Detail screen for one Building, shown as the only row of the first section of the comment list
 * it inherits from CommentBaseActivity. The Building is built from the list screen's intent
 * extras, or fetched by id with ChangeDetailLoadTask when no title extra is present, and
 * bindDetail renders it once it is available. Toggling the attitude button or adding a comment
 * sets changed, and isBackAllowed then returns the id, comment count and max stock to the caller
 * as an OK result.
 */
package com.sollelia.activitys.change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import api.ChangeApi;

import app.db.AttitudeStore;

import util.AppUtils;
import util.BackgroundTasks;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.Building;
import com.sollelia.view.SKAttitudeAndResultView;
import com.sollelia.view.imageview.SKImageView;

public class ChangeDetailActivity extends CommentBaseActivity {

    Building change;
    boolean changed = false;
    int changeId;

    SKAttitudeAndResultView attitudeView;
    View detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.level_and_building);

        // A missing extra gives 0, which bindDetail treats as "no id": nothing is fetched and the
        // page stays empty.
        changeId = getIntent().getIntExtra("changeid", 0);
        // Only a present title marks the extras as a complete Building; without one, change stays
        // null and bindDetail(true) fetches it.
        if (getIntent().getStringExtra("title") != null) {
            change = new Building();
            change.setLevel(changeId);
            change.setName(getIntent().getStringExtra("title"));
            change.setMaxStock(getIntent().getIntExtra("attitudeqty", 0));
            change.setCapacity(getIntent().getIntExtra("commentqty", 0));
            change.setOutput(getIntent().getIntExtra("hotqty", 0));
            // The extras keep the list screen's key names. photourl feeds description, loaded
            // below as the top image; photowidth and photoheight feed cost and tier, used as the
            // image's size ratio; webpageurl feeds icon, passed last to showShareView.
            change.setDescription(getIntent().getStringExtra("photourl"));
            change.setCost(getIntent().getIntExtra("photowidth", 0));
            change.setTier(getIntent().getIntExtra("photoheight", 0));
            change.setIcon(getIntent().getStringExtra("webpageurl"));
        }

        // These inherited fields are set before bindDetail, which passes headType to showAdBanner
        // and may call loadComments.
        headId = changeId;
        headType = 4;

        bindDetail(true);
    }

    @Override
    protected boolean isBackAllowed() {

        // The result is set before super returns true. The back key and the toolbar icon both run
        // this check before finishing, so the caller receives the counts either way.
        if (changed) {

            // hand the updated counts back to the list
            Intent intent = new Intent();
            intent.putExtra("changeid", changeId);
            intent.putExtra("commentqty", commentCount);
            // Max stock holds the running attitude count, adjusted locally by the toggle listener.
            intent.putExtra("attitudeqty", change.getMaxStock());

            setResult(Activity.RESULT_OK, intent);
        }

        return super.isBackAllowed();
    }


    /**
     * The second and third sections stay empty; the detail row in the first section is the only
     * extra content.
     */
    @Override
    protected View getThirdSectionView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    @Override
    protected int getThirdSectionCount() {

        return 0;
    }

    @Override
    protected void onCommentAdded() {

        changed = true;
    }

    @Override
    protected View getSecondSectionView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    @Override
    protected int getSecondSectionCount() {

        return 0;
    }

    @Override
    protected void onShareClicked() {

        // do nothing here
    }

    @Override
    protected void onActionClicked() {

        // do nothing here
    }

    @Override
    protected View getFirstSectionView(int position, View convertView, ViewGroup parent) {

        return detailView;
    }

    @Override
    protected int getFirstSectionCount() {

        // The row appears only after bindDetail has inflated detailView, so the section is empty
        // while loading.
        if (detailView != null) {
            return 1;
        }
        else
            return 0;
    }

    /**
     * loadOnMissCache decides whether a missing Building triggers a fetch; the load task passes
     * false, so a finished load never starts another one.
     */
    private void bindDetail(boolean loadOnMissCache) {

        if (changeId <= 0 ||  // no id
            change == null) { // not loaded yet

            // A non-positive id never starts a fetch, and the toolbar stays hidden with an empty
            // first section.
            if (changeId > 0 && loadOnMissCache) {

                showLoading();
                new ChangeDetailLoadTask().execute();
            }

            setToolbarVisible(View.GONE);

            return;
        }

        else { // display it directly

            toolbar.setTitle(change.getName());
            setToolbarVisible(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so every successful bind builds a new detail row.
            detailView = inflater.inflate(R.layout.change_detail, null, false);

            if (!TextUtils.isEmpty(change.getDescription())) {

                final SKImageView topImage = (SKImageView) detailView.findViewById(R.id.photoView);
                topImage.loadImage(change.getDescription(), 0);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topImage.getLayoutParams();
                // Without a valid size the image gets a 2:3 height; for example, with a 1080 px
                // screen and a 60 px margin, (1080 - 60) * 2 / 3 = 680. With cost 800 and tier 600
                // it is 1020 * 600 / 800 = 765.
                if (change.getCost() <= 0 || change.getTier() <= 0) {
                    params.height = (screenWidth - AppUtils.dpToPx(context, 20.0F)) * 2 / 3;
                }
                else {
                    params.height = (screenWidth - AppUtils.dpToPx(context, 20.0F)) * change.getTier() / change.getCost();
                }
                topImage.setLayoutParams(params);
            }

            attitudeView = (SKAttitudeAndResultView) detailView.findViewById(R.id.attitudeAndResultView);
            attitudeView.setValues(change.getMaxStock(), getString(R.string.this_level_reached_by), getString(R.string.players));

            AttitudeStore attitudeStore = new AttitudeStore(context);
            // The stored state is applied before the listener is attached, so restoring it neither
            // marks the screen changed nor starts a sync.
            attitudeView.radioButton.setChecked(attitudeStore.isLiked(changeId, 32));

            attitudeView.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    changed = true;

                    // The new state is handed to BackgroundTasks right away; the local count below
                    // changes by one in the same step, so the screen does not wait for the server.
                    BackgroundTasks.syncInBackground(context,
                                                     32,
                                                     changeId,
                                                     0,
                                                     attitudeView.radioButton.isChecked());

                    if (attitudeView.radioButton.isChecked()) {

                        change.setMaxStock(change.getMaxStock() + 1);
                    }
                    else {

                        change.setMaxStock(change.getMaxStock() - 1);
                    }

                    attitudeView.setResultQty(change.getMaxStock());
                }
            });

            // Comment and hot counts come from the Building's capacity and output values.
            commentCount = change.getCapacity();
            hotCount = change.getOutput();

            writeButton.setEnabled(true);
            updateCommentCount();

            setFooterVisible(true);

            showAdBanner(headType, true, false, true);
            resumeAdBanner();

            // The share view is offered only when the Building has a non-empty icon value.
            if (!TextUtils.isEmpty(change.getIcon())) {

                super.showShareView(change.getName(), "", change.getDescription(), change.getIcon());
            }
        }

        // The adapter is notified in both branches, so the first section shows or drops the detail
        // row to match.
        adapter.notifyDataSetChanged();

        // Comments are requested only when the count reports at least one.
        if (commentCount > 0) {

            loadComments();
        }
    }

    private class ChangeDetailLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on the worker thread and assigns change there; onPostExecute reads it afterwards on
         * the main thread.
         */
        protected Boolean fetchChange(Void... params) {

            ChangeApi stream = new ChangeApi();

            int result = stream.requestChange(changeId);

            // A zero result code with at least one result counts as success, and only the first
            // result is used.
            if (result == 0 &&
                stream.getResultCount() > 0) {

                change = (Building) stream.getResults().get(0);
                return true;
            }
            else
                return false;
        }

        protected void onChangeLoaded(Boolean result) {

            super.onPostExecute(result);

            if (result) {

                // Passing false ensures the bind does not start another fetch.
                bindDetail(false);
            }
            else {

                // The failure toast is skipped while the activity is paused.
                if (!paused) {

                    Toast.makeText(getApplicationContext(), R.string.cannot_get_data_from_server, Toast.LENGTH_SHORT).show();
                }
            }

            // The loading dialog started in bindDetail is dismissed after both success and
            // failure.
            dismissProgress();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchChange(params);
        }

        @Override
        protected void onPostExecute(Boolean resultCode) {

            onChangeLoaded(resultCode);
        }
    }
}

/*
 * Shows one symptom's detail as the single first-section row of the comment screen from
 * CommentBaseActivity. onCreate builds the symptom from intent extras when a title extra is given.
 * Otherwise loadSymptom starts LoadSymptomTask, and a successful fetch calls loadSymptom again to
 * build the view. The attitude toggle and new comments set changed, and on back the updated counts
 * go back to the caller. Asset fields are used as follows: getX is the count the toggle raises or
 * lowers, getY the comment count, getWidth the hot count, getTitle the content, getUrl the image
 * and getPath the web page.
 */
package com.sollelia.activitys.symptom;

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
import android.widget.TextView;
import android.widget.Toast;

import util.BackgroundTasks;
import util.AppUtils;

import app.db.AttitudeStore;

import request.SymptomListRequest;

import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.model.Asset;
import com.sollelia.view.SKAttitudeAndResultView;
import com.sollelia.view.imageview.SKImageView;

public class SymptomDetailActivity extends CommentBaseActivity {
    View detailView;
    SKAttitudeAndResultView attitudeView;
    /**
     * Set by the attitude toggle or by a new comment; when true, isBackAllowed returns the counts
     * to the caller.
     */
    boolean changed = false;
    int symptomId;
    Asset symptom;
    @Override
    protected View getFirstSectionView(int position, View contentView, ViewGroup parent) {
        return detailView;

    }

    @Override
    protected void onActionClicked() {


    }

    @Override
    protected void onCommentAdded() {
        changed = true;
    }

    @Override
    protected View getSecondSectionView(int position, View contentView, ViewGroup parent) {
        return null;
    }

    @Override
    protected View getThirdSectionView(int position, View contentView, ViewGroup parent) {
        return null;
    }

    @Override
    protected int getSecondSectionCount() {
        return 0;
    }

    @Override
    protected int getThirdSectionCount() {
        return 0;
    }

    @Override
    protected int getFirstSectionCount() {
        return detailView != null ? 1 : 0;

    }

    @Override
    protected void onShareClicked() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(2131887310);
        symptomId = getIntent().getIntExtra("symptomId", 0);
        // The title extra decides the path: with it, every field comes from the extras and no
        // request is made; without it, only symptomId is known and the symptom is fetched.
        if (getIntent().getStringExtra("symptomTitle") != null)
        {
            symptom = new Asset();
            symptom.setId(symptomId);
            symptom.setName(getIntent().getStringExtra("symptomTitle"));
            symptom.setX(getIntent().getIntExtra("peopleqty", 0));
            symptom.setY(getIntent().getIntExtra("commentQty",  0));
            symptom.setWidth(getIntent().getIntExtra("hotQty",  0));
            symptom.setTitle(getIntent().getStringExtra("content"));
            symptom.setUrl(getIntent().getStringExtra("imagefileurl"));
            symptom.setPath(getIntent().getStringExtra("webpageurl"));
        }
        // headType is also passed to showAdBanner once the symptom is shown.
        headId = symptomId;
        headType = 2;
        loadSymptom(true);

    }

    /**
     * With fetchData true, a missing symptom starts one background fetch; the task's success path
     * calls this with false, so a fetch never starts another. While there is no id, or while the
     * fetch runs, the toolbar is hidden.
     */
    private void loadSymptom(boolean fetchData)
    {
        if (symptomId <= 0 || symptom == null)
        {
            if (symptomId > 0 && fetchData)
            {
                showLoading();
                new LoadSymptomTask().execute();
            }
            setToolbarVisible(View.GONE);
            return;
        }
        toolbar.setTitle(symptom.getName());
        setToolbarVisible(View.VISIBLE);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailView = mInflater.inflate(2131493033, null, false);
        SKImageView image = detailView.findViewById(2131296984);
        image.setImageUrl(symptom.getUrl());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        // The image height is two thirds of the screen width less 20dp: a 1080px screen at 3x
        // density gives (1080 - 60) * 2 / 3 = 680px.
        lp.height = 2 * (screenWidth - AppUtils.dpToPx(context, 20))/3;
        image.setLayoutParams(lp);
        TextView content = detailView.findViewById(2131297809);
        content.setText(symptom.getTitle());
        attitudeView = detailView.findViewById(2131296273);
        attitudeView.setValues(symptom.getX(), getString(2131887309), getString(2131887308));
        AttitudeStore store = new AttitudeStore(context);
        // The starting state comes from the local AttitudeStore; the listener is attached after
        // setChecked, so setting the state does not fire it.
        attitudeView.radioButton.setChecked(store.isLiked(symptomId, 31));
        attitudeView.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changed = true;
                // The choice is synced in the background, and the shown count is adjusted locally
                // by one, up on check and down on uncheck, without waiting for that sync.
                BackgroundTasks.syncInBackground(context, 31, symptomId, 0, attitudeView.radioButton.isChecked());
                if (attitudeView.radioButton.isChecked())  symptom.setX(symptom.getX() + 1);
                else symptom.setX(symptom.getX() - 1);
                attitudeView.setResultQty(symptom.getX());

            }
        });
        // The symptom's counts seed the base class's comment and hot counters before the footer is
        // shown.
        commentCount = symptom.getY();
        hotCount = symptom.getWidth();
        writeButton.setEnabled(true);
        updateCommentCount();
        setFooterVisible(true);
        showAdBanner(headType, true, false, true);
        resumeAdBanner();
        if (!TextUtils.isEmpty(symptom.getPath())) super.showShareView(symptom.getName(), symptom.getTitle(), symptom.getUrl(), symptom.getPath());
        adapter.notifyDataSetChanged();
        // Comments are fetched only when the symptom reports at least one.
        if (commentCount > 0) loadComments();


    }
    @Override
    protected boolean isBackAllowed()
    {
        // A result is set only when something changed; otherwise no result data goes back to the
        // caller.
        if (changed)
        {
            Intent intent = new Intent();
            intent.putExtra("symptomId", symptomId);
            intent.putExtra("commentQty", commentCount);
            intent.putExtra("peopleqty", symptom.getX());
            setResult(RESULT_OK, intent);
        }
        return super.isBackAllowed();
    }

    private class LoadSymptomTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return fetchSymptom(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected Boolean fetchSymptom(Void... voids)
        {
            SymptomListRequest request = new SymptomListRequest();
            // Asks for one item between the bounds symptomId - 1 and symptomId + 1; a zero return
            // with at least one item counts as success, and the first item becomes the symptom,
            // assigned on the worker thread.
            if (request.load(symptomId - 1, symptomId + 1, -1, -1, 1, 0) == 0)
            {
                if (request.getCount() > 0)
                {
                    symptom = (Asset) request.getList().get(0);
                    return true;
                }

            }
            return false;
        }

        protected void handleResult(Boolean result)
        {
            super.onPostExecute(result);
            // On failure, the toast appears only while the activity is not paused; the progress
            // dialog is dismissed either way.
            if (result)
            {
                loadSymptom(false);
            }
            else if (!paused) Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }
    }
}

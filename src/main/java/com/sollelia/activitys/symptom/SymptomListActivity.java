/*
 * Lists symptoms in pages of 25. Each page is loaded on a worker thread, which hands the result
 * over through newSymptoms and a Handler message; handleMessage then appends it to symptoms on the
 * main thread. Each next page is requested from the getX of the last loaded item, and loading more
 * stops once a page comes back short or a request fails. Tapping a row opens SymptomDetailActivity
 * with the item's fields as extras, and a changed result updates that item's counts in place.
 */
package com.sollelia.activitys.symptom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.Asset;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import request.SymptomListRequest;

public class SymptomListActivity extends baseActivityWithTitlebar implements Handler.Callback, AdapterView.OnItemClickListener{

    PullRefreshListView listView;
    /**
     * Loaded Asset items in list order; appended only on the main thread, while the worker thread
     * reads its last item when a load starts.
     */
    List symptoms;
    /**
     * The latest page; written on the worker thread before the message is sent, and read in
     * handleMessage.
     */
    List newSymptoms;
    SymptomAdapter adapter;
    Handler handler;

    /**
     * Message codes sent from the worker thread to handleMessage.
     */
    int msgLoaded = 1;
    int msgFailed = 2;
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    int requestCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(2131492907);
        toolbar.setTitle(2131887311);
        listView = (PullRefreshListView)findViewById(2131297238);
        listView.setPullToRefreshEnabled(false); // we forbid pull to refresh
        listView.setSelected(true);
        listView.setDivider(true);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setFastScrollEnabled(false);
        listView.setBackgroundColor(ContextCompat.getColor(context, 2131099744));
        // Created on the main thread, so handleMessage runs there and may change the list and the
        // adapter.
        handler = new Handler(this);
        initList();
    }

    private void initList()
    {
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSymptoms();
            }
        });
        symptoms = new ArrayList();
        adapter = new SymptomAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setLoadMoreEnabled(true);
        // Shows the loading state for the first page; handleMessage ends it with stopLoadingMore.
        listView.setLoadingMore(true);
        loadSymptoms();

    }

    private void loadSymptoms()
    {
        new Thread()
        {
            public void run()
            {

                // -1 asks for the first page; after that, the last item's getX is passed as the
                // end point of the next request.
                int endItemId = -1;
                if (symptoms.size() > 0) endItemId = ((Asset)symptoms.get(symptoms.size() - 1)).getX();
                SymptomListRequest request = new SymptomListRequest();
                // A zero return is success; a successful but empty load still sends msgLoaded,
                // with an empty list.
                if (request.load(-1, -1, -1, endItemId, 25, 1) == 0)
                {
                    if (request.getCount() > 0) newSymptoms = request.getList();
                    else newSymptoms = new ArrayList();
                    handler.sendEmptyMessage(msgLoaded);
                }
                else
                {
                    handler.sendEmptyMessage(msgFailed);
                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == msgLoaded)
        {
            for (int i = 0;i < newSymptoms.size();i++) symptoms.add((Asset)newSymptoms.get(i));
            if (newSymptoms.size() > 0) adapter.notifyDataSetChanged();
            // A page shorter than 25, an empty one included, turns load more off.
            if (newSymptoms.size() < 25)
            {
                listView.setLoadMoreEnabled(false);
            }
        }
        else if (msg.what == msgFailed)
        {
            // A failure also turns load more off, and the toast appears only while the activity is
            // not paused.
            listView.setLoadMoreEnabled(false);
            if (!paused) Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
        }
        // Every message ends the loading state, whichever branch ran.
        listView.stopLoadingMore();
        return false;


    }
    private class SymptomAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return symptoms.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is created only when no recycled view is passed in; setData rebinds every
            // shown field, so a reused cell shows the new item.
            if (convertView == null)
            {
                convertView = new SymptomCellView(context);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ((SymptomCellView)convertView).setData((Asset)symptoms.get(position));
            return convertView;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with data from the detail screen is applied. The first item
        // whose id matches gets the returned comment and people counts, and a missing extra keeps
        // the item's current value.
        if (requestCode == this.requestCode)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                int sid = data.getIntExtra("symptomId", 0);
                for (Iterator iterator = symptoms.iterator(); iterator.hasNext();)
                {
                    Asset symptom = (Asset)iterator.next();
                    if (symptom.getId() == sid)
                    {
                        symptom.setY(data.getIntExtra("commentQty", symptom.getY()));
                        symptom.setX(data.getIntExtra("peopleqty", symptom.getX()));
                        return;
                    }
                }


            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one: row position 1 maps to index 0 of symptoms.
        Asset symptom = (Asset)symptoms.get(position - 1);
        Intent intent = new Intent();
        intent.putExtra("symptomId", symptom.getId());
        intent.putExtra("symptomTitle", symptom.getName());
        intent.putExtra("commentQty", symptom.getY());
        intent.putExtra("hotQty", symptom.getWidth());
        intent.putExtra("peopleqty", symptom.getX());

        intent.putExtra("content", symptom.getTitle());
        intent.putExtra("imagefileurl", symptom.getUrl());
        intent.putExtra("webpageurl", symptom.getPath());
        intent.setClass(SymptomListActivity.this, SymptomDetailActivity.class);
        // Started for a result, so that changes made on the detail screen come back through
        // onActivityResult.
        startActivityForResult(intent, requestCode);

    }
}

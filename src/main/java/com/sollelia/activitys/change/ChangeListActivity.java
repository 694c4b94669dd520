/*
 * List screen of Buildings. On create it shows the loading dialog and runs ChangeListLoadTask,
 * which calls requestChanges(0, 200) in the background and, on a zero result code, shows the list
 * through ChangeListAdapter with ChangeCellView rows. Tapping a row starts ChangeDetailActivity
 * for a result, passing every field as extras under the keys the detail screen reads. When that
 * screen returns OK, the matching entry's comment and attitude counts are updated in place and the
 * list is refreshed.
 */
package com.sollelia.activitys.change;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import api.ChangeApi;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.Building;

import java.util.List;

public class ChangeListActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener {

    /**
     * Holds Building objects; stays null until a load returns a non-empty list.
     */
    List changes;
    ListView listView;
    ChangeListAdapter adapter;

    /**
     * Sent with startActivityForResult and checked in onActivityResult, so results for other
     * requests are ignored.
     */
    final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_list);

        toolbar.setTitle(R.string.page_levels);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Kept invisible until a successful load attaches the adapter.
        listView.setVisibility(View.INVISIBLE);

        showLoading();
        new ChangeListLoadTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored if they belong to another request, were not OK, or arrive before the
        // list has loaded.
        if (requestCode == this.requestCode &&
            resultCode == Activity.RESULT_OK &&
            changes != null) {

            int changeId = data.getIntExtra("changeid", 0);
            Building change;

            for (int i = 0; i < changes.size(); i++) {

                change = (Building) changes.get(i);

                // Entries are matched on getLevel, the same value sent as changeid; the loop stops
                // at the first match.
                if (change.getLevel() == changeId) {

                    // When an extra is absent, the entry keeps its current value.
                    change.setCapacity(data.getIntExtra("commentqty", change.getCapacity()));
                    change.setMaxStock(data.getIntExtra("attitudeqty", change.getMaxStock()));

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes changes directly, since the adapter reports exactly changes.size()
        // rows.
        Building change = (Building) changes.get(position);

        Intent intent = new Intent();
        // These keys must stay in step with the ones ChangeDetailActivity reads and writes back.
        intent.putExtra("changeid", change.getLevel());
        intent.putExtra("title", change.getName());
        intent.putExtra("commentqty", change.getCapacity());
        intent.putExtra("hotqty", change.getOutput());
        intent.putExtra("attitudeqty", change.getMaxStock());
        intent.putExtra("photourl", change.getDescription());
        intent.putExtra("photowidth", change.getCost());
        intent.putExtra("photoheight", change.getTier());
        intent.putExtra("webpageurl", change.getIcon());

        intent.setClass(this, ChangeDetailActivity.class);
        startActivityForResult(intent, this.requestCode);
    }

    private class ChangeListLoadTask extends AsyncTask<Void, Void, Integer> {

        protected Integer loadChanges(Void... params) {

            ChangeApi stream = new ChangeApi();

            int result=stream.requestChanges(0, 200);
            if (result == 0 &&
                stream.getResults() != null &&
                stream.getResults().size() > 0) {

                // The list is replaced only when it is non-empty; an empty success leaves changes
                // null on first load, and the adapter then shows zero rows.
                changes = stream.getResults();
            }

            return result;
        }

        protected void onChangesLoaded(Integer result) {

            super.onPostExecute(result);

            // The dialog is dismissed before branching, so it closes on both success and failure.
            dismissProgress();

            // Success depends only on the result code, so an empty list still gets an adapter and
            // a visible, empty ListView.
            if (result == 0) {

                adapter = new ChangeListAdapter();

                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            else {

                Toast.makeText(getApplicationContext(), R.string.cannot_get_data_from_server, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadChanges(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {

            onChangesLoaded(resultCode);
        }
    }

    private class ChangeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Before any data has loaded, the list reports zero rows instead of failing on null.
            if (changes != null) {
                return changes.size();
            }
            else {
                return 0;
            }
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

            if (convertView == null) {
                // Recycled rows are reused, and setData overwrites both text fields each time.
                convertView = new ChangeCellView(context);
            }

            ((ChangeCellView) convertView).setData((Building) changes.get(position));

            return convertView;
        }
    }
}

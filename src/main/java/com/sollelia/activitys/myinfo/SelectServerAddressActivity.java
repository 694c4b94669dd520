/*
 * Lets the user choose a region by drilling down from province to city to town, using lists loaded
 * from the server. Each level is a separate instance of this activity, started for result with the
 * parent id and the next level as extras. The deepest instance returns every collected id and name
 * through returnResult. Each parent copies the deeper values from that result into its own fields
 * and returns in turn. Lists load in an AsyncTask. When a level holds a single entry that has
 * children, it is selected automatically and the next level loads in the same instance.
 */
package com.sollelia.activitys.myinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.AddressItem;
import com.sollelia.view.SKTextChevronCell2;

import app.api.SysAddressRequest;

import java.util.List;

public class SelectServerAddressActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener {

    ListView listView;
    AddressAdapter adapter;
    /**
     * The current level, from 1 to 3. It defaults to province and can advance inside onPostExecute
     * without a new activity.
     */
    int addressLevel;

    final int provinceLevel = 1;
    final int cityLevel = 2;
    final int townLevel = 3;
    /**
     * The parent id sent to the server; 0 when the extra is missing, as at the top level.
     */
    int parentId;

    /**
     * Extra keys shared between this activity and the child instances it starts for deeper levels.
     */
    final String parentIdExtra = "parentid";
    final String typeExtra = "type";

    /**
     * Holds AddressItem objects. It is set only when a list is shown, and both onItemClick and the
     * adapter index into it.
     */
    List addressItems;
    /**
     * Each instance fills in its own level's pair and copies the deeper pairs from its child's
     * result. Any pair never chosen stays 0 and null in the returned intent.
     */
    int provinceId;
    String provinceName;
    int cityId;
    String cityName;
    int townId;
    String townName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectserveraddressactivity_layout);
        // Child instances receive the same title through the extras, so every level shows one
        // heading.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        parentId = getIntent().getIntExtra(parentIdExtra, 0);
        addressLevel = getIntent().getIntExtra(typeExtra, provinceLevel);
        listView = findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // The list stays hidden until a load yields items. A failed load leaves it hidden and
        // shows a toast.
        listView.setVisibility(View.INVISIBLE);
        new AddressLoadTask().execute();
    }

    /**
     * The request code (2 or 3) is not checked; the branch depends on this instance's level. A
     * province-level parent keeps its own province and takes city and town from the child; a
     * city-level parent takes only town. A result that is not OK, such as the user pressing back,
     * leaves this instance open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (addressLevel == provinceLevel) {
                cityId = data.getIntExtra("cityid", 0);
                cityName = data.getStringExtra("cityname");
                townId = data.getIntExtra("townid", 0);
                townName = data.getStringExtra("townname");
                returnResult();
            } else if (addressLevel == cityLevel) {
                townId = data.getIntExtra("townid", 0);
                townName = data.getStringExtra("townname");
                returnResult();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes addressItems directly. The adapter's getItem is not used here.
        AddressItem addressItem = (AddressItem) addressItems.get(position);
        switch (addressLevel) {
            case provinceLevel:
                provinceId = addressItem.getId();
                provinceName = addressItem.getName();
                break;
            case cityLevel:
                cityId = addressItem.getId();
                cityName = addressItem.getName();
                break;
            case townLevel:
                townId = addressItem.getId();
                townName = addressItem.getName();
                break;
            default:
                return;
        }
        // An item with children below town level opens a child instance. For example, a province
        // with 3 cities starts level 2 with parentid set to the province id and request code 2. A
        // leaf item, or any town, returns at once.
        if ((addressItem.getChildCount() > 0) && (addressLevel != townLevel)) {
            int nextLevel = townLevel;
            if (addressLevel == provinceLevel) {
                nextLevel = cityLevel;
            }
            Intent intent = new Intent();
            intent.putExtra("title", toolbar.getTitle());
            intent.putExtra(parentIdExtra, addressItem.getId());
            intent.putExtra(typeExtra, nextLevel);
            intent.setClass(this, SelectServerAddressActivity.class);
            startActivityForResult(intent, nextLevel);
        } else {
            returnResult();
        }
    }

    private class AddressLoadTask extends AsyncTask<Void, Integer, List> {

        @Override
        protected List doInBackground(Void... params) {
            List result = null;
            SysAddressRequest sysAddressRequest = new SysAddressRequest();
            int r = sysAddressRequest.fetchSysAddress(parentId, addressLevel);
            if ((r == 0) && (sysAddressRequest.getTotalResult() > 0)) {
                result = sysAddressRequest.getAddresses();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List addresses) {
            super.onPostExecute(addresses);
            if (addresses != null) {
                if (addresses.size() == 0) {
                    returnResult();
                } else if ((addresses.size() == 1)) {
                    AddressItem addressItem = (AddressItem) addresses.get(0);
                    if ((addressItem.getChildCount() > 0)) {
                        if (addressLevel == provinceLevel) {
                            provinceId = addressItem.getId();
                            provinceName = addressItem.getName();
                            addressLevel = cityLevel;
                            parentId = addressItem.getId();
                            new AddressLoadTask().execute();
                            return;
                        } else if (addressLevel == cityLevel) {
                            cityId = addressItem.getId();
                            cityName = addressItem.getName();
                            addressLevel = townLevel;
                            parentId = addressItem.getId();
                            new AddressLoadTask().execute();
                            return;
                        }
                    }
                    addressItems = addresses;
                    adapter = new AddressAdapter();
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    addressItems = addresses;
                    adapter = new AddressAdapter();
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.itemselect_loadfailed, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Packs all six values under the keys that UpdateAddressActivity and parent instances read.
     * Finishing delivers them to the caller's onActivityResult.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("provinceid", provinceId);
        intent.putExtra("provincename", provinceName);
        intent.putExtra("cityid", cityId);
        intent.putExtra("cityname", cityName);
        intent.putExtra("townid", townId);
        intent.putExtra("townname", townName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads addressItems and addressLevel from the enclosing activity, so a new adapter is set
     * each time a list loads.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // While no list is loaded, the count is 0 and nothing is drawn.
            if (addressItems != null) {
                return addressItems.size();
            } else {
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
            // Rows are reused through convertView. A cell with a fixed height and a separator
            // inset is built only when there is no view to reuse.
            if (convertView == null) {
                convertView = new SKTextChevronCell2(context);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.categorycell_height)));
                ((SKTextChevronCell2) convertView).setTopSplitLeftPadding(getResources().getDimensionPixelSize(R.dimen.listitem_selector_horizontal_padding));
            }
            AddressItem addressItem = (AddressItem) addressItems.get(position);
            SKTextChevronCell2 skTextChevronCell2 = (SKTextChevronCell2) convertView;
            skTextChevronCell2.titleText.setText(addressItem.getName());
            // The chevron shows exactly when a tap would open another level, matching the test in
            // onItemClick.
            if ((addressLevel != townLevel) && (addressItem.getChildCount() > 0)) {
                skTextChevronCell2.setChevronVisibility(View.VISIBLE);
            } else {
                skTextChevronCell2.setChevronVisibility(View.GONE);
            }
            // The first row hides its top separator, so no line is drawn above the list.
            if (position == 0) {
                skTextChevronCell2.setTopSplitVisibility(View.GONE);
            } else {
                skTextChevronCell2.setTopSplitVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}

/*
 * Lists shop plans in a ListView under a header, loading them once in a background task when the
 * activity is created. onCreate shows the loading view and starts LoadItemsTask. The task fetches
 * plans on a worker thread, groups them into rows, then publishes the rows and refreshes the
 * adapter on the main thread, or shows an error. The adapter picks one of three cell views from
 * the first plan's getTotalSets value. The rows list is shared between the task and the adapter
 * but assigned only on the main thread.
 */
package com.sollelia.activitys.main.shop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.main.shop.view.ShopBannerItemCellView;
import com.sollelia.activitys.main.shop.view.ShopListHeaderView;
import com.sollelia.activitys.main.shop.view.ShopOneItemCellView;
import com.sollelia.activitys.main.shop.view.ShopTwoItemCellView;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.view.SKLoadingView;

import shop.ShopItemListRequest;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends baseActivityWithTitlebar {

    SKLoadingView loadingView;

    ListView listView;

    ShopListHeaderView headerView;

    ShopItemAdapter adapter;

    /**
     * Stays null until a load succeeds, so the adapter reports zero rows meanwhile.
     */
    List<ShopItemRow> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(1);
        setContentView(R.layout.shop_activity);
        this.loadingView = (SKLoadingView) findViewById(R.id.shop_loading_view);

        this.listView = (ListView) findViewById(R.id.shop_listview);
        this.listView.setSelected(false);
        this.listView.setFastScrollEnabled(false);
        this.listView.setBackgroundResource(R.color.windows_background);
        this.headerView = new ShopListHeaderView(this);
        this.listView.addHeaderView(this.headerView);
        this.adapter = new ShopItemAdapter();
        this.listView.setAdapter(adapter);
        this.toolbar.setTitle(R.string.basic_workout_routines);

        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showLoading();
        new LoadItemsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart icon is refreshed every time the activity returns to the foreground, not only
        // on creation.
        this.headerView.updateCartIcon();
    }

    class ShopItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A first item with type 0 gets a one-item cell and type 2 gets a banner. Any other
            // type, including 1, gets a two-item cell whose second item may be null.
            ShopItemRow data = items.get(i);
            if (data.firstItem.getTotalSets() == 0) {
                if (view == null) {
                    // A recycled view is cast without a check. ListView passes back only views of
                    // the same getItemViewType, so each type must always map to the same cell
                    // class.
                    view = new ShopOneItemCellView(ShopActivity.this, ShopActivity.this.screenWidth);
                }
                ((ShopOneItemCellView)view).setData(data.firstItem);
            } else if (data.firstItem.getTotalSets() == 2) {
                if (view == null) {
                    view = new ShopBannerItemCellView(ShopActivity.this, ShopActivity.this.screenWidth);
                }
                ((ShopBannerItemCellView)view).setData(data.firstItem);
            } else {
                if (view == null) {
                   view = new ShopTwoItemCellView(ShopActivity.this, ShopActivity.this.screenWidth);
                }
                ((ShopTwoItemCellView)view).bindGoods(data.firstItem, data.secondItem);
            }
            // Only the first row, unless it is a banner, is pushed down by the key button height.
            // Every other row resets its padding to 0, because a recycled view may still carry the
            // first row's padding.
            if (i == 0 && data.firstItem.getTotalSets() != 2) {
                view.setPadding(0, ShopActivity.this.getResources().getDimensionPixelOffset(R.dimen.key_button_height), 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // ListView keeps one recycle bin per type, so getTotalSets must return only 0, 1 or 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            ShopItemRow data = items.get(position);
            return data.firstItem.getTotalSets();
        }
    }

    class ShopItemRow {
        public ShopItemRow(WorkoutPlan one, WorkoutPlan two) {
            firstItem = one;
            secondItem = two;
        }
        public WorkoutPlan firstItem;
        public WorkoutPlan secondItem;

    }

    class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {

        List<ShopItemRow> loadedItems;

        protected Boolean loadItems(Void... voids) {
            ShopItemListRequest request = new ShopItemListRequest();
            // Success requires both a result code of 0 and a positive total. Anything else makes
            // the task report failure.
            int result = request.fetchShopItems(-1, -1, -1, 200);
            if(result == 0 && request.getTotalResult() > 0) {
                // The local list and loadedItems are the same object, so rows added here are what
                // handleResult publishes.
                List<ShopItemRow> items = loadedItems = new ArrayList<>();
                for(int i = 0; i < request.getItems().size(); i++) {
                    WorkoutPlan firstItem = (WorkoutPlan) request.getItems().get(i);
                    // A type-1 plan takes the next plan as its pair only if that plan is also type
                    // 1, and i++ skips the consumed one. Types [1,1,1,0,2] give the rows (1,1),
                    // (1,null), (0), (2). A type-1 plan at the end of the list stays alone.
                    if(firstItem.getTotalSets() == 1 && i + 1 < request.getItems().size()) {
                        WorkoutPlan secondItem = (WorkoutPlan) request.getItems().get(i + 1);
                        if (secondItem.getTotalSets() == 1) {
                            i++;
                            items.add(new ShopItemRow(firstItem, secondItem));
                        } else {
                            items.add(new ShopItemRow(firstItem, null));
                        }
                    } else {
                        items.add(new ShopItemRow(firstItem, null));
                    }
                }
            } else {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * Runs on the main thread through onPostExecute, so the adapter never sees a half-built
         * list.
         */
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ShopActivity.this.items = loadedItems;
                ShopActivity.this.loadingView.setVisibility(View.GONE);
                ShopActivity.this.adapter.notifyDataSetChanged();
            } else {
                // On failure the loading view switches to its error state and items stays null.
                ShopActivity.this.loadingView.showDefaultError();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a worker thread, so loadItems must not touch views.
            return loadItems(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }

}

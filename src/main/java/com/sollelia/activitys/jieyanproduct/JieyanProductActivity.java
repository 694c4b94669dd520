/*
 * Shows a paged list of JieyanProduct rows and opens a detail screen for the tapped row.
 * ProductLoadTask fetches 25 products at a time on a background thread, starting at the number
 * already held. It appends them to the shared products list, which ProductAdapter reads to draw
 * cells. When the detail screen finishes with RESULT_OK, its returned counts are copied into the
 * matching product and the list is redrawn.
 */
package com.sollelia.activitys.jieyanproduct;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.jieyanproduct.view.JieyanProductCellView;
import com.sollelia.model.JieyanProduct;
import com.sollelia.view.PullRefreshListView;

import java.util.List;

public class JieyanProductActivity extends baseActivityWithTitlebar implements AdapterView.OnItemClickListener {
    PullRefreshListView listView;
    List products;
    ProductAdapter adapter;
    /**
     * Passed to startActivityForResult in onItemClick and checked in onActivityResult, so results
     * from any other launched screen are ignored.
     */
    int requestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter has the same name as the field, so this.requestCode is needed to compare
        // against the field's value.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // These keys match the ones JieyanProductDetailActivity.isBackAllowed puts
                    // into its result intent.
                    int productId = data.getIntExtra("productid", 0);
                    int commentQty = data.getIntExtra("commentqty", 0);
                    int attitudeQty = data.getIntExtra("attitudeqty", 0);
                    // Copy the counts changed on the detail screen back into the matching product
                    for (Object item : this.products) {
                        final JieyanProduct product = (JieyanProduct) item;
                        // getQuantity() is the value sent out as "productid" in onItemClick, so it
                        // identifies the row. commentqty goes back into discount and attitudeqty
                        // into price, mirroring the outgoing extras.
                        if (product.getQuantity() == productId) {
                            product.setDiscount(commentQty);
                            product.setPrice(attitudeQty);
                            adapter.notifyDataSetChanged();
                            // Only the first matching product is updated, and the list is redrawn
                            // only when a match was found.
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyan_product);
        initTitleBar();
        toolbar.setTitle(R.string.text_jieyan_product);

        listView = (PullRefreshListView) findViewById(R.id.productlist_list_view);
        // Pull-to-refresh is off, so new data arrives only through load-more at the bottom of the
        // list.
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.setDivider(true);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.lightgrey));

        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new ProductLoadTask().execute();
            }
        });
        adapter = new ProductAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        listView.setLoadMoreEnabled(true);
        // Shows the loading indicator for the first page, which is started on the next line while
        // products is still null.
        listView.setLoadingMore(true);
        new ProductLoadTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a header row, so positions are shifted by one
        final JieyanProduct product = (JieyanProduct) products.get(position - 1);

        Intent intent = new Intent();
        // The detail screen reads these keys: getQuantity as the id, getSku as the title,
        // getDiscount as the comment count, getTax as hotqty and getPrice as the attitude count.
        intent.putExtra("productid", product.getQuantity());
        intent.putExtra("productname", product.getSku());
        intent.putExtra("commentqty", product.getDiscount());
        intent.putExtra("hotqty", product.getTax());
        intent.putExtra("attitudeqty", product.getPrice());
        intent.setClass(this, JieyanProductDetailActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private class ProductLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Filled on the background thread and read on the main thread in handleResult, then
         * cleared.
         */
        List loadedProducts;

        @Override
        protected Integer doInBackground(Void... voids) {
            return loadProducts(voids);
        }

        protected Integer loadProducts(Void... voids) {
            // Load the next 25 products, starting after the ones already shown
            int offset = 0;
            if (products != null) {
                // For example, after two full pages the offset is 50, so request(50, 25) asks for
                // the third page.
                offset = products.size();
            }
            final request.ProductListLoader loader = new request.ProductListLoader();
            // A request result of 0 means success; any other value becomes 1, which handleResult
            // treats as a failure.
            if (loader.request(offset, 25) == 0) {
                loadedProducts = loader.getResult();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // Load-more is disabled first and turned back on only after a full page. A failed,
            // empty or short page therefore ends paging.
            listView.setLoadMoreEnabled(false);
            if (result == 0) {
                if (loadedProducts != null && loadedProducts.size() > 0) {
                    if (products == null) {
                        // The first page is adopted as the list itself, and later pages are
                        // appended to it.
                        products = loadedProducts;
                    } else {
                        products.addAll(loadedProducts);
                    }
                    adapter.notifyDataSetChanged();
                    // A full page means there may be more to load
                    if (loadedProducts.size() >= 25) {
                        // For example, 25 loaded keeps paging on, while 10 loaded leaves it off.
                        listView.setLoadMoreEnabled(true);
                    }
                    loadedProducts = null;
                }
            } else {
                if (!paused && !paused) {
                    // The network warning is shown only while the activity is not paused.
                    Toast.makeText(getApplicationContext(), R.string.warning_network, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class ProductAdapter extends BaseAdapter {
        public int getCount() {
            if (products == null) return 0;
            return products.size();
        }

        public Object getItem(int i) {
            // Returns the position rather than the product. getView reads products directly
            // instead of calling this.
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled rows are reused, and a new cell is built only when there is none to
                // recycle.
                view = new JieyanProductCellView(context);
            }
            final JieyanProduct product = (JieyanProduct) products.get(i);
            JieyanProductCellView theView = (JieyanProductCellView) view;
            // Title comes from getSku, the two counts from getDiscount and getPrice, and the image
            // URL from getDescription.
            theView.bind(product.getSku(), product.getDiscount(), product.getPrice(), product.getDescription());
            return view;
        }
    }
}

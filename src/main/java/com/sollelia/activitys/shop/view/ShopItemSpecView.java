/*
 * One selectable row of product variants. populate turns a ShopItemSpecInfo into up to twenty
 * SpecItems, each with a description, price and stock, and skips slots whose description is empty.
 * It shows them in a two-column GridView sized to fit every row. A cell can be picked only if its
 * stock is at least reserveQty; picking it stores its list position, redraws the grid and calls
 * OnSelectChangedListener with the row number from getSpecId() and the item's fixed index. The
 * getSelected methods read the chosen item, and setReserveQty drops a selection whose stock no
 * longer covers the new reserve. populate must run first, because it creates specItems and the
 * adapter.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.ShopItemSpecInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopItemSpecView extends LinearLayout {
    public interface OnSelectChangedListener {
        /**
         * row is the number stored by populate. index is the item's fixed slot from 1 to 20, not
         * its position in the grid.
         */
        public void onSpecSelected(View view, int row, int index, String spec, float price, int stock);
    }
    Context context;
    String title;
    /**
     * selectedIndex is a position in specItems, or -1 when nothing is selected. reserveQty is the
     * minimum stock a cell needs in order to be selectable.
     */
    int rowNo, reserveQty = 0, selectedIndex = -1;
    /**
     * Pixel height of one grid row (45dp). It sets both the grid's total height and each cell's
     * height.
     */
    int cellHeight;
    SpecAdapter adapter;
    List<SpecItem> specItems;
    OnSelectChangedListener selectListener;

    /**
     * index is the fixed slot from 1 to 20 assigned in populate. It stays the same when empty
     * slots before it are skipped and the item's list position shifts.
     */
    private class SpecItem {
        int index;
        String description;
        float price;
        int quantity;

        public String getDescription() { return description; }
        public int getIndex() { return index; }
        public float getPrice() { return price; }
        public int getQuantity() { return quantity; }
        public void setDescription(String description) { this.description = description; }
        public void setIndex(int index) { this.index = index; }
        public void setPrice(float price) { this.price = price; }
        public void setQuantity(int quantity) { this.quantity = quantity; }
    }

    public ShopItemSpecView(Context context) {
        super(context);
        init(context);
    }

    public ShopItemSpecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rebuilds the item list from scratch and clears the selection, so calling it again does not
     * keep an old choice.
     */
    public void populate(ShopItemSpecInfo specInfo, int reserve) {
        this.title = specInfo.getSpecName();
        this.rowNo = specInfo.getSpecId();
        this.reserveQty = reserve;
        TextView titleView = findViewById(R.id.id_title);
        titleView.setText(specInfo.getSpecName());
        specItems = new ArrayList<>();
        selectedIndex = -1;
        // Each addSpec call pairs one description getter with a price getter and a stock getter.
        // For example, if only slots 1, 4 and 9 have text, specItems holds three items at
        // positions 0 to 2 with indexes 1, 4 and 9.
        addSpec(1, specInfo.getSpecCode(), specInfo.getPrice(), specInfo.getStock());
        addSpec(2, specInfo.getUnit(), specInfo.getWeight(), specInfo.getMinQuantity());
        addSpec(3, specInfo.getImageUrl(), specInfo.getDiscount(), specInfo.getSortOrder());
        addSpec(4, specInfo.getColorName(), specInfo.getOriginalPrice(), specInfo.getColorId());
        addSpec(5, specInfo.getSizeName(), specInfo.getLength(), specInfo.getSizeId());
        addSpec(6, specInfo.getMaterial(), specInfo.getWidth(), specInfo.getStatus());
        addSpec(7, specInfo.getBrand(), specInfo.getHeight(), specInfo.getCategoryId());
        addSpec(8, specInfo.getPackaging(), specInfo.getVolume(), specInfo.getPackCount());
        addSpec(9, specInfo.getRemark(), specInfo.getTaxRate(), specInfo.getWarehouseId());
        addSpec(10, specInfo.getBarcode(), specInfo.getRating(), specInfo.getSales());
        addSpec(11, specInfo.getShelfLocation(), specInfo.getCostPrice(), specInfo.getReserved());
        addSpec(12, specInfo.getSupplier(), specInfo.getSalePrice(), specInfo.getLeadDays());
        addSpec(13, specInfo.getNote(), specInfo.getBonus(), specInfo.getTag());
        addSpec(14, specInfo.getTagName(), specInfo.getScore(), specInfo.getRank());
        addSpec(15, specInfo.getRegion(), specInfo.getCost(), specInfo.getRegionId());
        addSpec(16, specInfo.getModel(), specInfo.getBasePrice(), specInfo.getModelId());
        addSpec(17, specInfo.getTitle(), specInfo.getMinPrice(), specInfo.getGroup());
        addSpec(18, specInfo.getSubtitle(), specInfo.getMaxPrice(), specInfo.getType());
        addSpec(19, specInfo.getImage2(), specInfo.getRatio(), specInfo.getPriority());
        addSpec(20, specInfo.getDetail(), specInfo.getMarketPrice(), specInfo.getFlag());
        // two cells per row
        int rows = specItems.size()/2 + specItems.size()%2;

        // The row count rounds up: 5 items give 5/2 + 5%2 = 3 rows, so the grid is set to 3 *
        // cellHeight, tall enough for every row.
        GridView gridView = findViewById(R.id.id_content);
        // LayoutParams here is LinearLayout's nested class, inherited by this view. The cast
        // therefore requires the grid's parent in the layout to be a LinearLayout.
        LayoutParams layoutParams = (LayoutParams)gridView.getLayoutParams();
        layoutParams.height = rows * cellHeight;
        gridView.setLayoutParams(layoutParams);

        // The adapter reads specItems directly, so on later calls a data-changed notice is enough
        // to show the new list.
        if (adapter == null) {
            adapter = new SpecAdapter();
            gridView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    public int getRowNo() {
        return rowNo;
    }

    public String getSelectedDescription() {
        // These getters read the item at the selected position and return an empty string, -1, 0
        // or 0.0f when nothing is selected. getSelectedIndex returns the item's 1-to-20 index, not
        // its position.
        return selectedIndex >= 0 ? specItems.get(selectedIndex).getDescription() : "";
    }

    public int getSelectedIndex() {
        return selectedIndex >= 0 ? specItems.get(selectedIndex).getIndex() : -1;
    }

    public float getSelectedPrice() {
        return selectedIndex >= 0 ? specItems.get(selectedIndex).getPrice() : 0.0f;
    }

    public int getSelectedQuantity() {
        return selectedIndex >= 0 ? specItems.get(selectedIndex).getQuantity() : 0;
    }

    public String getTitle() {
        return title;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        selectListener = listener;
    }

    public void setReserveQty(int reserve) {
        if(this.reserveQty != reserve) {
            this.reserveQty = reserve;
            // Example: raising the reserve from 1 to 3 while the selected item has a stock of 2
            // drops the selection. The redraw then shows every cell with stock below 3 as
            // disabled. The select listener is not called in this case.
            if(getSelectedQuantity() < reserve && selectedIndex >= 0) { selectedIndex = -1; }
            if(adapter != null) { adapter.notifyDataSetChanged(); }
        }
    }

    private void addSpec(final int index, final String spec, final float price, final int stock) {
        // TextUtils.isEmpty treats null and "" alike, so either one drops the slot.
        if(!TextUtils.isEmpty(spec)) {
            SpecItem specItem = new SpecItem();
            specItem.setIndex(index);
            specItem.setDescription(spec);
            specItem.setPrice(price);
            specItem.setQuantity(stock);
            specItems.add(specItem);
        }
    }

    private void init(Context context) {
        this.context = context;
        cellHeight = AppUtils.dpToPx(context, 45);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shopping_item_spec, this);
        GridView gridView = findViewById(R.id.id_content);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                SpecItem specItem = specItems.get(position);
                // Cells below the reserve are drawn but ignore taps. With reserveQty 2, a stock of
                // 1 is ignored and a stock of 2 is selected. Tapping the selected cell again keeps
                // it selected and calls the listener again.
                if(reserveQty <= specItem.getQuantity()) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    if(selectListener != null) { selectListener.onSpecSelected(ShopItemSpecView.this, rowNo, specItem.getIndex(), specItem.getDescription(), specItem.getPrice(), specItem.getQuantity()); }
                }
            }
        });
    }

    private class SpecAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return specItems.size();
        }

        @Override
        public Object getItem(int position) {
            return specItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is a padded FrameLayout holding one centered TextView. Recycled cells
            // keep that structure and are only rebound below.
            if(convertView == null) {
                convertView = new FrameLayout(context);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
                convertView.setPadding(AppUtils.dpToPx(context, 8), 0, AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 5));
                TextView cellView = new TextView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                cellView.setLayoutParams(layoutParams);
                cellView.setGravity(Gravity.CENTER);
                cellView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                cellView.setTextSize(13);
                ((FrameLayout)convertView).addView(cellView);
            }

            final SpecItem specItem = specItems.get(position);
            // The selected cell gets the chosen background and bold text. Other cells get the
            // normal or disabled background, depending on whether their stock reaches reserveQty.
            // Text color depends only on stock against reserveQty, whether or not the cell is
            // selected.
            for(int i = 0; i < ((FrameLayout)convertView).getChildCount(); i++) {
                if(((FrameLayout) convertView).getChildAt(i) instanceof TextView) {
                    View view = ((FrameLayout)convertView).getChildAt(i);
                    TextView textView = (TextView)view;
                    textView.setText(specItem.getDescription());
                    if(position == selectedIndex) {
                        view.setBackgroundResource(R.drawable.shape_shopping_item_chosen);
                        textView.getPaint().setFakeBoldText(true);
                    }
                    else {
                        if(specItem.getQuantity() >= reserveQty) {
                            view.setBackgroundResource(R.drawable.shape_shopping_item_normal);
                        }
                        else {
                            view.setBackgroundResource(R.drawable.shape_shopping_item_disable);
                        }
                        textView.getPaint().setFakeBoldText(false);
                    }
                    if(specItem.getQuantity() >= reserveQty) {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }
                    else {
                        textView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray_a0a0a0));
                    }
                }
            }
            return convertView;
        }
    }
}

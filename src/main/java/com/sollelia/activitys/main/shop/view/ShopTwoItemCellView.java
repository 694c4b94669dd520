/*
 * Two-column product row. bindGoods stores the left and right WorkoutPlan for the click listeners,
 * then hands each plan, with its own column's image and text views, to bindItem. bindItem fills a
 * column with the same rules as the single-product cell. Each column's tap opens its own plan
 * through ReminderLauncher, so bindGoods must run before either column is tapped. A null plan
 * leaves its column invisible but still in place, so a lone item stays at half width.
 */
package com.sollelia.activitys.main.shop.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.ReminderLauncher;

import com.sollelia.R;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.view.imageview.SKImageView;

public class ShopTwoItemCellView extends LinearLayout {

    Context context;
    int itemWidth;

    WorkoutPlan leftGoods;
    WorkoutPlan rightGoods;

    public ShopTwoItemCellView(Context context, int width) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_shop_two_goods, this);

        // Each column gets half of the row width after 32 dp is taken off; for a 1080 px row where
        // 32 dp is 96 px, that is (1080 - 96) / 2 = 492 px.
        itemWidth = (width - AppUtils.dpToPx(context, 32.0F)) / 2;

        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderLauncher.openBannerTarget(context, leftGoods, 1);
            }
        });

        findViewById(R.id.right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderLauncher.openBannerTarget(context, rightGoods, 1);
            }
        });
    }

    /**
     * Fills one column from data. For a non-null plan, the container's visibility and enabled
     * state, the image and the three texts are all set on every call, so a reused row keeps
     * nothing from an earlier plan.
     */
    private void bindItem(WorkoutPlan data, View container, SKImageView imageView, TextView titleTv, TextView priceTv, TextView originPriceTv) {
        // INVISIBLE rather than GONE keeps the empty column's width, so the other column does not
        // stretch across the row.
        if (data == null) {
            container.setVisibility(View.INVISIBLE);
            return;
        }

        container.setVisibility(View.VISIBLE);

        String url;
        int w, h;
        // When getTotalSets() is 1, the tagline, getRestCount2() and getMaxRounds() give the URL
        // and size; for any other value, the image URL, calories and difficulty give them.
        if (data.getTotalSets() == 1) {
            url = data.getTagline();
            w = data.getRestCount2();
            h = data.getMaxRounds();
        } else {
            url = data.getImageUrl();
            w = data.getCalories();
            h = data.getDifficulty();
        }

        // A zero width or height hides the image, which also keeps the division below from
        // dividing by zero.
        if (TextUtils.isEmpty(url) || w == 0 || h == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            imageView.loadImage(url, 0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            // The height follows the source ratio in integer math: with itemWidth 492 and a 600 x
            // 800 source, the height is 492 * 800 / 600 = 656 px.
            lp.height = itemWidth * h / w;
            imageView.setLayoutParams(lp);
        }

        // A repetitions value of 9 disables the column's tap and hides its texts while keeping
        // their space; any other value enables the tap and shows them again.
        if (data.getRepetitions() == 9) {
            container.setEnabled(false);
            titleTv.setVisibility(View.INVISIBLE);
            priceTv.setVisibility(View.INVISIBLE);
            originPriceTv.setVisibility(View.INVISIBLE);
        } else {
            container.setEnabled(true);
            titleTv.setVisibility(View.VISIBLE);
            priceTv.setVisibility(View.VISIBLE);
            originPriceTv.setVisibility(View.VISIBLE);

            titleTv.setText(data.getTitle());
            priceTv.setText(context.getString(R.string.rmb) + " " + AppUtils.formatDecimal(data.getWeightFactor(), 2));

            // The struck-through price is shown only for a non-empty getCategory(), padded with
            // one space on each side; when it is empty that view is GONE.
            if (TextUtils.isEmpty(data.getCategory())) {
                originPriceTv.setVisibility(View.GONE);
            } else {
                originPriceTv.setVisibility(View.VISIBLE);
                originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originPriceTv.setText(" " + data.getCategory() + " ");
            }
        }
    }

    /**
     * The click listeners read leftGoods and rightGoods, so these fields are replaced before the
     * columns are filled.
     */
    public void bindGoods(WorkoutPlan item1, WorkoutPlan item2) {
        leftGoods = item1;
        rightGoods = item2;

        View itemView1 = findViewById(R.id.left_layout);
        SKImageView imageView1 = findViewById(R.id.iv_img_1);
        TextView titleTv1 = findViewById(R.id.product_name_tv1);
        TextView priceTv1 = findViewById(R.id.product_price_tv1);
        TextView originPriceTv1 = findViewById(R.id.product_origin_price_tv1);

        bindItem(item1, itemView1, imageView1, titleTv1, priceTv1, originPriceTv1);

        View itemView2 = findViewById(R.id.right_layout);
        SKImageView imageView2 = findViewById(R.id.iv_img_2);
        TextView titleTv2 = findViewById(R.id.product_name_tv2);
        TextView priceTv2 = findViewById(R.id.product_price_tv2);
        TextView originPriceTv2 = findViewById(R.id.product_origin_price_tv2);

        bindItem(item2, itemView2, imageView2, titleTv2, priceTv2, originPriceTv2);
    }
}

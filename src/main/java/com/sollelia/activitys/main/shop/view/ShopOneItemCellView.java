/*
 * Single-product cell that shows one WorkoutPlan as an image sized to the content width, a title,
 * a price and a struck-through second price. Tapping its item layout opens the plan's target
 * through ReminderLauncher. The constructor fixes the content width and wires the click, and
 * setData stores the plan the listener reads, so setData must run before a tap. Each setData call
 * sets the visibility of the image and all three text views again, so a reused cell carries no
 * visibility over from an earlier plan.
 */
package com.sollelia.activitys.main.shop.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.ReminderLauncher;

import com.sollelia.R;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.view.imageview.SKImageView;

public class ShopOneItemCellView extends FrameLayout {

    Context context;
    int cellWidth;
    int contentWidth;
    View clickView;

    WorkoutPlan goods;

    public ShopOneItemCellView(Context context, int width) {
        super(context);
        this.context = context;
        this.cellWidth = width;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_shop_one_goods, this);

        clickView = findViewById(R.id.ll_item);

        // The image is scaled against the cell width less 24 dp, not against the full cell width.
        contentWidth = width - AppUtils.dpToPx(context, 24.0F);

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderLauncher.openBannerTarget(context, goods, 1);
            }
        });
    }

    public void setData(WorkoutPlan data) {
        this.goods = data;

        SKImageView imageView = findViewById(R.id.iv_image);
        TextView titleTv = findViewById(R.id.product_name_tv);
        TextView priceTv = findViewById(R.id.product_price_tv);
        TextView originPriceTv = findViewById(R.id.product_origin_price_tv);

        String url;
        int w, h;
        // When getTotalSets() is 1, the URL and the width and height that give the ratio come from
        // getTagline(), getRestCount2() and getMaxRounds(); for any other value they come from the
        // image URL, calories and difficulty.
        if (goods.getTotalSets() == 1) {
            url = goods.getTagline();
            w = goods.getRestCount2();
            h = goods.getMaxRounds();
        } else {
            url = goods.getImageUrl();
            w = goods.getCalories();
            h = goods.getDifficulty();
        }

        // A zero width would make the ratio below divide by zero and a zero height would give no
        // image, so in either case the image is hidden instead of sized.
        if (TextUtils.isEmpty(url) || w == 0 || h == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            imageView.loadImage(url, 0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            // Integer math keeps the source ratio: a content width of 1000 px with a 750 x 500
            // source gives 1000 * 500 / 750 = 666 px.
            lp.height = contentWidth * h / w;
            imageView.setLayoutParams(lp);
        }

        // A repetitions value of 9 disables the tap and makes the texts INVISIBLE rather than
        // GONE, so they keep their space and the cell keeps the height of a normal product.
        if (goods.getRepetitions() == 9) {
            clickView.setEnabled(false);
            titleTv.setVisibility(View.INVISIBLE);
            priceTv.setVisibility(View.INVISIBLE);
            originPriceTv.setVisibility(View.INVISIBLE);
        } else {
            clickView.setEnabled(true);
            titleTv.setVisibility(View.VISIBLE);
            priceTv.setVisibility(View.VISIBLE);
            originPriceTv.setVisibility(View.VISIBLE);

            titleTv.setText(goods.getTitle());
            // The price text joins the R.string.rmb string, a space and getWeightFactor() passed
            // to AppUtils.formatDecimal with 2.
            priceTv.setText(context.getString(R.string.rmb) + " " + AppUtils.formatDecimal(goods.getWeightFactor(), 2));

            // The struck-through second price comes from getCategory() and is shown only when that
            // value is non-empty, padded with one space on each side.
            if (TextUtils.isEmpty(goods.getCategory())) {
                originPriceTv.setVisibility(View.GONE);
            } else {
                originPriceTv.setVisibility(View.VISIBLE);
                originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                originPriceTv.setText(" " + goods.getCategory() + " ");
            }
        }
    }
}

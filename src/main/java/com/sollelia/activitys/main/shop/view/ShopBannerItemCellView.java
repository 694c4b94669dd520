package com.sollelia.activitys.main.shop.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import util.ReminderLauncher;

import com.sollelia.R;
import com.sollelia.model.WorkoutPlan;
import com.sollelia.view.imageview.SKImageView;

/**
 * Full-width banner cell. The image height follows the plan's own width/height ratio, and tapping
 * the image opens the target through ReminderLauncher.
 */
public class ShopBannerItemCellView extends FrameLayout {

    Context context;
    int cellWidth;

    WorkoutPlan goods;
    SKImageView imageView;

    public ShopBannerItemCellView(Context context, int width) {
        super(context);
        this.context = context;
        this.cellWidth = width;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_shop_banner_one, this);

        imageView = findViewById(R.id.iv_image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderLauncher.openBannerTarget(context, goods, 1);
            }
        });
    }

    public void setData(WorkoutPlan data) {
        this.goods = data;

        String url;
        int w, h;
        // When getTotalSets() is 1, the image and its size come from getTagline(), getRestCount2()
        // and getMaxRounds(). Otherwise they come from the image URL, calories and difficulty.
        if (goods.getTotalSets() == 1) {
            url = goods.getTagline();
            w = goods.getRestCount2();
            h = goods.getMaxRounds();
        } else {
            url = goods.getImageUrl();
            w = goods.getCalories();
            h = goods.getDifficulty();
        }

        // A zero width or height would divide by zero below, so such items hide the image and
        // return here.
        if (TextUtils.isEmpty(url) || w == 0 || h == 0) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);

        imageView.loadImage(url, 0);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)imageView.getLayoutParams();
        // Multiplying before dividing keeps integer precision: cellWidth 1080, w 750 and h 300
        // give 432.
        lp.height = cellWidth * h / w;
        imageView.setLayoutParams(lp);

        if (goods.getRepetitions() == 9) {
            imageView.setEnabled(false);
        } else {
            imageView.setEnabled(true);
        }
    }
}

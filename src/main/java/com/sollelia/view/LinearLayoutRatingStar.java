/*
 * Draws a horizontal row of five equal square star images and paints them from a fractional
 * rating. The star size comes from a layout attribute when one is given, otherwise from a 16 dp
 * default. setupStars builds the row once in each constructor. setStar can then be called any
 * number of times, because it resets every star before choosing its new picture.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import util.AppUtils;

import com.sollelia.R;

public class LinearLayoutRatingStar extends LinearLayout {
    /**
     * Star width and height in pixels. It is zero until set, and setupStars replaces a zero with
     * the default, so an attribute value of 0 also falls back to 16 dp.
     */
    int starSize;
    ImageView starOne;
    ImageView starTwo;
    ImageView starThree;
    ImageView starFour;
    ImageView starFive;

    public LinearLayoutRatingStar(Context context) {
        super(context);
        setupStars(context);
    }

    /**
     * 初始化
     * 默认16个dp宽的五角星，两个五角星之间间距为星宽的1/8
     */
    private void setupStars(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        if(starSize==0)
            starSize = AppUtils.dpToPx(context, 16);
        // Integer division, so a 20 px star gets a 2 px gap and a 32 px star a 4 px gap.
        int spaceSize = starSize/8;

        // The stars get no image here and stay blank until setStar is called.
        starOne = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        // Only the first star has no left margin, so gaps fall only between stars.
        starOne.setLayoutParams(layoutParams);
        starTwo = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        layoutParams.leftMargin = spaceSize;
        starTwo.setLayoutParams(layoutParams);
        starThree = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        layoutParams.leftMargin = spaceSize;
        starThree.setLayoutParams(layoutParams);
        starFour = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        layoutParams.leftMargin = spaceSize;
        starFour.setLayoutParams(layoutParams);
        starFive = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(starSize,starSize);
        layoutParams.leftMargin = spaceSize;
        starFive.setLayoutParams(layoutParams);

        addView(starOne);
        addView(starTwo);
        addView(starThree);
        addView(starFour);
        addView(starFive);

    }

    /**
     * Clearing all five to the default first keeps the result independent of the previous rating.
     */
    public void setStar(float rating){
        starOne.setImageResource(R.mipmap.ic_lesson_rating_star_default);
        starTwo.setImageResource(R.mipmap.ic_lesson_rating_star_default);
        starThree.setImageResource(R.mipmap.ic_lesson_rating_star_default);
        starFour.setImageResource(R.mipmap.ic_lesson_rating_star_default);
        starFive.setImageResource(R.mipmap.ic_lesson_rating_star_default);
        // Star n (counting from 1) is full when rating >= n and half when rating lies strictly
        // between n-1 and n. A rating of 2.5 gives full, full, half, empty, empty, while exactly
        // 2.0 gives two full and three empty. Zero or a negative rating leaves all five empty, and
        // anything from 5 up fills all five.
        if(rating>0&&rating<1)
            starOne.setImageResource(R.mipmap.ic_lesson_rating_star_half);
        else if(rating>=1)
            starOne.setImageResource(R.mipmap.ic_lesson_rating_star_select);

        if(rating>1&&rating<2)
            starTwo.setImageResource(R.mipmap.ic_lesson_rating_star_half);
        else if(rating>=2)
            starTwo.setImageResource(R.mipmap.ic_lesson_rating_star_select);

        if(rating>2&&rating<3)
            starThree.setImageResource(R.mipmap.ic_lesson_rating_star_half);
        else if(rating>=3)
            starThree.setImageResource(R.mipmap.ic_lesson_rating_star_select);

        if(rating>3&&rating<4)
            starFour.setImageResource(R.mipmap.ic_lesson_rating_star_half);
        else if(rating>=4)
            starFour.setImageResource(R.mipmap.ic_lesson_rating_star_select);

        if(rating>4&&rating<5)
            starFive.setImageResource(R.mipmap.ic_lesson_rating_star_half);
        else if(rating>=5)
            starFive.setImageResource(R.mipmap.ic_lesson_rating_star_select);
    }

    public LinearLayoutRatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before setupStars runs, so a custom star_size is in place before the
        // stars are sized; without the attribute starSize stays 0 and the default applies.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.CustomView);
        if(a.hasValue(R.styleable.CustomView_CustomView_star_size))
            starSize = a.getDimensionPixelSize(R.styleable.CustomView_CustomView_star_size,0);
        a.recycle();

        setupStars(context);

    }
}

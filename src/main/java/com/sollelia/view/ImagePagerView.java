/*
 * Shows a swipeable set of images with a row of page dots, built from file paths, URLs, resource
 * ids or bitmaps. Each loader rebuilds the images list and the dots together and gives the dot for
 * page n the view id n. It then attaches or refreshes one shared adapter and highlights the dot
 * for the current page. The page listener keeps the highlighted dot in step as the user swipes,
 * and a handler advances one page per message, wrapping to the start.
 */
package com.sollelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerView extends RelativeLayout {

  Context context;
  SKViewPager viewPager;
  LinearLayout dotLayout;
  List images;
  /**
   * Pixel sizes set in init: 15 dp dots spaced 5 dp apart.
   */
  int dotSize, dotSpacing;

  int interval = 5000;

  final int typeFile = 0, typeUrl = 1, typeBitmap = 2;
  int sourceType = typeBitmap;

  public ImagePagerView(Context context) {
    super(context);
    init(context);
  }

  public ImagePagerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }


  private ImageView createDot(int id) {
    ImageView imgView = new ImageView(context);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dotSize, dotSize);
    // Only dots after the first get a left gap, so spacing appears between dots and not before the
    // row.
    if (id > 0) params2.leftMargin = dotSpacing;
    imgView.setLayoutParams(params2);
    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
    // The id equals the page index, which is what setDotFocus matches on.
    imgView.setId(id);
    return imgView;
  }

  private ImageView createBitmapView(Bitmap bitmap) {
    ImageView imageView = new ImageView(context);
    // Sized to this view's width and height at the moment of the call.
    LayoutParams params = new LayoutParams(getWidth(), getHeight());
    imageView.setLayoutParams(params);
    imageView.setImageBitmap(bitmap);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    return imageView;
  }

  private ImageView createUrlView(String urlImage) {
    SKImageView imageView = new SKImageView(context);
    LayoutParams params = new LayoutParams(getWidth(), getHeight());
    imageView.setLayoutParams(params);
    imageView.loadImage(urlImage, 0);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    return imageView;
  }

  private void init(Context context) {
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_image_pager, this);
    viewPager = (SKViewPager) findViewById(R.id.viewPager);
    dotLayout = (LinearLayout) findViewById(R.id.layoutDot);
    // Lifts the dots by a tenth of the height, but only if the view already has a height at this
    // point.
    if (getHeight() > 0) {
      RelativeLayout.LayoutParams params = (LayoutParams) dotLayout.getLayoutParams();
      params.bottomMargin = getHeight() / 10;
      dotLayout.setLayoutParams(params);
    }

    viewPager.setOnPageChangeListener(pageListener);
    dotSize = AppUtils.dpToPx(context, 15.0F);
    dotSpacing = AppUtils.dpToPx(context, 5.0F);
  }

  public void loadImages(String[] paths, int type) {
    images = new ArrayList();
    dotLayout.removeAllViews();
    // Skipped entries, such as undecodable files or empty paths, get no page and no dot, so dot
    // ids stay equal to page indexes.
    for (int i = 0; i < paths.length; i++) {
      // Only typeFile decodes locally; any other type value is treated as a URL.
      if (type == typeFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(paths[i]);
        if (bitmap != null) {
          images.add(createBitmapView(bitmap));
          dotLayout.addView(createDot(images.size() - 1));
        }
      } else {
        if (!TextUtils.isEmpty(paths[i])) {
          images.add(createUrlView(paths[i]));
          dotLayout.addView(createDot(images.size() - 1));
        }
      }
    }

    // The adapter is created once and reused; notifyDataSetChanged makes the pager re-query
    // getItemPosition for pages from the old list.
    if (viewPager.getAdapter() == null) {
      viewPager.setAdapter(new ImagePagerAdapter());
    } else viewPager.getAdapter().notifyDataSetChanged();
    // Runs right after the dots are rebuilt so that one dot is highlighted before any swipe.
    setDotFocus(viewPager.getCurrentItem());

    // With one image or none, the dot row is hidden.
    if (images.size() > 1) {
      dotLayout.setVisibility(VISIBLE);
    } else dotLayout.setVisibility(GONE);
  }

  public void setData(int[] resourceIds) {
    images = new ArrayList();
    dotLayout.removeAllViews();
    for (int i = 0; i < resourceIds.length; i++) {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceIds[i]);
      if (bitmap != null) {
        images.add(createBitmapView(bitmap));
        dotLayout.addView(createDot(images.size() - 1));
      }
    }

    if (viewPager.getAdapter() == null) {
      viewPager.setAdapter(new ImagePagerAdapter());
    } else viewPager.getAdapter().notifyDataSetChanged();
    setDotFocus(viewPager.getCurrentItem());

    if (images.size() > 1) {
      dotLayout.setVisibility(VISIBLE);
    } else dotLayout.setVisibility(GONE);
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setData(Bitmap[] bitmaps) {
    images = new ArrayList();
    dotLayout.removeAllViews();
    for (int i = 0; i < bitmaps.length; i++) {
      if (bitmaps[i] != null) {
        images.add(createBitmapView(bitmaps[i]));
        dotLayout.addView(createDot(images.size() - 1));
      }
    }

    if (viewPager.getAdapter() == null) {
      viewPager.setAdapter(new ImagePagerAdapter());
    } else viewPager.getAdapter().notifyDataSetChanged();
    setDotFocus(viewPager.getCurrentItem());

    if (images.size() > 1) {
      dotLayout.setVisibility(VISIBLE);
    } else dotLayout.setVisibility(GONE);
  }

  // Advances to the next page, wrapping to the first one
  Handler autoScrollHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int nextIndex = viewPager.getCurrentItem() + 1;
      // The wrap back to page 0 jumps without the smooth scroll used for forward steps.
      if (nextIndex >= images.size()) {
        viewPager.setCurrentItem(0);
      } else viewPager.setCurrentItem(nextIndex, true);
    }
  };

  ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int i) {
      setDotFocus(i);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
  };

  private void setDotFocus(int index) {
    for (int i = 0; i < dotLayout.getChildCount(); i++) {
      View v = dotLayout.getChildAt(i);
      if (v instanceof ImageView) {
        // The matching id gets the circled icon; every other dot gets the filled one.
        if (v.getId() == index) {
          ((ImageView) v).setImageResource(R.drawable.ic_pagercircled);
        } else {
          ((ImageView) v).setImageResource(R.drawable.ic_pagerfilled);
        }
      }
    }
  }

  class ImagePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Each page is the prebuilt view itself, so isViewFromObject compares by identity.
      container.addView((View) images.get(position));
      return images.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the view that was returned for this page.
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
      // Views no longer in the list return POSITION_NONE, so the pager destroys and drops them
      // after a reload.
      int index = images.indexOf(object);
      return index >= 0 ? index : POSITION_NONE;
    }

  }
}

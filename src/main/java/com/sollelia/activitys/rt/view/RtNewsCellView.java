/*
 * Shows one news item in a list cell, choosing among four sub-layouts by the number of non-empty
 * image URLs (getEmailAddress(), getCity(), getCompany()) and the first image's width. setData()
 * works out the type and clears and re-inflates the container only when the type differs from the
 * last call. Otherwise the bind helpers reuse the title, info and image views cached from the last
 * inflation. Tapping the cell opens NewsDetailActivity with the card's fields and the first
 * non-empty image URL, and does nothing before setData() has run.
 */
package com.sollelia.activitys.rt.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.activitys.news.NewsDetailActivity;
import com.sollelia.model.ContactCard;
import com.sollelia.view.imageview.SKImageView;

public class RtNewsCellView extends RelativeLayout {
    /**
     * The view_rt_news_cell view with id detail_layout. Sub-layouts are inflated into it and
     * removed when the type changes.
     */
    LinearLayout container;

    Context context;
    int containerWidth;

    TextView titleView;

    TextView infoView;

    ContactCard newsInfo;

    SKImageView firstImage, secondImage, thirdImage;
    /**
     * 0 means nothing has been inflated yet, so the first setData() always counts as a change. 1
     * is text only, 2 is one large image, 3 is one small image and 4 is three images. The switch
     * in setData() uses these same literal values.
     */
    int layoutType = 0;
    final int oneImageType = 1;
    final int twoImageType = 2;
    final int threeImageType = 3;
    final int fourImageType = 4;

    public RtNewsCellView(Context context, int containWidth) {
        super(context);
        this.context = context;
        this.containerWidth = containWidth;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_rt_news_cell, this);

        container = findViewById(R.id.detail_layout);
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (newsInfo != null) {
                    // Takes the first non-empty URL in a fixed order (getEmailAddress(),
                    // getCity(), getCompany()), or null when all three are empty.
                    String imageUrl = null;
                    if (!TextUtils.isEmpty(newsInfo.getEmailAddress())) {
                        imageUrl = newsInfo.getEmailAddress();
                    } else if (!TextUtils.isEmpty(newsInfo.getCity())) {
                        imageUrl = newsInfo.getCity();
                    } else if (!TextUtils.isEmpty(newsInfo.getCompany())) {
                        imageUrl = newsInfo.getCompany();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("newsid", newsInfo.getExtension());
                    intent.putExtra("newstitle", newsInfo.getFirstName());
                    intent.putExtra("newsimageurl", imageUrl);
                    intent.putExtra("newswebpageurl", newsInfo.getCountry());
                    intent.putExtra("newsorigin", newsInfo.getLastName());
                    intent.putExtra("commentnum", newsInfo.getDepth());
                    intent.putExtra("credate", newsInfo.getStreet());
                    intent.setClass(RtNewsCellView.this.context, NewsDetailActivity.class);
                    RtNewsCellView.this.context.startActivity(intent);
                }
            }
        });
    }

    public void setData(ContactCard newsInfo) {
        this.newsInfo = newsInfo;

        // Every non-empty URL adds to imageCount, but only the first one found supplies imageUrl,
        // width and height. If only getCity() is set and getBirthDay() is 640, the count is 1 and
        // the width 640 is above 300, so the large type 2 is chosen. A width of 200 gives the
        // small type 3, and two or three URLs give type 4.
        int imageCount = 0;

        int newType = 0;
        boolean needChange = false;
        String imageUrl = null;
        int width = 0, height = 0;
        if (!TextUtils.isEmpty(newsInfo.getEmailAddress())) {
            imageCount++;
            imageUrl = newsInfo.getEmailAddress();
            width = newsInfo.getZip();
            height = newsInfo.getAge();
        }

        if (!TextUtils.isEmpty(newsInfo.getCity())) {
            imageCount++;
            if (imageCount == 1) {
                imageUrl = newsInfo.getCity();
                width = newsInfo.getBirthDay();
                height = newsInfo.getRank();
            }
        }
        if (!TextUtils.isEmpty(newsInfo.getCompany())) {
            imageCount++;
            if (imageCount == 1) {
                imageUrl = newsInfo.getCompany();
                width = newsInfo.getScore();
                height = newsInfo.getHeight();
            }
        }
        if (imageCount == 0) {
            newType = oneImageType;
            needChange = layoutType != newType;
        } else if (imageCount == 1) {
            if (width > 300) {
                newType = twoImageType;
                needChange = layoutType != newType;
            } else {
                newType = threeImageType;
                needChange = layoutType != newType;
            }
        } else {
            newType = fourImageType;
            needChange = layoutType != newType;
        }

        // The bind helpers inflate only when needChange is true and otherwise write into the
        // cached views, so layoutType must always match what the container holds.
        if (needChange) {
            container.removeAllViews();
            layoutType = newType;
        }

        switch (newType) {
            case 2:
                bindLargeImage(needChange, newsInfo.getFirstName(), newsInfo.getLastName(), newsInfo.getDepth(), newsInfo.getStreet(),
                        imageUrl, width, height);
                break;
            case 3:
                bindSmallImage(needChange, newsInfo.getFirstName(), newsInfo.getLastName(), newsInfo.getDepth(), newsInfo.getStreet(),
                        imageUrl, width, height);
                break;
            case 4:
                bindThreeImages(needChange, newsInfo);
                break;
            case 1:
            default:
                bindTextOnly(needChange, newsInfo.getFirstName(), newsInfo.getLastName(), newsInfo.getDepth(), newsInfo.getStreet());
                break;
        }
    }

    /**
     * Builds the info line from getLastName(), an optional comment count and a shortened date,
     * then sizes three image tiles across the row.
     */
    private void bindThreeImages(boolean layoutChanged, ContactCard item) {
        if (layoutChanged) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_news_image_3, container);
            container.setBackgroundResource(R.drawable.rt_cell_bg);

            titleView = container.findViewById(R.id.news_title);
            infoView = container.findViewById(R.id.news_info);

            firstImage = container.findViewById(R.id.news_image_1);
            secondImage = container.findViewById(R.id.news_image_2);
            thirdImage = container.findViewById(R.id.news_image_3);
        }
        titleView.setText(item.getFirstName());

        String infoText = item.getLastName();
        if (item.getDepth() > 0) {
            infoText += "    " + item.getDepth() + " " + context.getString(R.string.comment_num);
        }
        if (!TextUtils.isEmpty(item.getStreet())) {
            // A string of 10 or more characters keeps characters 5 to 9, so "abcdefghijkl" shows
            // as "fghij". A shorter string is shown whole.
            if (item.getStreet().length() >= 10) {
                infoText += "    " + item.getStreet().substring(5, 10);
            } else {
                infoText += "    " + item.getStreet();
            }
        }
        infoView.setText(infoText);
        // The row width minus two paddings and two image margins, split into three. With a
        // 1080-pixel row, 30-pixel padding and 10-pixel margin: 1080 - 60 - 20 = 1000, so each
        // tile is 333 pixels wide.
        int imageLayoutWidth = containerWidth - (int) context.getResources().getDimension(R.dimen.news_detail_padding) * 2
                - (int) context.getResources().getDimension(R.dimen.news_detail_image_margin) * 2;
        int width = imageLayoutWidth / 3;

        bindImage(firstImage, width, item.getEmailAddress(), item.getZip(), item.getAge());
        bindImage(secondImage, width, item.getCity(), item.getBirthDay(), item.getRank());
        bindImage(thirdImage, width, item.getCompany(), item.getScore(), item.getHeight());
    }

    /**
     * An empty URL makes the tile INVISIBLE rather than GONE, so it still takes its column. The
     * height follows the original aspect ratio: a 333-pixel tile for a 600x400 image is 333 * 400
     * / 600 = 222. With no size it uses 30/43, giving 333 * 30 / 43 = 232 after integer
     * truncation.
     */
    private void bindImage(SKImageView view, int width, String url, int orignalWidth, int orignalHeight) {

        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        int height = 0;
        if (orignalWidth > 0 && orignalHeight > 0) {
            height = width * orignalHeight / orignalWidth;
        } else {
            height = width * 30 / 43;
        }

        view.loadImage(url, 0);

        // Assumes the image sits directly inside a LinearLayout in every sub-layout.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        lParams.height = height;
        view.setLayoutParams(lParams);
    }

    /**
     * The image spans the full row minus both paddings. Without a known size it uses a 7/16 ratio:
     * a 1020-pixel width gives 1020 * 7 / 16 = 446.
     */
    private void bindLargeImage(boolean layoutChanged, String titleText, String infoText, int commentNum, String date, String url,
                                int orignalWidth, int orignalHeight) {
        if (layoutChanged) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_news_a, container);
            container.setBackgroundResource(R.drawable.rt_cell_bg);

            titleView = container.findViewById(R.id.news_title);
            infoView = container.findViewById(R.id.news_info);
            firstImage = container.findViewById(R.id.news_image);
        }
        titleView.setText(titleText);
        if (commentNum > 0) {
            infoText += "    " + commentNum + " " + context.getString(R.string.comment_num);
        }

        if (!TextUtils.isEmpty(date)) {
            if (date.length() >= 10) {
                infoText += "    " + date.substring(5, 10);
            } else {
                infoText += "    " + date;
            }
        }
        infoView.setText(infoText);
        int imageLayoutWidth = containerWidth - (int) context.getResources().getDimension(R.dimen.news_detail_padding) * 2;
        int height = 0;
        if (orignalWidth > 0 && orignalHeight > 0) {
            height = imageLayoutWidth * orignalHeight / orignalWidth;
        } else {
            height = imageLayoutWidth * 7 / 16;
        }

        firstImage.loadImage(url, 0);

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) firstImage.getLayoutParams();
        lParams.height = height;
        firstImage.setLayoutParams(lParams);

    }

    /**
     * Same text building as the large layout, but the single image gets the one-third tile width
     * used by the three-image layout, with the 30/43 fallback ratio.
     */
    private void bindSmallImage(boolean layoutChanged, String titleText, String infoText, int commentNum, String date, String url,
                                int orignalWidth, int orignalHeight) {
        if (layoutChanged) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_news_a2, container);
            container.setBackgroundResource(R.drawable.rt_cell_bg);

            titleView = container.findViewById(R.id.news_title);
            infoView = container.findViewById(R.id.news_info);

            firstImage = container.findViewById(R.id.news_image);
        }
        titleView.setText(titleText);
        if (commentNum > 0) {
            infoText += "    " + commentNum + " " + context.getString(R.string.comment_num);
        }

        if (!TextUtils.isEmpty(date)) {
            if (date.length() >= 10) {
                infoText += "    " + date.substring(5, 10);
            } else {
                infoText += "    " + date;
            }
        }
        infoView.setText(infoText);
        int imageLayoutWidth = containerWidth - (int) context.getResources().getDimension(R.dimen.news_detail_padding) * 2
                - (int) context.getResources().getDimension(R.dimen.news_detail_image_margin) * 2;
        int width = imageLayoutWidth / 3;
        int height = 0;
        if (orignalWidth > 0 && orignalHeight > 0) {
            height = width * orignalHeight / orignalWidth;
        } else {
            height = width * 30 / 43;
        }

        firstImage.loadImage(url, 0);

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) firstImage.getLayoutParams();
        lParams.height = height;
        firstImage.setLayoutParams(lParams);

    }

    /**
     * Only title and info are set. The layout has no image, so firstImage is not reassigned here.
     */
    private void bindTextOnly(boolean layoutChanged, String titleText, String infoText, int commentNum, String date) {
        if (layoutChanged) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_news_b, container);
            container.setBackgroundResource(R.drawable.rt_cell_bg);
            titleView = container.findViewById(R.id.news_title);
            infoView = container.findViewById(R.id.news_info);
        }
        titleView.setText(titleText);
        if (commentNum > 0) {
            infoText += "    " + commentNum + " " + context.getString(R.string.comment_num);
        }

        if (!TextUtils.isEmpty(date)) {
            if (date.length() >= 10) {
                infoText += "    " + date.substring(5, 10);
            } else {
                infoText += "    " + date;
            }
        }
        infoView.setText(infoText);

    }

}

/*
 * Shows one promotion, picked by id, as a banner with an optional header, image and tag text, and
 * runs the promotion's action when tapped. Callers first call configure to set the slot, the id,
 * the height cap and which parts to hide, then call refresh to pick the promotion and fill the
 * views. clear hides the banner until the next refresh.
 */
package com.sollelia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.PromotionHelper;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.imageview.SKImageView;

public class AdBannerView extends LinearLayout {
    UploadConfig ad;
    Context context;
    int slot;
    int adId;
    int maxHeight;
    boolean hideImage, hideText;


    public AdBannerView(Context context) {
        super(context);
        initView(context);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ad_banner, this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any successful refresh, or after clear, do nothing because ad is
                // null.
                if (ad != null) {
                    PromotionHelper.executeAction(AdBannerView.this.context, slot, ad, true);
                }
            }
        });
        this.context = context;
        // -1 means no id is configured, so a refresh before configure hides the banner instead of
        // picking a promotion.
        adId = -1;
    }


    public void clear() {
        ad = null;
        setVisibility(GONE);
    }

    public void refresh() {
        // A negative id or a null pick hides the whole banner and skips the image and text setup.
        if (adId < 0) {
            ad = null;
        } else {
            ad = PromotionHelper.pickPromotion(context, adId);
        }
        if (ad == null) {
            setVisibility(GONE);
            return;
        } else setVisibility(VISIBLE);

        // When the image is hidden, its view keeps the GONE state set by configure and nothing is
        // loaded.
        if (!hideImage) {
            SKImageView imgIcon = (SKImageView) findViewById(R.id.app_img);
            if (TextUtils.isEmpty(ad.getToken())) {
                imgIcon.setVisibility(GONE);
            } else {
                imgIcon.setVisibility(VISIBLE);
                imgIcon.loadImage(ad.getToken(), 0);


                LinearLayout.LayoutParams layoutParams = (LayoutParams) imgIcon.getLayoutParams();
                if (maxHeight > 0) {
                    // Height scales maxHeight by getBatchSize / getTimeout, multiplying before the
                    // integer divide: maxHeight 400, batch size 1 and timeout 2 give 200 px.
                    // Unless both values are positive it falls back to a quarter of maxHeight, and
                    // with no maxHeight it uses a fixed 80 dp.
                    if (ad.getTimeout() > 0 && ad.getBatchSize() > 0) {
                        layoutParams.height = maxHeight * ad.getBatchSize() / ad.getTimeout();
                    } else {
                        layoutParams.height = maxHeight / 4;
                    }
                } else {
                    layoutParams.height = AppUtils.dpToPx(context, 80.0F);
                }
                imgIcon.setLayoutParams(layoutParams);

            }
        }

        if (!hideText) {
            TextView textTag = (TextView) findViewById(R.id.app_tag);
            // An empty tag hides the tag view so no blank line is left.
            if (TextUtils.isEmpty(ad.getTag())) {
                textTag.setVisibility(GONE);
            } else {
                textTag.setVisibility(VISIBLE);
                textTag.setText(ad.getTag());
            }
        }
    }

    public void configure(int slot, int adId, int maxHeight,
                          boolean hideHeader, boolean hideImage, boolean hideText) {
        this.slot = slot;
        this.adId = adId;
        this.maxHeight = maxHeight;
        this.hideImage = hideImage;
        this.hideText = hideText;
        // Only visibility is set here; content is filled in by the next refresh.
        if (hideHeader) {
            findViewById(R.id.layoutHeader).setVisibility(GONE);
        } else findViewById(R.id.layoutHeader).setVisibility(VISIBLE);

        if (hideImage) {
            findViewById(R.id.app_img).setVisibility(GONE);
        } else findViewById(R.id.app_img).setVisibility(VISIBLE);

        if (hideText) {
            findViewById(R.id.app_tag).setVisibility(GONE);
        } else findViewById(R.id.app_tag).setVisibility(VISIBLE);
    }
}

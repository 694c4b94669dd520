/*
 * Shows one membership price option inflated from a layout. setData fills the name, price,
 * struck-through original price and tag from a PriceQuote, and switches between a centred and a
 * left-aligned price layout through setAlignCenter. Taps on the inner container reach the
 * registered OnMemberItemClickListener with the id stored by setData. setEnabled enables the
 * container and restyles the tag only while it is visible, so it should be called after setData
 * has shown or hidden the tag.
 */
package com.sollelia.activitys.member.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.PriceQuote;

public class MemberItemView extends FrameLayout {
    /**
     * Kept from construction for the dp-to-pixel conversions in setAlignCenter and setEnabled.
     */
    private Context context;

    private ConstraintLayout container;
    private TextView nameText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView tagText;

    /**
     * Set from the quote's revision in setData; a click before any setData reports 0.
     */
    private int itemId;
    /**
     * Records the layout last applied. It starts false, so a first setAlignCenter(false) changes
     * nothing and the inflated layout's own constraints stay in place.
     */
    private boolean alignCenter;
    OnMemberItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) itemClickListener.onItemClick(MemberItemView.this, itemId);
        }
    };

    public interface OnMemberItemClickListener {
        void onItemClick(MemberItemView targetView, int memberId);
    }

    public MemberItemView(Context context) {
        super(context);

        initView(context);
    }

    public MemberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.alignCenter = false;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_member_item, this);

        container = (ConstraintLayout) findViewById(R.id.layout_container);
        nameText = (TextView) findViewById(R.id.textview_title);
        priceText = (TextView) findViewById(R.id.textview_price);
        originalPriceText = (TextView) findViewById(R.id.textview_price_original);
        tagText = (TextView) findViewById(R.id.textview_tag);

        nameText.getPaint().setFakeBoldText(true);
        ((TextView)findViewById(R.id.textview_currency)).getPaint().setFakeBoldText(true);

        // Clicks are taken on the inner container rather than on this frame, and setEnabled
        // disables that container too, so a disabled item reports no clicks.
        container.setOnClickListener(clickListener);
    }

    public String getPriceText() {
        return priceText.getText().toString();
    }

    public void setAlignCenter(boolean aligned) {
        // Returning on an unchanged value avoids reapplying the same layout params and requesting
        // a new layout.
        if (alignCenter == aligned) return;
        alignCenter = aligned;

        TextView currencyText = (TextView) findViewById(R.id.textview_currency);
        // Centred: the name is tied to both parent edges, the price is centred between the parent
        // edges, and the currency sign hangs 4dp to the left of the price.
        if (alignCenter) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftMargin = 0;
            nameText.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) priceText.getLayoutParams();
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            params.leftMargin = 0;
            priceText.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) currencyText.getLayoutParams();
            params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            params.leftMargin = 0;
            params.rightToLeft = priceText.getId();
            params.rightMargin = AppUtils.dpToPx(context, 4);
            currencyText.setLayoutParams(params);
        }
        else {
            // Left-aligned: the currency sign is pinned 16dp from the parent's left and the price
            // follows it with a 2dp gap. The name's right constraint is dropped, so it sits 16dp
            // from the left.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
            params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            params.leftMargin = AppUtils.dpToPx(context, 16);
            nameText.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) priceText.getLayoutParams();
            params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            params.leftToRight = currencyText.getId();
            params.leftMargin = AppUtils.dpToPx(context, 2);
            priceText.setLayoutParams(params);

            params = (ConstraintLayout.LayoutParams) currencyText.getLayoutParams();
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftMargin = AppUtils.dpToPx(context, 16);
            params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
            params.rightMargin = 0;
            currencyText.setLayoutParams(params);
        }
    }


    public void setData(PriceQuote item) {
        itemId = item.getRevision();

        nameText.setText(item.getCurrency());

        // A non-empty channel string replaces the numeric price. Otherwise the amount goes through
        // String.valueOf (30.0 gives "30.0") and then trimTrailingZeros.
        if (TextUtils.isEmpty(item.getChannel())) {
            priceText.setText(AppUtils.trimTrailingZeros(String.valueOf(item.getAmount())));
        }else {
            priceText.setText(item.getChannel());
        }

        // Without terms there is no crossed-out price, so the price is centred; with terms the
        // layout returns to the left-aligned form.
        if (TextUtils.isEmpty(item.getTerms())) {
            originalPriceText.setVisibility(GONE);

            setAlignCenter(true);
        }
        else {
            originalPriceText.setVisibility(VISIBLE);
            // setFlags replaces every paint flag, so anti-aliasing has to be set again alongside
            // the strike-through.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The padding spaces make the strike-through line extend past the first and last
            // characters.
            originalPriceText.setText(" " + item.getTerms() + " ");

            setAlignCenter(false);
        }

        if (TextUtils.isEmpty(item.getValidUntil())) {
            tagText.setVisibility(GONE);
        }
        else {
            tagText.setVisibility(VISIBLE);
            tagText.setText(item.getValidUntil());
        }
    }

    /**
     * The tag is restyled only while it is visible. A tag shown later by setData keeps its old
     * colours until this method is called again.
     */
    @Override
    public void setEnabled(boolean selected) {
        super.setEnabled(selected);

        container.setEnabled(selected);

        if (tagText.getVisibility() == VISIBLE) {
            if (selected) {
                tagText.setTextColor(0xFF000000);
                tagText.setBackgroundResource(R.drawable.ripple_light_background);
            }
            else {
                tagText.setTextColor(0xFFFFFFFF);
                tagText.setBackgroundResource(R.drawable.ripple_light_background_2);
            }

            // Padding is set after the background because setting a background can replace the
            // view's padding with the drawable's own padding.
            tagText.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 1),
                    AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 1));
        }
    }

    public void setOnMemberItemClickListener(OnMemberItemClickListener listener) {
        itemClickListener = listener;
    }
}

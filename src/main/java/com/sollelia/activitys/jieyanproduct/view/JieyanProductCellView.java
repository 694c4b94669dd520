/*
 * A product list row that inflates its layout once, keeps references to the title, count and image
 * views, and fills them in bind for each product.
 */
package com.sollelia.activitys.jieyanproduct.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

public class JieyanProductCellView extends LinearLayout {
    TextView titleView;
    TextView qtyView;
    Context context;
    SKImageView imageView;

    public JieyanProductCellView(final Context context) {
        super(context);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.jieyan_product_cell_view, this);
        this.titleView = (TextView) this.findViewById(R.id.jieyanproductcellview_title);
        this.qtyView = (TextView) this.findViewById(R.id.jieyanproductcellview_qty);
        this.imageView = (SKImageView) this.findViewById(R.id.jieyanproductcellview_image);
    }

    /**
     * The second count is labelled with text_item_quality; the caller passes the product's price
     * here.
     */
    public void bind(final String title, final int commentQty, final int qualityQty, final String imageUrl) {
        this.titleView.setText(title);
        final StringBuilder sb = new StringBuilder();
        // Counts of zero or below are left out. For example, (3, 0) shows only the comment count,
        // and (3, 2) joins both parts with three spaces.
        if (commentQty > 0) {
            sb.append(commentQty).append(" ").append(this.context.getString(R.string.text_item_comment_short));
        }
        if (qualityQty > 0) {
            if (sb.length() > 0) {
                sb.append("   ");
            }
            sb.append(qualityQty).append(" ").append(this.context.getString(R.string.text_item_quality));
        }
        this.qtyView.setText(sb.toString());
        // Hidden when both counts are left out, so a row with nothing to show takes no space.
        if (TextUtils.isEmpty(sb.toString())) {
            qtyView.setVisibility(GONE);
        } else {
            qtyView.setVisibility(VISIBLE);
        }

        // Runs on every bind, so a recycled cell loads the image for its new product.
        this.imageView.loadImage(imageUrl, 0);
    }
}

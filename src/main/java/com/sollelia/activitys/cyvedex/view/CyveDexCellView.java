/*
 * Shows one list row with a title, an optional counts line and an image. The constructor inflates
 * the row layout once, and bind fills it for each position.
 */
package com.sollelia.activitys.cyvedex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.view.imageview.SKImageView;

public class CyveDexCellView extends LinearLayout {

	public CyveDexCellView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cyvedex_item, this);
        titleView = (TextView) this.findViewById(R.id.title);
        qtyView = (TextView) this.findViewById(R.id.comment);
        imageView = (SKImageView) this.findViewById(R.id.image);
	}

	/**
	 * The comment part and the liked part each appear only when their count is above zero, joined
	 * by three spaces: 3 and 0 gives "3 " plus the comment label, and 3 and 2 adds "   2 " plus
	 * the liked label.
	 */
	public void bind(String title, int commentCount, int attitudeQty, String imageUrl) {
		titleView.setText(title);
		StringBuilder sb = new StringBuilder();
		if(commentCount > 0) {
			sb.append(commentCount);
			sb.append(" ");
			sb.append(context.getString(R.string.displaycomment));
		}
		if(attitudeQty > 0) {
			if(sb.length() > 0)
				sb.append("   ");
			sb.append(attitudeQty);
			sb.append(" ");
			sb.append(context.getString(R.string.displayliked));
		}
		
		qtyView.setText(sb.toString());
		// With both counts at zero the text is empty and the line is removed from the layout, so
		// the row collapses to the title and image.
		if(TextUtils.isEmpty(sb.toString())) {
			qtyView.setVisibility(View.GONE);
		} else {
			qtyView.setVisibility(View.VISIBLE);
		}
		imageView.loadImage(imageUrl, 0);
	}
	
	Context context;
	TextView titleView;
	TextView qtyView;
	SKImageView imageView;

}

/*
 * Shows one ShipmentInfo row by inflating cell_method into itself: a star rating, a line with the
 * count and average score, the text and the carrier line.
 */
package com.sollelia.activitys.method;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.ShipmentInfo;
import com.sollelia.view.LinearLayoutRatingStar;

public class MethodCellView extends RelativeLayout {
	LinearLayoutRatingStar ratingStar;
	TextView gradeText;
	TextView contentText;
	TextView fromText;
	private Context context;

	/**
	 * Both constructors run this, so the child views are found before setData is ever called.
	 */
	private void init(Context context) {
		this.context = context;
		((LayoutInflater) context.getSystemService("layout_inflater")).inflate(
				R.layout.cell_method, this);
		this.gradeText = ((TextView) findViewById(R.id.gradelable));
		this.contentText = ((TextView) findViewById(R.id.content));
		this.fromText = ((TextView) findViewById(R.id.from));
		this.ratingStar = ((LinearLayoutRatingStar) findViewById(R.id.rating_star));
	}

	public void setData(ShipmentInfo shipment) {
		int packageCount = 0;
		float score = 0.0F;
		// Stars use integer division, while the score keeps the fraction: height 17 and depth 4
		// give 4 stars and 4.25. A depth of 0 or less leaves both at 0 and avoids dividing by
		// zero.
		if (shipment.getDepth() > 0) {
			packageCount = shipment.getHeight() / shipment.getDepth();
			score = (float) shipment.getHeight() / shipment.getDepth();
		}
		this.ratingStar.setStar(packageCount);
		this.gradeText.setText(String.format(this.context.getString(R.string.threshold),
				new Object[] { Integer.valueOf(shipment.getDepth()),
						Float.valueOf(score) }));
		this.contentText.setText(shipment.getTrackingNumber());
		this.fromText.setText(String.format(this.context.getResources()
				.getString(R.string.from_carrier), new Object[] { shipment
				.getCarrier() }));
	}

	public MethodCellView(Context context) {
		super(context);
		init(context);
	}

	public MethodCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
}

/*
 * Shows the outcome of a payment from intent extras. "isProblem" chooses between the problem image
 * and the success image. A problem hides the fee and shows "resultDescription" only when it is
 * non-empty. Success sets the description if one is given and shows "totalfee" after the money
 * sign, formatted to two decimals. The only button closes the screen.
 */
package com.sollelia.activitys.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.R;

import util.AppUtils;

public class ShopPaymentResultActivity extends ShopBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setNavigationBarColorStyle(4);
		
		// Goes through ShopBaseActivity, so the customer-service menu is added before the title is
		// set.
		setContentView(R.layout.activity_shop_order_result);
		
        toolbar.setTitle(R.string.title_pay_result);
        
        ImageView statusImage = (ImageView) findViewById(R.id.image);
        TextView descView = (TextView) findViewById(R.id.description);
        TextView feeView = (TextView) findViewById(R.id.totalfee);
        
        boolean isProblem = getIntent().getBooleanExtra("isProblem", false);
        if (isProblem) {
        	statusImage.setImageResource(R.drawable.ic_order_payment_problem_m3);
        	feeView.setVisibility(View.GONE);
        	
        	String descString = getIntent().getStringExtra("resultDescription");
        	if (TextUtils.isEmpty(descString)) {
        		// INVISIBLE rather than GONE keeps the description's space in the layout, so the
        		// image and button do not move.
        		descView.setVisibility(View.INVISIBLE);
        	}
        	else {
        		descView.setVisibility(View.VISIBLE);
        		descView.setText(getIntent().getStringExtra("resultDescription"));
        	}
        }
        else {
        	statusImage.setImageResource(R.drawable.ic_order_payment_ok_m3);
        	
        	String descString = getIntent().getStringExtra("resultDescription");
        	// On success with an empty description, the layout's own text and visibility stay as
        	// they are.
        	if (!TextUtils.isEmpty(descString)) {
	    		descView.setText(getIntent().getStringExtra("resultDescription"));
	    	}
	
			// A missing extra gives 0, which is still shown as a fee.
			float totalFee = getIntent().getFloatExtra("totalfee", 0);
			feeView.setText(getString(R.string.money_logo) + AppUtils.formatDecimal(totalFee, 2));
			feeView.setVisibility(View.VISIBLE);
        }
        
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();				
			}
		});
	}

}

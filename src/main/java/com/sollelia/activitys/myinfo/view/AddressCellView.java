/*
 * Lays out a two-line row in code and fills it from a CustomerAccount. The constructor builds both
 * TextViews once, and each setData call overwrites both texts.
 */
package com.sollelia.activitys.myinfo.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.CustomerAccount;

public class AddressCellView extends RelativeLayout {

    TextView nameView;
    TextView detailView;

    public AddressCellView(Context context) {
        super(context);

        // The fixed 60dp height, converted to pixels, must hold both lines.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 60)));
        setPadding(getResources().getDimensionPixelOffset(R.dimen.content_padding),
                0,
                getResources().getDimensionPixelOffset(R.dimen.content_padding),
                0);

        nameView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Neither child has RelativeLayout rules, so both start at the top-left corner. Only the
        // top margins (8dp here, 32dp for the detail line) stack them.
        params.topMargin = AppUtils.dpToPx(context, 8);
        nameView.setLayoutParams(params);
        nameView.setTextSize(17);
        nameView.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        nameView.setSingleLine(true);

        detailView = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.dpToPx(context, 32);
        detailView.setLayoutParams(params);
        detailView.setTextSize(14);
        detailView.setTextColor(ContextCompat.getColor(context, R.color.text_grey_dark));
        detailView.setSingleLine(true);

        addView(nameView);
        addView(detailView);

    }

    public void setData(CustomerAccount account) {
        // The name line is the first name, then " ,    ", then the last name.
        nameView.setText(account.getFirstName() +" ,    "+account.getLastName());
        // An empty IBAN, address or phone is skipped. A kept IBAN or address is followed by two
        // spaces, and the notes always come after two more. For example, IBAN "A1", no address,
        // phone "555" and notes "hi" give "A1  555  hi".
        String details = "";
        if(!TextUtils.isEmpty(account.getIban())) {
            details+= (account.getIban()+"  ");
        }

        if(!TextUtils.isEmpty(account.getAddress())) {
            details+= (account.getAddress()+"  ");
        }

        if(!TextUtils.isEmpty(account.getPhone())) {
            details+= (account.getPhone());
        }
        details += "  " + account.getNotes();
        detailView.setText(details);
    }
}

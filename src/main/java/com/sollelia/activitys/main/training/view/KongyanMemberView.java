/*
 * Member panel with two cells. Each cell opens the membership screen for non-VIP users, and a
 * cell-specific screen once setVip(true) has been called.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.mgroup.MGroupMessageActivity;
import com.sollelia.activitys.ucontent.UContentActivity;
import com.sollelia.view.SKTextChevronVipCell;

public class KongyanMemberView extends RelativeLayout {
    Context context;
    /**
     * Read on every click, so a change takes effect at once without rebinding the listeners.
     */
    boolean isVip;

    public KongyanMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493303, this);
        findViewById(2131296607).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( !isVip ) {
                    Intent intent = new Intent();
                    intent.setClass(KongyanMemberView.this.context, MemberActivity.class);
                    KongyanMemberView.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(KongyanMemberView.this.context, UContentActivity.class);
                    KongyanMemberView.this.context.startActivity(intent);
                }
            }
        });
        // The second cell opens the group message screen for VIP users, where the first cell opens
        // the content screen.
        findViewById(2131296525).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( !isVip ) {
                    Intent intent = new Intent();
                    intent.setClass(KongyanMemberView.this.context, MemberActivity.class);
                    KongyanMemberView.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(KongyanMemberView.this.context, MGroupMessageActivity.class);
                    KongyanMemberView.this.context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Updates the flag read by both listeners and passes the same value to both cells, so their
     * display matches what a tap will do.
     */
    public void setVip(boolean vip) {
        this.isVip = vip;
        ((SKTextChevronVipCell)findViewById(2131296607)).setVip(vip);
        ((SKTextChevronVipCell)findViewById(2131296525)).setVip(vip);
    }
}

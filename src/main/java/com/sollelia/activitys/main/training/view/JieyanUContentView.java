/*
 * Routes the member-content card's three cells to different screens. Taps on the two content cells
 * depend on vipMode, which only setVipMode changes and which also switches both cells' VIP look.
 * The type cell instead checks the owner value in the application's shared state. vipMode starts
 * false, so until setVipMode(true) both content cells lead to MemberActivity.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.mgroup.MGroupMessageActivity;
import com.sollelia.activitys.ucontent.UContentActivity;
import com.sollelia.activitys.wsr.SelectTypeActivity;
import com.sollelia.activitys.wsr.WsrActivity;
import com.sollelia.view.SKTextChevronVipCell;

public class JieyanUContentView extends RelativeLayout {
	Context context;
	boolean vipMode;

	public JieyanUContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.jieyan_ucontent, this);
		View.OnClickListener mcl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In VIP mode, vipLayout opens UContentActivity and newUContentLayout opens
				// MGroupMessageActivity; without VIP mode both open MemberActivity.
				if (v.getId() == R.id.vipLayout || v.getId() == R.id.newUContentLayout) {
					if (vipMode) {
						if (v.getId() == R.id.vipLayout) {
							Intent intent = new Intent();
							intent.setClass(JieyanUContentView.this.context, UContentActivity.class);
							JieyanUContentView.this.context.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(JieyanUContentView.this.context, MGroupMessageActivity.class);
							JieyanUContentView.this.context.startActivity(intent);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(JieyanUContentView.this.context, MemberActivity.class);
						JieyanUContentView.this.context.startActivity(intent);
					}
				} else if(v.getId() == R.id.typeLayout){
				    Declare declare = (Declare) JieyanUContentView.this.context.getApplicationContext();
                    int type = declare.getWsrInfo().getOwner();
					// An owner of -1 goes to SelectTypeActivity first, with jumptowsr set to true;
					// any other value opens WsrActivity directly.
					if (type == -1) {
						Intent intent = new Intent();
						intent.putExtra("jumptowsr", true);
						intent.setClass(JieyanUContentView.this.context, SelectTypeActivity.class);
						JieyanUContentView.this.context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(JieyanUContentView.this.context, WsrActivity.class);
						JieyanUContentView.this.context.startActivity(intent);
					}
				}
			}
		};
		findViewById(R.id.vipLayout).setOnClickListener(mcl);
		findViewById(R.id.newUContentLayout).setOnClickListener(mcl);
		findViewById(R.id.typeLayout).setOnClickListener(mcl);
	}
	
	/**
	 * Both cells are cast to SKTextChevronVipCell, so the layout must declare them as that type or
	 * the cast throws ClassCastException.
	 */
	public void setVipMode(boolean vipMode) {
		this.vipMode = vipMode;
		((SKTextChevronVipCell) findViewById(R.id.vipLayout)).setVip(vipMode);
		((SKTextChevronVipCell) findViewById(R.id.newUContentLayout)).setVip(vipMode);
	}
}

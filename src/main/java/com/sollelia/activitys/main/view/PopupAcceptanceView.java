/*
 * Popup panel built in code from popup_acceptance. Two of its buttons open MyChrome with a url
 * extra and a flag to hide its toolbar. The other two report the user's choice through the
 * Listener registered with setOnPopupAcceptanceViewListener. The constructor also pushes the inner
 * panel down when the given content height is large. Callers construct the view with the content
 * height and then register the listener; clicks on the choice buttons before that are ignored.
 */
package com.sollelia.activitys.main.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.MyChrome;

public class PopupAcceptanceView extends RelativeLayout{
    Context context;
    public PopupAcceptanceView(Context context,int contentHeight) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_acceptance, this);
        findViewById(R.id.btn_readratment).setOnClickListener(clickListener);
        findViewById(R.id.btn_readprivacy).setOnClickListener(clickListener);
        findViewById(R.id.btn_guruanddengji).setOnClickListener(clickListener);
        findViewById(R.id.btn_skip).setOnClickListener(clickListener);

        // push the panel down when the content is taller than 376dp
        int diff=contentHeight- AppUtils.dpToPx(context,376.0F);
        if(diff>0){
            // The cast assumes panel_container sits inside a FrameLayout in the layout, and any
            // other parent type throws here. Only 55% of the surplus becomes top margin, so with
            // 200 px to spare the margin is 110 px.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.panel_container).getLayoutParams();
            layoutParams.topMargin=(int)(diff*0.55);
            findViewById(R.id.panel_container).setLayoutParams(layoutParams);
        }
    }
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Both reading buttons build a fresh explicit Intent with the same two extras and
                // differ only in the url extra.
                case R.id.btn_readratment:
                    Intent intent=new Intent();
                    intent.putExtra("url","http://docs.example/chs/agreement.htm");
                    intent.putExtra("toolbarhidden",true);
                    intent.setClass(context, MyChrome.class);context.startActivity(intent);
                    break;
                case R.id.btn_readprivacy:
                    Intent intent2=new Intent();
                    intent2.putExtra("url","http://docs.example/chs/privacy.htm");
                    intent2.putExtra("toolbarhidden",true);
                    intent2.setClass(context, MyChrome.class);context.startActivity(intent2);
                    break;
                // btn_skip maps to onConfirm and btn_guruanddengji to onCancel; with no listener
                // registered, both clicks do nothing.
                case R.id.btn_skip:
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    break;
                case R.id.btn_guruanddengji:
                    if (listener != null) {
                        listener.onCancel();
                    }
                    break;
            }
        }
    };
    Listener listener;
    public void setOnPopupAcceptanceViewListener(Listener listener){
        this.listener=listener;
    }
    public interface Listener{
        void onConfirm();
        void onCancel();
    }
}

/*
 * Shows the About screen: the version text, four entries that open the user agreement, the privacy
 * policy, contact info and shop publicity, and a vertical spacing rule for short screens. Each
 * entry's click picks one destination and starts it.
 */
package com.sollelia.activitys.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

public class AboutPage  extends baseActivityWithTitlebar implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_aboutpage);
        this.toolbar.setTitle(R.string.title_about);

        TextView strText = (TextView) findViewById(R.id.text);
        // Puts the version name into the appuse format string.
        strText.setText(String.format(context.getString(R.string.appuse),Declare.versionName));

        findViewById(R.id.incontact).setOnClickListener(this);
        findViewById(R.id.useinfo).setOnClickListener(this);
        findViewById(R.id.preacy).setOnClickListener(this);
        findViewById(R.id.shopPublicity).setOnClickListener(this); //商铺广告宣传

        // Spare height in dp shared by three gaps, assuming about 450dp of fixed content. A 690dp
        // screen gives (690-450)/3 = 80 and keeps the layout's margins, while 540dp gives 30 and
        // sets 30dp above and below the icons.
        int margin = (AppUtils.pxToDp(context, screenHeight) - 450) / 3;
        if (margin < 40) {
            LinearLayout icons = (LinearLayout) findViewById(R.id.icons);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icons.getLayoutParams();
            params.topMargin = params.bottomMargin = AppUtils.dpToPx(context, margin);
            icons.setLayoutParams(params);
        }
    }


    @Override
    public void onClick(View view) {
        // Each branch returns once it starts its screen, so a click opens exactly one destination.
        if (view.getId() == R.id.useinfo) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://app.example/chs/agreement.htm");
            // Both document pages open in the in-app browser with the toolbarhidden flag set to
            // true.
            intent.putExtra("toolbarhidden", true);
            intent.setClass(this, MyChrome.class);
            startActivity(intent);
            return;
        }

        if (view.getId() == R.id.preacy) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://app.example/chs/privacy.htm");
            intent.putExtra("toolbarhidden", true);
            intent.setClass(this, MyChrome.class);
            startActivity(intent);
            return;
        }

        if (view.getId() == R.id.incontact) {
            Intent intent = new Intent();
            intent.setClass(this, ContactInfoActivity.class);
            startActivity(intent);
            return;
        }

        if (view.getId() == R.id.shopPublicity) {
            Intent intent = new Intent();
            intent.setClass(this,ShopPublicityActivity.class);
            startActivity(intent);
        }

    }
}

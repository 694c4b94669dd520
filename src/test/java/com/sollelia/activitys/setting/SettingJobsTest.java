/*
 * Walks every screen under settings, reached from the mine tab, in one Robolectric test. It signs
 * in, opens each page through JobSteps.open, changes what the page offers, and checks the effect:
 * on Declare's stored settings, on the server through GetUserInfo, on toasts, or on the WebView's
 * loaded URL. Every page is opened from the same SettingPage, which stays alive throughout. The
 * about page's server data is inserted into StubServer before that page opens. texts flattens a
 * view tree into a list, so a label and its value can be checked by their positions.
 */
package com.sollelia.activitys.setting;

import static com.sollelia.activitys.JobSteps.open;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.JobSteps;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.MyChrome;
import com.sollelia.view.SKTextCheckboxCell2;

import java.util.ArrayList;
import java.util.List;

import app.user.GetUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Job 37: every settings screen, reached from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends ServerTestBase {

    @Test
    public void notificationsPrivacyCacheFirstTabPagesAndNewVersion() throws Exception {
        Declare app = JobSteps.signIn("13800000037", "jieyan37");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the mine tab, the same index the first-tab box position3 stores below.
        main.onTabSelected(3);
        waitFor("mine tab", () -> main.findViewById(R.id.setting_cell) != null);
        main.findViewById(R.id.setting_cell).performClick();
        SettingPage settings = open(main, SettingPage.class);

        // notifications: two switches turned, saved on the server's word
        boolean notify = app.getSettings().getCompress();
        boolean sound = app.getSettings().getFollowLinks();
        settings.findViewById(R.id.setting_notification_cell).performClick();
        NotificationActivity notification = open(settings, NotificationActivity.class);
        // the first two: friends' and strangers' messages (message_friend_flg, message_stranger_flg)
        assertEquals("好友消息", ((SKTextCheckboxCell2) notification.findViewById(R.id.notification_allow)).titleText.getText().toString());
        assertEquals("陌生人消息", ((SKTextCheckboxCell2) notification.findViewById(R.id.notification_sound)).titleText.getText().toString());
        notification.findViewById(R.id.notification_allow).performClick();
        notification.findViewById(R.id.notification_sound).performClick();
        // The action button saves. waitFor gives the save time to finish and close the page.
        notification.findViewById(R.id.actionButton).performClick();
        waitFor("notifications saved", notification::isFinishing);
        // Each click flips one value, so after saving the stored values are the opposites of those
        // read before.
        assertEquals(!notify, app.getSettings().getCompress());
        assertEquals(!sound, app.getSettings().getFollowLinks());

        // privacy: no sharing, stored locally and on the server
        settings.findViewById(R.id.setting_privacy_cell).performClick();
        PrivacyActivity privacy = open(settings, PrivacyActivity.class);
        SKTextCheckboxCell2 share = privacy.findViewById(R.id.privacy_allow_share);
        // Sharing starts on, and one click turns it off.
        assertTrue(share.isChecked());
        assertEquals("允许陌生人给我发消息", share.titleText.getText().toString());
        share.performClick();
        privacy.findViewById(R.id.actionButton).performClick();
        waitFor("privacy saved", privacy::isFinishing);
        // getBaseline reads the locally stored value. The server copy is then checked by fetching
        // the user with the sequence from getMeasurement.
        assertEquals(1, app.getMeasurement().getBaseline());
        GetUserInfo user = new GetUserInfo();
        assertEquals(0, user.requestUserInfo(app.getMeasurement().getSequence()));
        assertEquals(1, user.getUserInfo().getMaxRetries2());

        // clear the cache
        settings.findViewById(R.id.setting_clear_cache_cell).performClick();
        ClearCachePage cache = open(settings, ClearCachePage.class);
        // There are no server cache entries yet, so the subtitle reads 0 followed by the pieces
        // string.
        assertEquals("0 " + cache.getString(R.string.pieces),
                ((SKTextCheckboxCell2) cache.findViewById(R.id.servercache)).subtitleText.getText().toString());
        cache.findViewById(R.id.actionButton).performClick();
        waitFor("cache cleared", cache::isFinishing);
        assertEquals(cache.getString(R.string.clearcache_success), ShadowToast.getTextOfLatestToast());

        // the first tab
        settings.findViewById(R.id.setting_period_cell).performClick();
        FirstSelectedPositionActivity first = open(settings, FirstSelectedPositionActivity.class);
        // each box names the bottom tab its position opens
        int[] boxes = {R.id.position0, R.id.position1, R.id.position3};
        String[] tabs = {"首页", "社区", "我的"};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(tabs[i], ((SKTextCheckboxCell2) first.findViewById(boxes[i])).titleText.getText().toString());
        }
        first.findViewById(R.id.position3).performClick();
        // Choosing a box closes the page at once and stores its position, here 3.
        assertTrue(first.isFinishing());
        assertEquals(3, app.getSettings().getThreadCount());

        // help page
        settings.findViewById(R.id.setting_help_cell).performClick();
        MyChrome help = open(settings, MyChrome.class);
        WebView web = help.findViewById(R.id.webview_chrome);
        assertEquals("http://app.example/chs/help.htm", shadowOf(web).getLastLoadedUrl());
        // a link followed inside the page lets the back button go back to it
        shadowOf(web).pushEntryToHistory("http://app.example/chs/help.htm");
        shadowOf(web).pushEntryToHistory("http://app.example/chs/faq.htm");
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(help.findViewById(R.id.button_back).isEnabled());

        // about: version, contact information and the shop publicity from the server
        StubServer.insert("shop_publicity", new JSONObject("{title:'营业执照',photo_url:'"
                + api.ApiRequest.getBaseUrl() + "img/licence.png',photo_width:600,photo_height:400}"));
        StubServer.insert("sys_contact", new JSONObject("{title:'投诉',name:'',tel:'400-100-2000',"
                + "mail:'help@example.com',weixin:'',qq:''}"));
        settings.findViewById(R.id.setting_about_cell).performClick();
        AboutPage about = open(settings, AboutPage.class);
        assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().contains(Declare.versionName));
        about.findViewById(R.id.incontact).performClick();
        ContactInfoActivity contact = open(about, ContactInfoActivity.class);
        // Waits for the contact list loaded from the server before reading its rows.
        waitFor("contacts", () -> texts(contact.findViewById(R.id.main)).contains("戒烟助手客服"));
        assertTrue(texts(contact.findViewById(R.id.main)).contains("客服"));
        List<String> shown = texts(contact.findViewById(R.id.main));
        // Each value is laid out right after its label, so the label sits at the index just before
        // the value.
        assertEquals("电话", shown.get(shown.indexOf("400-100-2000") - 1));
        assertEquals("邮箱", shown.get(shown.indexOf("help@example.com") - 1));
        about.findViewById(R.id.shopPublicity).performClick();
        ShopPublicityActivity publicity = open(about, ShopPublicityActivity.class);
        waitFor("publicity", () -> texts(publicity.findViewById(R.id.shop_publicity_scroll)).contains("营业执照"));
        // The useinfo row opens another MyChrome page, and the check reads that page's loaded URL.
        about.findViewById(R.id.useinfo).performClick();
        assertEquals("http://app.example/chs/agreement.htm",
                shadowOf(open(about, MyChrome.class).<WebView>findViewById(R.id.webview_chrome)).getLastLoadedUrl());

        // the new version page: nothing in the app opens it; it shows the change log, download off
        NewVersionActivity version = Robolectric.buildActivity(NewVersionActivity.class).setup().get();
        assertEquals(version.getString(R.string.label_newversion_changelog),
                ((TextView) version.findViewById(R.id.newversion_changelog_text)).getText().toString());
        // The download button stays disabled on this page.
        assertFalse(version.findViewById(R.id.btn_down).isEnabled());
    }

    /**
     * Collects depth-first, parent before children, so the texts come back in the order the tree
     * holds them.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

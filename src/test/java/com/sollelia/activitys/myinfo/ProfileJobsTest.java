/*
 * Drives one signed-in account through the profile screens reached from the fourth main tab,
 * checking both the app's local measurement and what the stub server returns. Each section clicks
 * a cell on the one MyInfoActivity, opens the started screen with JobSteps.open, fills and submits
 * it, then polls with waitFor until the change shows. serverUser re-reads the user from the server
 * after each save, and png writes the image file handed to the picker's result listener. All
 * sections share the Declare returned by signIn, so they run in this order.
 */
package com.sollelia.activitys.myinfo;

import static com.sollelia.activitys.JobSteps.addAddress;
import static com.sollelia.activitys.JobSteps.open;
import static com.sollelia.activitys.JobSteps.pickRegion;
import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.JobSteps;
import com.sollelia.activitys.MainActivity;
import com.sollelia.model.DeviceConfig;
import com.sollelia.view.SKTextChevronCell2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.address.api.GetReceiveAddressListRequest;
import app.user.GetUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 36: the signed-in user edits the profile from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends ServerTestBase {

    @Test
    public void editAvatarBaseInfoSmokeInfoDisplayNameAndAddresses() throws Exception {
        Declare app = JobSteps.signIn("13800000036", "jieyan36");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the mine tab; profile_layout is polled for rather than read at once, as
        // it may not exist right after the switch.
        main.onTabSelected(3);
        waitFor("mine tab", () -> main.findViewById(R.id.profile_layout) != null);
        main.findViewById(R.id.profile_layout).performClick();
        MyInfoActivity info = open(main, MyInfoActivity.class);

        // avatar: the picker's crop result is uploaded and kept
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Camera and image-read permissions are granted first; the click must then start an
        // activity whose class name contains PictureSelector, which is never built.
        info.findViewById(R.id.avatarTextView).performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getComponent().getClassName().contains("PictureSelector"));
        LocalMedia picked = new LocalMedia();
        picked.setCutPath(png(app, "crop.png"));
        List<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        // The result is delivered by calling PictureSelectionConfig's static listener directly,
        // with one LocalMedia whose cut path is the PNG written by png.
        PictureSelectionConfig.listener.onResult(result);
        // The upload is polled for until getCategory on the app's measurement is non-empty; only
        // then is the server copy's getProxyHost checked.
        waitFor("avatar kept", () -> !app.getMeasurement().getCategory().isEmpty());
        assertTrue(serverUser(app).getProxyHost().contains("/img/"));

        // base info: an empty nickname is refused, then name, years, gender and region are saved
        info.findViewById(R.id.baseInfoCell).performClick();
        UpdateBaseInfoActivity base = open(info, UpdateBaseInfoActivity.class);
        ((EditText) base.findViewById(R.id.nickname_input)).setText(" ");
        // A nickname of one space must be refused with the illegal_nickname toast before a valid
        // one is typed.
        base.findViewById(R.id.actionButton).performClick();
        assertEquals(base.getString(R.string.illegal_nickname), ShadowToast.getTextOfLatestToast());
        ((EditText) base.findViewById(R.id.nickname_input)).setText("小林");
        assertEquals("请输入烟龄", ((EditText) base.findViewById(R.id.age_input)).getHint().toString());
        ((EditText) base.findViewById(R.id.age_input)).setText("12");
        ((RadioButton) base.findViewById(R.id.gender_female_button)).setChecked(true);
        base.findViewById(R.id.address_cell).performClick();
        // pickRegion takes indexes for province 1, city 0, district 0; the cell subtitle joins the
        // names with two spaces, while the server keeps them in three fields, joined here with
        // single spaces.
        pickRegion(base, 1, 0, 0);
        assertEquals("广东省  广州市  天河区", ((SKTextChevronCell2) base.findViewById(R.id.address_cell)).subtitleText
                .getText().toString());
        base.findViewById(R.id.actionButton).performClick();
        waitFor("base info saved", base::isFinishing);
        DeviceConfig saved = serverUser(app);
        assertEquals("小林", saved.getLabel());
        assertEquals(1, saved.getVolume());
        assertEquals(12, saved.getMode());
        assertEquals("广东省 广州市 天河区", saved.getCertificate() + " " + saved.getPath() + " " + saved.getEncoding());
        assertEquals("小林", app.getMeasurement().getName());
        // another district of the same city is saved too
        info.findViewById(R.id.baseInfoCell).performClick();
        UpdateBaseInfoActivity district = open(info, UpdateBaseInfoActivity.class);
        district.findViewById(R.id.address_cell).performClick();
        // Same province and city, district index 1: the wait shows that changing only the district
        // reaches the server.
        pickRegion(district, 1, 0, 1);
        district.findViewById(R.id.actionButton).performClick();
        waitFor("district saved", () -> serverUser(app).getEncoding().equals("越秀区"));

        // smoking info
        info.findViewById(R.id.smokeInfoCell).performClick();
        UpdateSmokeInfoActivity smoke = open(info, UpdateSmokeInfoActivity.class);
        ((EditText) smoke.findViewById(R.id.dailycount_input)).setText("15");
        ((EditText) smoke.findViewById(R.id.pack_input)).setText("25.456");
        assertEquals("每支焦油含量", ((EditText) smoke.findViewById(R.id.years_input)).getHint().toString());
        ((EditText) smoke.findViewById(R.id.years_input)).setText("1.2");
        smoke.findViewById(R.id.actionButton).performClick();
        // isFinishing is asserted at once, so this screen closes on the click while the server
        // save is still pending and is polled for below.
        assertTrue(smoke.isFinishing());
        waitFor("smoke info on the server", () -> serverUser(app).getPollInterval() == 15);
        // 25.456 was typed, yet 25.46 is expected on the server and locally, so the value is
        // rounded to two decimals on save; 0.001 absorbs float error.
        assertEquals(25.46f, serverUser(app).getScale(), 0.001f);
        assertEquals(25.46f, app.getMeasurement().getAverage(), 0.001f);

        // display name
        info.findViewById(R.id.viewUserCell).performClick();
        UpdateViewUserActivity view = open(info, UpdateViewUserActivity.class);
        ((EditText) view.findViewById(R.id.nick_input)).setText("每天少抽一支");
        view.findViewById(R.id.actionButton).performClick();
        waitFor("display name saved", view::isFinishing);
        assertEquals("每天少抽一支", app.getMeasurement().getZone());
        assertEquals("每天少抽一支", serverUser(app).getServerName());

        // receiver addresses: an empty name is refused, then two addresses with the region picker
        info.findViewById(R.id.addressCell).performClick();
        MyAddressActivity addresses = open(info, MyAddressActivity.class);
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.layout_loading).getVisibility());
        // Name and phone are empty, so the receiver-name toast is expected and no row is added,
        // leaving exactly two rows after the next two calls.
        addAddress(addresses, "", "", 0, 0, 0);
        assertEquals(addresses.getString(R.string.receivername_hint_updateaddressactivity),
                ShadowToast.getTextOfLatestToast());
        addAddress(addresses, "林先生", "13800000000", 0, 1);
        addAddress(addresses, "林太太", "13900000000", 1, 1, 0);
        ListView list = addresses.findViewById(R.id.list_address);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, addresses.findViewById(R.id.layout_loading).getVisibility());
        GetReceiveAddressListRequest onServer = new GetReceiveAddressListRequest();
        // A fresh request is polled until fetchReceiveAddresses returns 0 and the server totals
        // two addresses.
        waitFor("both addresses on the server", () -> onServer.fetchReceiveAddresses() == 0
                && onServer.getTotalResult() == 2);
        assertEquals("海淀区", ((com.sollelia.model.CustomerAccount) onServer.getAddresses().get(0)).getPhone());
        assertEquals("深圳市", ((com.sollelia.model.CustomerAccount) onServer.getAddresses().get(1)).getAddress());
    }

    /**
     * Each call asks the server anew for the user with the measurement's sequence and asserts the
     * request returned 0, which makes it usable inside waitFor polls.
     */
    private static DeviceConfig serverUser(Declare app) {
        GetUserInfo request = new GetUserInfo();
        assertEquals(0, request.requestUserInfo(app.getMeasurement().getSequence()));
        return request.getUserInfo();
    }

    /**
     * Writes a 40×30 PNG of one colour into the app's cache directory; the stream is closed before
     * the path is returned, so the file is complete when read.
     */
    static String png(Declare app, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff4a90e2);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}

package com.sollelia.activitys;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import api.ApiRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.myinfo.MyAddressActivity;
import com.sollelia.activitys.myinfo.SelectServerAddressActivity;
import com.sollelia.activitys.myinfo.UpdateAddressActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.user.RegisterInfoUpdateRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import util.AppUtils;

/** Steps the job tests of the profile, settings, membership, shop and image screens share. */
public final class JobSteps {

    private static final Map<Activity, Integer> REQUEST_CODES = new WeakHashMap<>();

    private JobSteps() {
    }

    /**
     * A first run (terms accepted, so the background sync makes the device's user), a phone account
     * for that user, then sign-in through LoginPage as a person types it.
     */
    public static Declare signIn(String phone, String password) throws Exception {
        Declare app = (Declare) RuntimeEnvironment.getApplication();
        StartHelper.freshLocalStore();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.popupWindow.getContentView().findViewById(R.id.btn_skip).performClick();
        waitFor("the device's user", () -> !Declare.accessToken.isEmpty());
        assertEquals(0, new RegisterInfoUpdateRequest().updateRegisterInfo(app.getMeasurement().getSequence(), 0,
                phone, AppUtils.md5Hex(password)));

        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_main_login_id)).setText(phone);
        ((EditText) login.findViewById(R.id.activity_main_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreebutton)).setChecked(true);
        login.findViewById(R.id.activity_main_login_submit).performClick();
        waitFor("sign-in", login::isFinishing);
        assertTrue(AppUtils.hasAnyContact(app.getMeasurement()));
        return app;
    }

    /** The activity `from` started last, built and shown: of the given class, or of any with Activity.class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (type == Activity.class) {
            try {
                type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity from last started, built and shown; fails if it is of another class. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, next.intent).setup().get();
        REQUEST_CODES.put(opened, next.requestCode);
        return opened;
    }

    /** Hands the result child finished with to parent, as the system does. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(REQUEST_CODES.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Adds an address from the list: the form, the region picker (unless name is empty), save. */
    public static void addAddress(MyAddressActivity addresses, String name, String phone, int... region)
            throws Exception {
        addresses.findViewById(R.id.actionButton).performClick();
        UpdateAddressActivity edit = open(addresses, UpdateAddressActivity.class);
        ((EditText) edit.findViewById(R.id.receiverNameField)).setText(name);
        ((EditText) edit.findViewById(R.id.receiverPhoneField)).setText(phone);
        if (!name.isEmpty()) {
            edit.findViewById(R.id.regionCell).performClick();
            pickRegion(edit, region);
            ((EditText) edit.findViewById(R.id.receiverAddressField2)).setText("幸福路" + region[0] + "号");
            ((EditText) edit.findViewById(R.id.receiverZipField)).setText("100000");
        }
        edit.findViewById(R.id.actionButton).performClick();
        if (!name.isEmpty()) {
            returnResult(addresses, edit);
        }
    }

    /** Walks the region picker the screen opened, taking the given row on each level it shows. */
    public static void pickRegion(Activity from, int... rows) throws Exception {
        List<SelectServerAddressActivity> levels = new ArrayList<>();
        Activity parent = from;
        for (int row : rows) {
            SelectServerAddressActivity level = open(parent, SelectServerAddressActivity.class);
            levels.add(level);
            ListView list = level.findViewById(R.id.listView);
            waitFor("regions", () -> list.getVisibility() == View.VISIBLE || level.isFinishing());
            if (level.isFinishing()) {
                break;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            if (level.isFinishing()) {
                break;
            }
            parent = level;
        }
        for (int k = levels.size() - 1; k > 0; k--) {
            returnResult(levels.get(k - 1), levels.get(k));
        }
        returnResult(from, levels.get(0));
        assertFalse(from.isFinishing());
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** One call to the stub server as another phone would make it. */
    public static JSONObject call(String action, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiRequest.getBaseUrl() + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Long-presses the last message row's content view and returns the menu list it pops up. */
    public static ListView longPressLastMessage(ListView rows, int contentId) {
        ShadowLooper.idleMainLooper();
        rows.getChildAt(rows.getChildCount() - 1).findViewById(contentId).performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
    }

    /** Adds the texts the view and its shown children show, top to bottom. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

/*
 * Drives the account screens reached from the mine tab against the stub server. accountOnServer
 * makes each account through the API under that account's own token: a user, a phone with a hashed
 * password, and two days of counts. It then restores the caller's token and keeps the new one in
 * lastToken. Screens are opened by clicking the mine tab's account cell and building the activity
 * from the intent MainActivity started. click and answer idle the looper after each press, so
 * toasts and dialogs are current when checked. Most tests begin with startApp, which waits for the
 * background sync to create the device's user before anyone logs in.
 */
package com.sollelia.activitys.account;

import static com.sollelia.activitys.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.ServerTestBase;
import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.StartHelper;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;
import com.sollelia.view.SKTextChevronCell2;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.db.SmokeQtyDao;
import app.db.TimelineDao;
import app.mine.MineFragment;
import app.network.requests.UpdateSmokingRequest;
import app.user.AddUser;
import app.user.LoginCommonUser;
import app.user.LoginRequest;
import app.user.RegisterInfoUpdateRequest;
import app.user.UnregisterApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import util.AppUtils;
import util.RecordHelper;

/**
 * Jobs 3-6: log in by phone and password (WeChat, QQ and Weibo report failure here), the
 * registration info screen, changing the password and applying to delete the account, each run
 * from the mine tab against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTestBase {

    /**
     * Runs after the base class's reset and again after each test, so the next test opens its own
     * application's database.
     */
    @Before
    @After
    public void freshLocalStore() throws Exception {
        StartHelper.freshLocalStore();
    }

    @Test
    public void logInByPhoneAndPasswordBringsTheUsersRecords() {
        // The account exists before the app starts; its id is kept to compare with the measurement
        // after login.
        int id = accountOnServer("13800000001", "abc123");
        LoginPage page = openLoginFromMineTab(startApp());
        // the mine tab faded its own title bar, not the login page's
        assertEquals(255, page.findViewById(R.id.toolbar).getBackground().getAlpha());

        // The first submit, with the agree box unticked, is refused with the confirm toast. The
        // second, ticked but with empty fields, gets the empty-input toast.
        click(page, R.id.activity_main_login_submit);
        assertEquals(text(R.string.confirm_third_party), ShadowToast.getTextOfLatestToast());
        ((CheckBox) page.findViewById(R.id.agreebutton)).setChecked(true);
        click(page, R.id.activity_main_login_submit);
        assertEquals(text(R.string.inputempty), ShadowToast.getTextOfLatestToast());
        // each button names the sign-in its code starts (Weibo, QQ, WeChat), none of them here
        String[] ways = {"微博登录", "QQ登录", "微信登录"};
        int[] buttons = {R.id.wayoneLayout, R.id.waytwoLayout, R.id.waythreeLayout};
        // Each third-party button's first child holds its label. A click must leave the submit
        // button enabled and toast that label with the failure suffix.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(ways[i], ((TextView) ((ViewGroup) page.findViewById(buttons[i])).getChildAt(0)).getText().toString());
            click(page, buttons[i]);
            assertTrue(page.findViewById(R.id.activity_main_login_submit).isEnabled());
            assertEquals(ways[i] + "失败", ShadowToast.getTextOfLatestToast());
        }
        type(page, "13800000001", "wrong");
        click(page, R.id.activity_main_login_submit);
        // The login request runs off the main thread, so the wrong-password toast is waited for
        // rather than read at once.
        waitFor("the wrong-password toast", () -> text(R.string.illegaluser).equals(ShadowToast.getTextOfLatestToast()));

        type(page, "13800000001", "abc123");
        click(page, R.id.activity_main_login_submit);
        waitFor("page closed", page::isFinishing);
        assertEquals(text(R.string.sync_complete_two), ShadowToast.getTextOfLatestToast());
        assertEquals(id, app().getMeasurement().getSequence());
        assertEquals("13800000001", app().getMeasurement().getSubject());
        // The name comes from accountOnServer, which appends the phone's last digit: 13800000001
        // gives the suffix 1.
        assertEquals("手机用户1", Declare.currentUserName);
        SmokeQtyDao qty = new SmokeQtyDao(app());
        // The day counts arrive after the page closes, so the second day is waited for, and then
        // both days are checked against the 5 and 3 accountOnServer uploaded.
        waitFor("the account's day counts", () -> qty.findSmokeQty("2026-12-02") != null);
        assertEquals(5, qty.findSmokeQty("2026-12-01").getSequence());
        assertEquals(3, qty.findSmokeQty("2026-12-02").getSequence());
    }

    @Test
    public void registrationInfoShowsTheAccountAndLogsOut() {
        MainActivity main = startApp();
        // Here the account is made after the start, so the device's own user already exists when
        // logIn replaces it.
        accountOnServer("13800000002", "pw2");
        logIn(main, "13800000002", "pw2");
        RegisterInfoActivity info = openRegisterInfo(main);

        // The name cell's subtitle shows the phone number used to log in.
        assertEquals("13800000002", cell(info, R.id.nameCell).subtitleText.getText().toString());
        // the three bindings the cells' code starts: Weibo, QQ and WeChat
        String[] bindings = {"微博", "QQ", "微信"};
        int[] cells = {R.id.phoneCell, R.id.emailCell, R.id.addressCell};
        // Which binding each cell holds is checked by its title, and every one must read as
        // unbound.
        for (int i = 0; i < cells.length; i++) {
            assertEquals(bindings[i], cell(info, cells[i]).titleText.getText().toString());
            assertEquals(text(R.string.status_item_unBind), cell(info, cells[i]).subtitleText.getText().toString());
        }
        // Binding from the last cell toasts a failure; the name cell then opens the password page.
        click(info, R.id.addressCell);
        assertEquals("微信绑定失败", ShadowToast.getTextOfLatestToast());
        click(info, R.id.nameCell);
        assertEquals(UpdatePasswordActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        click(info, R.id.accountCell);
        // Accepting the dialog finishes the screen and resets the measurement to id 0 with no
        // contact left.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        assertEquals(0, app().getMeasurement().getSequence());
        assertFalse(AppUtils.hasAnyContact(app().getMeasurement()));
    }

    @Test
    public void changingThePasswordChecksTheInputAndTheServerTakesTheNewOne() {
        MainActivity main = startApp();
        accountOnServer("13800000003", "old");
        logIn(main, "13800000003", "old");
        click(openRegisterInfo(main), R.id.nameCell);
        // The page is built directly; the click before it only walks the path a person takes.
        UpdatePasswordActivity page = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();

        // Validation runs in order: empty input, then a mismatch between the two fields, then a
        // matching pair that is saved.
        page.findViewById(R.id.actionButton).performClick();
        assertEquals(text(R.string.account_password_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.newPassword)).setText("new1");
        ((EditText) page.findViewById(R.id.confirmPassword)).setText("new2");
        page.findViewById(R.id.actionButton).performClick();
        assertEquals(text(R.string.account_password_confirm), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.confirmPassword)).setText("new1");
        page.findViewById(R.id.actionButton).performClick();
        waitFor("page closed", page::isFinishing);
        assertEquals(text(R.string.save_password_confirmation), ShadowToast.getTextOfLatestToast());

        // The server now answers the old password with 3 instead of 0, and the new one with 0, so
        // the change reached it.
        assertEquals(3, serverLogin("13800000003", "old"));
        assertEquals(0, serverLogin("13800000003", "new1"));
    }

    @Test
    public void applyingToDeleteTheAccountResetsThisDevice() {
        MainActivity main = startApp();
        int id = accountOnServer("13800000004", "pw4");
        logIn(main, "13800000004", "pw4");
        RegisterInfoActivity info = openRegisterInfo(main);
        click(info, R.id.unregisterCell);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(UnregisterApplicationActivity.class.getName(), next.getComponent().getClassName());
        UnregisterApplicationActivity page = Robolectric.buildActivity(UnregisterApplicationActivity.class, next)
                .setup().get();

        // The negative answer must leave the account and its id untouched; the positive one sends
        // the application and resets the id to 0.
        click(page, R.id.unregisterCell);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(id, app().getMeasurement().getSequence());
        click(page, R.id.unregisterCell);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the deletion toast", () -> text(R.string.unregister_confirm).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, app().getMeasurement().getSequence());
        // One second of virtual time lets the delayed exit run, which starts MainActivity with the
        // exit extra set.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent exit = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit", false));

        LoginRequest again = new LoginRequest();
        // Logging in again straight through the API, with the DES-encrypted phone and the MD5 of
        // the password, gives a session for the same account.
        assertEquals(0, again.login(AppUtils.encryptDes("13800000004", Declare.desKey), "", 0, "13800000004",
                AppUtils.md5Hex("pw4")));
        // The login's user carries the session token in getNetworkName, and it is installed so
        // that the second application is sent as this account.
        Declare.accessToken = again.getUser().getNetworkName();
        assertEquals("a second application is answered 2", 2, new UnregisterApplication().addUnregisterApplication());
    }

    @Test
    public void aDeviceWithItsOwnRecordsAsksBeforeTheAccountReplacesThem() throws Exception {
        MainActivity main = startApp();
        int device = app().getMeasurement().getSequence();
        // Five records, k hours back for k from 1 to 5, give countRecords 5 before the login.
        for (int k = 1; k <= 5; k++) {
            TextStyle cigarette = new TextStyle();
            cigarette.setStartTime(System.currentTimeMillis() - k * 3600000L);
            cigarette.setLabel("2026-12-15 0" + k + ":00:00");
            cigarette.setWidth(21);
            new TimelineDao(app()).insertTimeline(cigarette);
        }
        int id = accountOnServer("13800000007", "pw7");
        // left while the login runs, the page asks nothing when the answer comes
        LoginPage left = openLoginFromMineTab(main);
        ((CheckBox) left.findViewById(R.id.agreebutton)).setChecked(true);
        type(left, "13800000007", "pw7");
        left.findViewById(R.id.activity_main_login_submit).performClick();
        // The latest dialog is noted before leaving. After the app's threads end and the looper is
        // idled, it must still be the latest, so no question appeared for the page that was left.
        Dialog before = ShadowDialog.getLatestDialog();
        left.onBackPressed();
        awaitAppThreads();
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());

        LoginPage page = openLoginFromMineTab(main);
        ((CheckBox) page.findViewById(R.id.agreebutton)).setChecked(true);
        type(page, "13800000007", "pw7");
        click(page, R.id.activity_main_login_submit);
        // The login asks before replacing local records. The negative answer keeps the device's id
        // and its five records, and re-enables submit.
        waitFor("the records question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.login_confirm), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.findViewById(R.id.activity_main_login_submit).isEnabled());
        assertEquals(device, app().getMeasurement().getSequence());
        assertEquals(5, RecordHelper.countRecords(app()));

        click(page, R.id.activity_main_login_submit);
        waitFor("the records question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The positive answer swaps in the account's id and clears the local records to 0.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("page closed", page::isFinishing);
        assertEquals(id, app().getMeasurement().getSequence());
        assertEquals(0, RecordHelper.countRecords(app()));
    }

    /** The server side of a WeChat/QQ/Weibo binding: what registration info saves, login finds. */
    @Test
    public void aBindingSavedInRegistrationInfoIsWhatThirdPartyLoginFinds() {
        int id = accountOnServer("13800000005", "pw5");
        // The device's token is saved so that it can be restored at the end. lastToken holds the
        // token of the account just made, because accountOnServer restores the caller's token.
        String token = Declare.accessToken;
        Declare.accessToken = lastToken;
        // Binding kind 3 with an openid and a nickname is accepted with 0.
        assertEquals(0, new RegisterInfoUpdateRequest().updateRegisterInfo(id, 3, "wx-openid-5", "微信昵称"));
        int other = accountOnServer("13800000006", "pw6");
        Declare.accessToken = lastToken;
        // The same openid on a second account is answered 4, and the test goes on to show that the
        // binding stays with the first account.
        assertEquals(4, new RegisterInfoUpdateRequest().updateRegisterInfo(other, 3, "wx-openid-5", "别人"));

        LoginCommonUser login = new LoginCommonUser();
        // Logging in with the encrypted openid and kind 3 returns 1. The user it returns carries
        // the first account's id in getVersion, the openid in getModel and the nickname in
        // getManufacturer.
        assertEquals(1, login.loginCommonUser(AppUtils.encryptDes("wx-openid-5", Declare.desKey), 0, "",
                "", 0, 3, "wx-openid-5", "微信昵称"));
        assertEquals(id, login.getUser().getVersion());
        assertEquals("wx-openid-5", login.getUser().getModel());
        assertEquals("微信昵称", login.getUser().getManufacturer());
        Declare.accessToken = token;
    }

    // ---- helpers ----

    private static Declare app() {
        return (Declare) RuntimeEnvironment.getApplication();
    }

    private static String text(int id) {
        return app().getString(id);
    }

    /**
     * Token of the account that accountOnServer made last; only that method writes it.
     */
    private static String lastToken;

    /** An account someone made earlier: a user with a phone number, a password and two days' records. */
    private static int accountOnServer(String phone, String password) {
        // The caller's token is restored at the end, so making an account leaves the app's own
        // session as it was.
        String saved = Declare.accessToken;
        AddUser user = new AddUser();
        // The name is the fixed prefix plus the phone's last character, so 13800000006 gives a
        // name ending in 6.
        assertEquals(0, user.addUser("手机用户" + phone.charAt(phone.length() - 1), "", 0));
        Declare.accessToken = user.getAccessToken();
        assertEquals(0, new RegisterInfoUpdateRequest().updateRegisterInfo(user.getUserId(), 0, phone,
                AppUtils.md5Hex(password)));
        // Two day counts, 5 and 3, with timestamps 1000 and 2000, make up the records a later
        // login must bring down.
        TimedValue day1 = new TimedValue();
        day1.setLabel("2026-12-01");
        day1.setSequence(5);
        day1.setTimestamp(1000);
        TimedValue day2 = new TimedValue();
        day2.setLabel("2026-12-02");
        day2.setSequence(3);
        day2.setTimestamp(2000);
        assertEquals(0, new UpdateSmokingRequest().updateKongyanSmoking(Arrays.asList(day1, day2)));
        lastToken = Declare.accessToken;
        Declare.accessToken = saved;
        return user.getUserId();
    }

    /** The start: terms accepted, MainActivity open, the device's own user made by the background sync. */
    private static MainActivity startApp() {
        MainActivity main = StartHelper.acceptTermsAndOpenMain();
        // The background sync sets the token when it has made the device's user; until then a
        // login would have no session to replace.
        waitFor("the device's user", () -> !Declare.accessToken.isEmpty());
        return main;
    }

    private static LoginPage openLoginFromMineTab(MainActivity main) {
        Intent next = clickAccountCell(main);
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPage.class, next).setup().get();
    }

    private static RegisterInfoActivity openRegisterInfo(MainActivity main) {
        Intent next = clickAccountCell(main);
        assertEquals(RegisterInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterInfoActivity.class, next).setup().get();
    }

    private static Intent clickAccountCell(MainActivity main) {
        // Index 3 selects the fourth tab, the mine tab, whose fragment is found by its class-name
        // tag.
        main.onTabSelected(3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MineFragment.class.getName());
        assertNotNull(mine);
        mine.getView().findViewById(R.id.account_cell).performClick();
        // The account cell opens the login page when no one is signed in and the registration info
        // once an account is, as the two callers assert.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Signs in the way a person does: the login page from the mine tab, agree, type, log in. */
    private static void logIn(MainActivity main, String phone, String password) {
        LoginPage page = openLoginFromMineTab(main);
        ((CheckBox) page.findViewById(R.id.agreebutton)).setChecked(true);
        type(page, phone, password);
        click(page, R.id.activity_main_login_submit);
        waitFor("page closed", page::isFinishing);
    }

    /**
     * Returns the server's code for the phone and password, with 0 for an accepted login.
     */
    private static int serverLogin(String phone, String password) {
        return new LoginRequest().login(AppUtils.encryptDes(phone, Declare.desKey), "", 0, phone,
                AppUtils.md5Hex(password));
    }

    private static void type(Activity page, String account, String password) {
        ((EditText) page.findViewById(R.id.activity_main_login_id)).setText(account);
        ((EditText) page.findViewById(R.id.activity_main_login_password)).setText(password);
    }

    private static SKTextChevronCell2 cell(Activity page, int id) {
        return (SKTextChevronCell2) page.findViewById(id);
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        // Idling after the press runs what the click posted, so a toast or dialog it raises can be
        // read at once.
        ShadowLooper.idleMainLooper();
    }

    private static void answer(int button) {
        // The latest dialog must be an AlertDialog; any other kind fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}

package com.sollelia;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import api.ApiRequest;

import app.db.SmokingDbHelper;

import com.sollelia.activitys.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Starts the stub of the app's server on a free loopback port for the tests of a class, and points
 * the app's server address at it. Each test starts as a fresh install: the app's shared database
 * helper and its session token are statics that would outlive the test's application.
 */
public abstract class ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiRequest.setBaseUrl("http://127.0.0.1:" + StubServer.start(0) + "/");
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void freshInstall() throws Exception {
        Field helper = SmokingDbHelper.class.getDeclaredField("m_dbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((SmokingDbHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        Declare.accessToken = "";
    }

    /**
     * The test's screens are left as a person leaves the app: open screens are paused (their chat
     * polling stops) and the main screen is closed with its double back press (its polling loop
     * stops). Their threads end here, or they would sync the old app into the next test's store.
     */
    @After
    public void leaveTheApp() throws Exception {
        leaveApp();
    }

    /** Pauses the open screens, closes every main screen and waits for the app's threads. */
    public static void leaveApp() throws Exception {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
        for (Stage stage : Stage.values()) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (a instanceof MainActivity && stage != Stage.DESTROYED) {
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }
        }
        awaitAppThreads();
    }

    /** Waits (up to 3 s each) for the app's own threads, then runs what they handed to the main thread. */
    public static void awaitAppThreads() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.sollelia.") && t != Thread.currentThread()) {
                    t.join(3000);
                    break;
                }
            }
        }
        // what those threads handed back to the main thread (AsyncTask results) lands now, not in a later session
        ShadowLooper.idleMainLooper();
    }
}

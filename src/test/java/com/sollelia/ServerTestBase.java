package com.sollelia;

import api.ApiRequest;

import app.db.SmokingDbHelper;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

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
}

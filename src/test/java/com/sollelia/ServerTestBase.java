package com.sollelia;

import api.ApiRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.StubServer;

/**
 * Starts the stub of the app's server on a free loopback port for the tests of a class, and points
 * the app's server address at it.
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
}

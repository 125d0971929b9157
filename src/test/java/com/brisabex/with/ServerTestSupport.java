package com.brisabex.with;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.db.WithDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import withserver.ApiServer;

/**
 * Starts the API server's replacement before the application is created and points the app's hosts
 * at it (the with.server setting), and waits for Volley's replies on the main looper.
 */
public abstract class ServerTestSupport {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws java.io.IOException {
        // The app's address is built from the port the server reports. It is set here, before any
        // test's application is created.
        server = ApiServer.start(0);
        System.setProperty("with.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so that later test classes do not read the address of the stopped server.
        System.clearProperty("with.server");
        server.stop();
    }

    /** Each test runs on a new phone: its own database, not the one a previous test opened. */
    @Before
    public void newPhone() {
        // Dropping the cached instance makes the next getInstance open this test's own database.
        WithDatabase.instance = null;
    }

    /**
     * Leaves the app as certification leaves it for one of the server's seeded users (u1001 ...
     * u1004 have a device and token there), with the PIN set and the terms agreed.
     */
    protected static void signIn(String userId) {
        NhWithApp app = NhWithApp.instance;
        app.putStringSetting("userId", userId);
        // The device and token are "device-" and "token-" plus the user id, e.g. "token-u1001",
        // the ones seeded on the server for that user.
        app.putStringSetting("deviceId", "device-" + userId);
        app.putStringSetting("token", "token-" + userId);
        app.putStringSetting("E", "E"); // the user type, under the key certification and the device check write
        app.putBooleanSetting(app.getString(R.string.cert_key_auth_status), true);
        app.putBooleanSetting(app.getString(R.string.key_cert_pwd_init), true);
        app.putStringSetting(app.getString(R.string.key_setting_flag), "Y");
        NhWithApp.userId = userId;
        NhWithApp.deviceId = "device-" + userId;
        NhWithApp.userType = "E";
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first delivers replies that are already queued, so a condition they satisfy
            // passes without a sleep.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that first holds on the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The sleep gives the server's and Volley's threads time to answer between looper
                // runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent return.
                throw new AssertionError(e);
            }
        }
    }
}

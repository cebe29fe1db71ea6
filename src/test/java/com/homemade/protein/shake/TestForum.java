/*
 * Gives test classes a running forum server and a way to wait for the app. As a JUnit rule, before
 * stores the server it starts and after stops that same instance. The static helpers are also used
 * directly by the other test classes. The port is read from the app's own ForumUrl setting, so the
 * Robolectric application must already exist when before runs.
 */
package com.homemade.protein.shake;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the forum server stub on the port that the settings name
 * (as a rule, started before each test and stopped after it), and a wait for the app's background work.
 */
public final class TestForum extends ExternalResource {

    private ForumServer server;

    @Override
    protected void before() throws Exception {
        server = startServer();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumServer startServer() throws Exception {
        // URI.getPort takes the port from the configured URL, so a ForumUrl with :8080 in its
        // authority starts the server on 8080. A URL with no port gives -1, which is passed on
        // unchanged.
        return ForumServer.start(URI.create(app().configManager.config.ForumUrl).getPort(), ForumServer.DATA_FILE);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs every task already due on the paused main looper, so callbacks the app
            // posted run here, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true on
            // the last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}

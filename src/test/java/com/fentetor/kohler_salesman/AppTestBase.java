package com.fentetor.kohler_salesman;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against its own backend stand-in, reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    private final List<HttpServer> servers = new ArrayList<>();

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @After
    public void stopBackend() {
        backend.stop();
        for (HttpServer s : servers) s.stop(0);
    }

    /** Stops the backend; from now on every request gets body. Returns how many requests came. */
    protected AtomicInteger answerAll(String body) throws IOException {
        backend.stop();
        AtomicInteger count = new AtomicInteger();
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/", ex -> {
            count.incrementAndGet();
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        s.start();
        servers.add(s);
        System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        return count;
    }

    /**
     * Runs the main looper until the condition holds with nothing left due: xUtils answers from
     * its own threads, and the clock moves by ms between batches, as PtrFrameLayout's scroll
     * re-posts itself at once.
     */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(5, condition);
    }

    protected static void waitFor(int ms, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 4000; i++) {
            boolean busy = !looper.isIdle();
            for (int j = 0; j < 50 && !looper.isIdle(); j++) looper.runOneTask();
            if (!busy && condition.getAsBoolean()) return;
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}

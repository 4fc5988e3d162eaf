package dk.velberel.bnet.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/**
 * The backend stand-in for tests run with {@link AppTestRunner}: one server for the JVM, its routes and
 * recorded requests cleared for each test. The app's host names reach it through -Djdk.net.hosts.file.
 */
public final class Backend {
    private static BackendStub stub;

    private Backend() {
    }

    /** The running stand-in, with no routes and no recorded requests. */
    public static synchronized BackendStub fresh() throws Exception {
        if (stub == null) {
            stub = new BackendStub().start();
            BackendStub.trustStub();
        }
        stub.resetRoutes();
        stub.clear();
        return stub;
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}

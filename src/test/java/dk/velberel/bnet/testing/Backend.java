package dk.velberel.bnet.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendStub;

/**
 * The backend stand-in for tests run with {@link AppTestRunner}: one server for the JVM, its routes and
 * recorded requests cleared for each test. The app's host names reach it through -Djdk.net.hosts.file.
 */
public final class Backend {
    /**
     * Static for the whole JVM; fresh() is synchronized so it is started only once.
     */
    private static BackendStub stub;

    private Backend() {
    }

    /** The running stand-in, with no routes and no recorded requests. */
    public static synchronized BackendStub fresh() throws Exception {
        // Started and trusted on the first call only; later calls just reset it.
        if (stub == null) {
            stub = new BackendStub().start();
            BackendStub.trustStub();
        }
        // Routes and recorded requests are cleared so one test's answers never reach another.
        stub.resetRoutes();
        stub.clear();
        return stub;
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The 10 ms real sleep lets Volley's network threads finish between runs of the main
        // looper.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a condition met on the last round still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lays the list out on a 1000 x 2000 screen until it shows that many rows (10 s at most). */
    public static RecyclerView awaitRows(RecyclerView list, int count) throws InterruptedException {
        await(() -> {
            // measure(0, 0) asks for an unspecified size; layout then sets the 1000 x 2000 bounds.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getAdapter() != null && list.getChildCount() == count;
        });
        return list;
    }
}

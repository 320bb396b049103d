// Test helper for the stand-in of the app maker's web service (NOT the real service): a JUnit
// RunListener that Surefire registers, so the stub server runs once per test run, in the plain JVM
// outside Robolectric's sandbox. It starts the server when the run starts and stops it at the end.
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }

    /** In case a runner does not report the start of the run (start() does nothing the second time). */
    @Override
    public void testStarted(Description description) {
        StubServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StubServer.stop();
    }
}

// Test helper for the stand-in of the app maker's web service (NOT the real service): a JUnit
// RunListener that Surefire registers, so the stub server runs once per test run, in the plain JVM
// outside Robolectric's sandbox. It starts the server when the run starts, gives each test class the
// data set afresh, and stops the server at the end.
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }

    private String testClass;

    /** Each test class starts from the data set as its files give it; also starts the server in case a
     * runner does not report the start of the run (start() does nothing the second time). */
    @Override
    public void testStarted(Description description) throws Exception {
        StubServer.start();
        if (!description.getClassName().equals(testClass)) {
            testClass = description.getClassName();
            StubServer.reset();
        }
    }

    @Override
    public void testRunFinished(Result result) {
        StubServer.stop();
    }
}

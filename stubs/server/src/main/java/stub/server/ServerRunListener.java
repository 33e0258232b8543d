// Starts the app server stand-in before any test and points the app at it (system property app.server).
package stub.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }
}

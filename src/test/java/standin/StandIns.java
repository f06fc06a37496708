package standin;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/** Starts the stand-in servers on loopback and points the app and the SDK at them, for a test class. */
public class StandIns extends ExternalResource {
    public BackendServer backend;
    public AdServer ads;

    @Override
    protected void before() throws IOException {
        backend = BackendServer.start();
        backend.pointAppAtMe();
        ads = new AdServer().start();
        // These point the SDK at the ad server; the URLs exist only after it has started.
        System.setProperty("teltelin.host", ads.url());
        System.setProperty("teltelin.report.url", ads.reportUrl());
    }

    @Override
    protected void after() {
        backend.close();
        // A close failure is ignored so that it cannot fail the test after the backend is already
        // closed.
        try {
            ads.close();
        } catch (IOException ignored) {
            // the server socket is gone either way
        }
    }
}

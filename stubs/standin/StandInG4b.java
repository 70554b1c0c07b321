/*
 * The identity SDK's stand-in servers (StandInCau) on one StandInServer. The SDK fixes its server
 * addresses at first use, so every test of a run must reach the same server: this remembers the
 * one running, for each test to take up again.
 */
package standin;

public class StandInG4b {
    private static StandInServer server;
    private static StandInCau cau;

    public static synchronized StandInServer install(StandInServer s) {
        try {
            cau = StandInCau.install(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server = s;
        return s;
    }

    /** The running server installed last, or null. */
    public static synchronized StandInServer server() {
        return server;
    }

    public static synchronized StandInCau cau() {
        return cau;
    }

    /** Stops the server, so that another can take its port. */
    public static synchronized void release() {
        if (server != null) {
            server.stop();
        }
        server = null;
        cau = null;
    }
}

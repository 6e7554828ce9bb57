package standin;

/**
 * Starts the stand-in web server (stubs/standin) once per test JVM. Each Robolectric sandbox loads
 * this class anew, so a system property, not a field, records that the server runs.
 */
public final class StandIn {

    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.running") == null) {
            StandInServer.start();
            System.setProperty("stub.running", "true");
        }
    }
}

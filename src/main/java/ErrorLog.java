/**
 * Where failures that the game gets past are reported.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void log(final Throwable t) {
        t.printStackTrace();
    }
}

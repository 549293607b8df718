/**
 * Requests to the game's server and links handed to the platform.
 */
public final class Navigator {
    private Navigator() {
    }

    /**
     * Adds the application id and version, which the server checks, to a request URL that
     * already has a query.
     */
    public static String request(final String url) {
        return url + "&id=" + AppInfo.appId + "&ver=" + AppInfo.version;
    }

    /**
     * The server answers a version it no longer serves with the link to the new one instead of
     * data.
     */
    public static boolean isUpdateRequired(final String reply) {
        return null != reply && reply.trim().startsWith("http://");
    }

    /**
     * Hands url to the platform. When the platform must close the MIDlet first, it closes;
     * otherwise screen shows again.
     */
    public static void open(final String url, final BaseScreen screen) {
        try {
            if (GameMidlet.midlet.platformRequest(url.trim())) {
                GameMidlet.midlet.notifyDestroyed();
                return;
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        screen.show();
    }
}

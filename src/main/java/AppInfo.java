/**
 * Facts about the installed application, filled in by Stalingrad at start.
 */
public final class AppInfo {
    public static String siteUrl = "";
    public static int appId = 1;
    public static String version = "";
    public static String aboutText = "";
    public static String description = "";

    private AppInfo() {
    }
}

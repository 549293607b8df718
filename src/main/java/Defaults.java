/**
 * Built-in title and SMS entries, set by Stalingrad and replaced by app properties.
 */
public final class Defaults {
    public static String[] titles = new String[1];
    public static String[] subtitles = new String[1];
    public static String[][] smsCodes = new String[1][2];
    public static String[][] prices = new String[1][2];

    private Defaults() {
    }
}

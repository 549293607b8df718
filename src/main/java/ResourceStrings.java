import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The lines of the UTF-8 resource /strings.txt: 0 the app id, 1 the site URL, 2 the game's
 * download URL, 3 and on the exit screen's links ("Label#url").
 */
public final class ResourceStrings {

    private static Vector lines = null;

    private ResourceStrings() {
    }

    /**
     * Line index of /strings.txt, or null when the file, the line or its text is missing.
     */
    public static String get(final int index) {
        if (null == lines) {
            lines = load();
        }
        if (index < 0 || index >= lines.size()) {
            return null;
        }
        final String line = (String) lines.elementAt(index);
        return line.length() == 0 ? null : line;
    }

    private static Vector load() {
        final Vector result = new Vector();
        final String text = read("/strings.txt");
        if (null == text) {
            return result;
        }
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            result.addElement(text.substring(start, end).trim());
            start = end + 1;
        }
        if (start < text.length()) {
            result.addElement(text.substring(start).trim());
        }
        return result;
    }

    /**
     * The whole UTF-8 resource at path, or null when there is none.
     */
    public static String read(final String path) {
        final InputStream in = ResourceStrings.class.getResourceAsStream(path);
        if (null == in) {
            return null;
        }
        final StringBuffer text = new StringBuffer();
        try {
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                text.append((char) ch);
            }
            reader.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        return text.toString();
    }

    /**
     * Asks the platform to open url; failures are dropped.
     */
    public static void openLink(final String url) {
        try {
            GameMidlet.midlet.platformRequest(url);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }
}

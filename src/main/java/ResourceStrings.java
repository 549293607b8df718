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
        final InputStream in = ResourceStrings.class.getResourceAsStream("/strings.txt");
        if (null == in) {
            return result;
        }
        try {
            final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            while ((ch = reader.read()) != -1) {
                if (ch == '\n') {
                    result.addElement(line.toString().trim());
                    line = new StringBuffer();
                } else {
                    line.append((char) ch);
                }
            }
            if (line.length() > 0) {
                result.addElement(line.toString().trim());
            }
            reader.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        return result;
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

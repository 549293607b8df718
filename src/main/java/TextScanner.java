/**
 * A cursor over a server reply such as
 * {@code <Tank90><msisdn>name</msisdn><score>10</score></Tank90>}.
 */
public final class TextScanner {

    private final String text;
    private int position = 0;

    public TextScanner(final String text) {
        this.text = null == text ? "" : text;
    }

    /**
     * Moves past the next key and returns where it starts, or -1 (the cursor stays) when there is
     * none.
     */
    public int find(final String key) {
        final int index = this.text.indexOf(key, this.position);
        if (index >= 0) {
            this.position = index + key.length();
        }
        return index;
    }

    /**
     * The text after the next '>' up to the following '<'; the cursor stops at that '<'.
     */
    public String readValue() {
        final int start = this.text.indexOf('>', this.position);
        if (start < 0) {
            this.position = this.text.length();
            return "";
        }
        int end = this.text.indexOf('<', start + 1);
        if (end < 0) {
            end = this.text.length();
        }
        this.position = end;
        return this.text.substring(start + 1, end);
    }

    /**
     * Moves past the next '>'.
     */
    public void skip() {
        final int index = this.text.indexOf('>', this.position);
        this.position = index < 0 ? this.text.length() : index + 1;
    }

    /**
     * Moves past the next key, or to the end when there is none.
     */
    public void skipPast(final String key) {
        if (find(key) < 0) {
            this.position = this.text.length();
        }
    }
}

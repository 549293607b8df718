/**
 * A menu entry: getLabel gives its shown text and run performs its action.
 */
public interface MenuItem {
    String getLabel();

    void run();
}

/*
 * A menu row that shows a label and its text inside a box, and edits that text in a full-screen
 * TextBox. A key press (code -8 or KEY_NUM5) or a tap calls edit, which puts a new TextBox on the
 * display with this row as its command listener. commandAction then shows the owning screen again
 * and, on OK only, copies the typed string into text and calls onCommit, which subclasses can
 * override. The row reports itself selectable only after activate.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A labelled one-line text. Fire or a tap opens a TextBox to edit it; OK keeps the new text and
 * calls onCommit, Back leaves it unchanged. Either way its screen shows again.
 */
public class TextFieldRow extends MenuItem2 implements CommandListener {

    /**
     * Longest text, in characters, that the editor TextBox accepts.
     */
    private static final int MAX_SIZE = 32;

    private String label = "";
    private String text = "";
    /**
     * Read only when edit builds the TextBox, so a change made while an edit is open takes effect
     * at the next edit.
     */
    private int constraints = 0;
    private boolean selectable = false;
    /**
     * Non-null only while an edit is open; commandAction reads the typed string from it and then
     * clears it.
     */
    private TextBox editor = null;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command backCommand = new Command("Quay trở lại", Command.BACK, 2);

    public void setLabel(final String label) {
        this.label = label;
        invalidateLayout();
    }

    public void setText(final String text) {
        // A null text is stored as the empty string, so getText and paintItem never see null.
        this.text = null == text ? "" : text;
        invalidateLayout();
    }

    public String getText() {
        return this.text;
    }

    /**
     * MIDP TextField constraints for the editor, e.g. TextField.NUMERIC.
     */
    public void setConstraints(final int constraints) {
        this.constraints = constraints;
    }

    /**
     * Makes the row selectable, so it can be edited.
     */
    public void activate() {
        this.selectable = true;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    /**
     * Called after OK has set the new text.
     */
    public void onCommit() {
    }

    public void keyPressed(final int keyCode) {
        if (keyCode == -8 || keyCode == Canvas.KEY_NUM5) {
            edit();
        }
    }

    public void pointerPressed(final int x, final int y) {
        edit();
    }

    private void edit() {
        this.editor = new TextBox(this.label, this.text, MAX_SIZE, this.constraints);
        this.editor.addCommand(this.okCommand);
        this.editor.addCommand(this.backCommand);
        this.editor.setCommandListener(this);
        GameMidlet.getDisplay().setCurrent(this.editor);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        // Both Back and OK return to the owning screen, when there is one; only OK goes on to
        // store the text.
        if (null != this.screen) {
            this.screen.show();
        }
        if (command == this.okCommand) {
            setText(this.editor.getString());
            onCommit();
        }
        this.editor = null;
    }

    public int[] measure(final TextTheme theme, final int maxWidth, final int maxHeight) {
        // The row takes the full offered width; its height is one font line plus 6 pixels of
        // padding.
        return new int[] { maxWidth, theme.font.getHeight() + 6 };
    }

    public void paintBackground(final Graphics g, final TextTheme theme, final int w, final int h,
            final boolean selected) {
        g.setColor(selected ? theme.selectedBgColor : theme.normalBgColor);
        g.fillRoundRect(0, 0, w, h, 5, 5);
    }

    public void paintItem(final Graphics g, final TextTheme theme, final int w, final int h,
            final boolean selected) {
        final Font font = theme.font;
        final String caption = this.label + ": ";
        final int labelWidth = font.stringWidth(caption);
        // Centres the text vertically: with the measured height of font height plus 6, y comes to
        // 3.
        final int y = (h - font.getHeight()) >> 1;
        g.setFont(font);
        g.setColor(selected ? theme.selectedTextColor : theme.normalTextColor);
        g.drawString(caption, 3, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(theme.borderColor);
        // The box starts 3 pixels right of the caption and ends at x = w - 4 and y = h - 2,
        // starting at y = 1; the text inside is set 3 pixels further right than the box's left
        // edge.
        g.drawRect(labelWidth + 3, 1, w - labelWidth - 7, h - 3);
        g.setColor(selected ? theme.selectedTextColor : theme.normalTextColor);
        g.drawString(this.text, labelWidth + 6, y, Graphics.TOP | Graphics.LEFT);
    }
}

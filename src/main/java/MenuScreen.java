/*
 * Menu screen with wrap-around navigation on top of BaseScreen2. handleKey notes whether a down or
 * up key would move past the last or first scrollable item. It then lets the base class move the
 * selection and, if so, selects the first or last scrollable item. addOption wraps each MenuItem
 * in a ChoiceItem, and activation calls select on that item.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Menu whose left soft key activates the selected ChoiceItem and whose right soft key shows the
 * back screen.
 */
public class MenuScreen extends BaseScreen2 {

    public MenuScreen() {
        setMode(0);
        ThemeBase theme = GameMidlet.getTheme();
        // The right label stays empty until setBackScreen is given a screen.
        setSoftKeys(theme.getSelectLabel(), null);
    }

    public MenuScreen(String title, BaseScreen backScreen) {
        this();
        setTitle(title);
        setBackScreen(backScreen);
    }

    public final void setBackScreen(BaseScreen backScreen) {
        this.backScreen = backScreen;
        ThemeBase theme = GameMidlet.getTheme();
        // The right soft key label appears only while a back screen is set.
        setSoftKeys(theme.getSelectLabel(), backScreen == null ? null : theme.getBackLabel());
    }

    public void addOption(MenuItem menuItem) {
        ChoiceItem item = new ChoiceItem(menuItem);
        addItem(item);
    }

    public void onLeftSoftKey() {
        selectCurrent();
    }

    public void onRightSoftKey() {
        showBackScreen();
    }

    /**
     * The wrap checks read the selection before super.handleKey moves it, and the result is
     * applied afterwards, so the wrap overrides whatever move the base class made.
     */
    public final void handleKey(int keyCode) {
        boolean wrapToFirst = false;
        boolean wrapToLast = false;
        switch (keyCode) {
            // down
            case -6:
            case Canvas.KEY_NUM8:
                // With three items and index 2 selected, nothing follows, so the selection goes to
                // the first scrollable item.
                if (noSelectableAfter(getSelectedIndex())) {
                    wrapToFirst = true;
                }
                break;

            // up
            case -1:
            case Canvas.KEY_NUM2:
                if (noSelectableBefore(getSelectedIndex())) {
                    // Up wraps only when there is more than one item, while down has no such
                    // guard.
                    if (getItemCount() > 1) {
                        wrapToLast = true;
                    }
                }
                break;
        }
        super.handleKey(keyCode);
        if (wrapToFirst) {
            int i;
            for (i = 0; i < getItemCount(); i++) {
                if (getItem(i).isScrollable()) {
                    break;
                }
            }
            // If no item is scrollable, the selection falls back to index 0 (or to the last index
            // when wrapping up).
            if (i >= getItemCount()) {
                i = 0;
            }
            setSelectedIndex(i);
        } else if (wrapToLast) {
            int i;
            for (i = getItemCount() - 1; i >= 0; i--) {
                if (getItem(i).isScrollable()) {
                    break;
                }
            }
            if (i < 0) {
                i = getItemCount() - 1;
            }
            setSelectedIndex(i);
        }
    }

    /**
     * An item counts as selectable here only if isScrollable returns true.
     */
    private boolean noSelectableBefore(int index) {
        for (int i = index - 1; i >= 0; i--)
            if (getItem(i).isScrollable())
                return false;

        return true;
    }

    private boolean noSelectableAfter(int index) {
        for (int i = index + 1; i < getItemCount(); i++)
            if (getItem(i).isScrollable())
                return false;

        return true;
    }

    private void showBackScreen() {
        if (backScreen != null) {
            backScreen.show();
        }
    }

    private void selectCurrent() {
        activateItem(getSelectedIndex());
    }

    private void activateItem(int index) {
        MenuItem2 menuItem = getItem(index);
        // Selecting an item that is not a ChoiceItem does nothing.
        if (menuItem instanceof ChoiceItem) {
            ChoiceItem choiceItem = (ChoiceItem) menuItem;
            setSelectedIndex(index);
            choiceItem.select();
        }
    }

    /**
     * Assigning this field directly skips the soft-key label update that setBackScreen performs.
     */
    public BaseScreen backScreen;
}

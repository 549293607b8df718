/*
 * Keeps the entries in order in a Vector and lays them out lazily: layoutItems only marks the
 * layout stale, and ensureLayout rebuilds the cached tops and sizes before the next paint, key,
 * tap or scroll, and also whenever the screen width has changed. paintContent draws each visible
 * entry in its own translated, clipped frame, shifted up by scrollY. Selection, focus and
 * scrolling stay tied together: setSelectedIndex moves focus between entries and scrolls the new
 * one into view. Every change of selection or scroll asks for a repaint of the content area.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen holding a scrolling column of MenuItem2 entries. Up and down move the selection
 * between entries whose isScrollable() is true; other keys go to the selected entry.
 */
public abstract class BaseScreen2 extends BaseScreen {

    /** Pixels between two entries. */
    private static final int GAP = 2;

    private final Vector items = new Vector();
    /**
     * Index of the focused entry, or -1 when there is none; keys, taps and addItem only ever
     * select entries whose isScrollable() is true.
     */
    private int selectedIndex = -1;
    /**
     * How far the content is scrolled, in px; ensureLayout and scrollBy keep it between 0 and
     * totalHeight minus the content height.
     */
    private int scrollY = 0;
    /** 0: every entry takes the full width; 1: each entry is centred at its measured width. */
    private int mode = 1;
    /**
     * Together with layoutWidth, says whether itemY and itemSize still hold; layoutItems clears
     * it.
     */
    private boolean layoutValid = false;
    /**
     * Parallel to items after ensureLayout: the top of each entry in content coordinates, then its
     * width (capped at the screen width) and its height.
     */
    private int[] itemY = new int[0];
    private int[][] itemSize = new int[0][];
    /**
     * Content height, counting a GAP above the first entry and one after each entry.
     */
    private int totalHeight = 0;
    private int layoutWidth = 0;

    public void setMode(final int mode) {
        this.mode = mode;
        // A new mode changes the horizontal offsets, so the layout is marked stale.
        layoutItems();
    }

    public void addItem(final MenuItem2 item) {
        this.items.addElement(item);
        item.screen = this;
        // The first scrollable entry added takes the selection; entries added after it leave the
        // selection alone.
        if (this.selectedIndex < 0 && item.isScrollable()) {
            setSelectedIndex(this.items.size() - 1);
        }
        layoutItems();
    }

    public void remove(final MenuItem2 item) {
        final int index = this.items.indexOf(item);
        if (index < 0) {
            return;
        }
        // The selected entry is kept as an object, because removing an earlier entry shifts its
        // index.
        final MenuItem2 selected = getItem(this.selectedIndex);
        this.items.removeElementAt(index);
        item.screen = null;
        item.setFocused(false);
        if (selected == item) {
            this.selectedIndex = -1;
            // After the removal, the entry that followed sits at index, so searching forward from
            // index - 1 tries it first; failing that, the nearest scrollable entry before it is
            // used. E.g. removing the selected entry 2 of five selects the old entry 3, or entry 1
            // when nothing after it is scrollable.
            final int next = findScrollable(index - 1, 1);
            setSelectedIndex(next >= 0 ? next : findScrollable(index, -1));
        } else {
            // indexOf gives the selected entry's new index, or -1 when nothing was selected.
            this.selectedIndex = this.items.indexOf(selected);
        }
        layoutItems();
    }

    public void clearOptions() {
        // Each entry is detached and unfocused before the list is emptied, so none keeps pointing
        // at this screen.
        for (int i = 0; i < this.items.size(); i++) {
            final MenuItem2 item = getItem(i);
            item.screen = null;
            item.setFocused(false);
        }
        this.items.removeAllElements();
        this.selectedIndex = -1;
        this.scrollY = 0;
        layoutItems();
    }

    /**
     * Null when index is out of range.
     */
    public MenuItem2 getItem(final int index) {
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        return (MenuItem2) this.items.elementAt(index);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(final int index) {
        final MenuItem2 old = getItem(this.selectedIndex);
        final MenuItem2 item = getItem(index);
        // An out-of-range index clears the selection. The old entry loses focus only when a
        // different entry, or none, takes over, so selecting the same entry again keeps it
        // focused.
        this.selectedIndex = null == item ? -1 : index;
        if (null != old && old != item) {
            old.setFocused(false);
        }
        if (null != item) {
            item.setFocused(true);
            // scrollIntoView runs ensureLayout first, so the entry's position is known even right
            // after addItem.
            scrollIntoView(index);
        }
        repaintRegion(0, 0, getScreenWidth(), getContentHeight());
    }

    public void setFocus(final MenuItem2 item) {
        setSelectedIndex(this.items.indexOf(item));
    }

    /**
     * Positions are worked out again before the next paint or key.
     */
    public void layoutItems() {
        this.layoutValid = false;
        repaintRegion(0, 0, getScreenWidth(), getContentHeight());
    }

    public void onEnter() {
        show();
    }

    public void onLeftKey() {
        onLeftSoftKey();
    }

    public void onRightKey() {
        onRightSoftKey();
    }

    public void onLeftSoftKey() {
    }

    public void onRightSoftKey() {
    }

    /**
     * Background hook, drawn under the entries: the theme's fill unless a screen paints its own.
     */
    public void paint(final Graphics g) {
        paintBackground(g);
    }

    private void ensureLayout() {
        final int width = getScreenWidth();
        // Cached positions are reused while they are valid and the width is unchanged; any change
        // of width forces a new layout.
        if (this.layoutValid && width == this.layoutWidth) {
            return;
        }
        this.layoutValid = true;
        this.layoutWidth = width;
        final TextTheme style = GameMidlet.getTheme().getContentStyle();
        final int count = this.items.size();
        final int[] ys = new int[count];
        final int[][] sizes = new int[count][];
        // Entries stack down from GAP, each followed by GAP: three entries 20 px high get tops 2,
        // 24 and 46, and totalHeight becomes 68.
        int y = GAP;
        for (int i = 0; i < count; i++) {
            final int[] size = getItem(i).layout(style, width, getContentHeight());
            ys[i] = y;
            sizes[i] = new int[] { Math.min(size[0], width), size[1] };
            y += size[1] + GAP;
        }
        this.itemY = ys;
        this.itemSize = sizes;
        this.totalHeight = y;
        // Clamps the scroll to the new content height, so a shorter list cannot stay scrolled past
        // its end; when everything fits, scrollY is 0.
        this.scrollY = Math.max(0, Math.min(this.scrollY, this.totalHeight - getContentHeight()));
    }

    public void paintContent(final Graphics g) {
        ensureLayout();
        paint(g);
        final TextTheme style = GameMidlet.getTheme().getContentStyle();
        final int width = getScreenWidth();
        final int height = getContentHeight();
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        for (int i = 0; i < this.itemY.length; i++) {
            final int y = this.itemY[i] - this.scrollY;
            final int h = this.itemSize[i][1];
            // Entries wholly above or below the visible area are skipped.
            if (y + h < 0 || y > height) {
                continue;
            }
            final MenuItem2 item = getItem(i);
            final int x = offsetOf(item, this.itemSize[i][0], width);
            g.translate(x, y);
            // The caller's clip is set again in the entry's translated coordinates and then cut to
            // the entry's row, so an entry cannot paint over its neighbours. The row spans the
            // full screen width from -x, because mode 1 shifts the entry by x.
            g.setClip(clipX - x, clipY - y, clipW, clipH);
            g.clipRect(-x, 0, width, h);
            final boolean selected = i == this.selectedIndex;
            item.paintBackground(g, style, width, h, selected);
            item.paintItem(g, style, width, h, selected);
            // The translation and clip are undone before the next entry, since every entry shares
            // this one Graphics.
            g.translate(-x, -y);
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // The scroll bar appears only when the content is taller than the visible area.
        if (this.totalHeight > height) {
            GameMidlet.getTheme().drawScrollBar(g, 0, 0, width, height, this.scrollY, this.totalHeight);
        }
    }

    /**
     * Mode 1 centres an entry's measured width: a left-aligned entry moves right by half the room
     * left over, a right-aligned one left; a centred one already centres itself.
     */
    private int offsetOf(final MenuItem2 item, final int itemWidth, final int width) {
        // Mode 0 gives every entry the full width with no offset.
        if (1 != this.mode) {
            return 0;
        }
        // E.g. a width of 176 and an entry 100 wide give spare 38: a left-aligned entry moves by
        // +38 and a right-aligned one by -38.
        final int spare = (width - itemWidth) / 2;
        if (item.horizontalAlign == Graphics.LEFT) {
            return spare;
        }
        if (item.horizontalAlign == Graphics.RIGHT) {
            return -spare;
        }
        return 0;
    }

    void repaintItem(final MenuItem2 item) {
        final int index = this.items.indexOf(item);
        // An entry that is not on this screen or not laid out yet cannot be repainted on its own,
        // so the whole layout is redone instead.
        if (index < 0 || !this.layoutValid || index >= this.itemY.length) {
            layoutItems();
            return;
        }
        repaintRegion(0, this.itemY[index] - this.scrollY, getScreenWidth(), this.itemSize[index][1]);
    }

    public void handleSoftKey(final int keyCode) {
        // -21 and -22 go to BaseScreen's soft-key handling; every other code is treated as an
        // ordinary key.
        if (keyCode == -21 || keyCode == -22) {
            super.handleSoftKey(keyCode);
        } else {
            handleKey(keyCode);
        }
    }

    public void handleKey(final int keyCode) {
        ensureLayout();
        int direction = 0;
        // Up is key code -1 or 2, and down is -6 or 8; any other key goes to the selected entry.
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            direction = -1;
        } else if (keyCode == -6 || keyCode == Canvas.KEY_NUM8) {
            direction = 1;
        }
        if (0 == direction) {
            final MenuItem2 item = getItem(this.selectedIndex);
            if (null != item) {
                item.handleKey(keyCode);
            }
            return;
        }
        final int next = findScrollable(this.selectedIndex, direction);
        if (next >= 0) {
            setSelectedIndex(next);
        } else {
            // When no scrollable entry lies further that way, the list scrolls by a quarter of the
            // content height instead, at least 1 px (e.g. 50 px for 200 px), so entries that
            // cannot be selected can still be read.
            scrollBy(direction * Math.max(1, getContentHeight() / 4));
        }
    }

    /**
     * The first entry after from in the given direction whose isScrollable() is true, or -1.
     */
    private int findScrollable(final int from, final int direction) {
        // Starts one step past from, so from = -1 with direction 1 searches from the first entry.
        // The search stops at either end and does not wrap.
        for (int i = from + direction; i >= 0 && i < this.items.size(); i += direction) {
            if (getItem(i).isScrollable()) {
                return i;
            }
        }
        return -1;
    }

    private void scrollIntoView(final int index) {
        ensureLayout();
        if (index >= this.itemY.length) {
            return;
        }
        final int top = this.itemY[index];
        final int bottom = top + this.itemSize[index][1];
        // An entry above the view is brought to the top with a GAP above it, and one below the
        // view is brought to the bottom with a GAP below it. An entry already in view causes no
        // scroll.
        if (top < this.scrollY) {
            scrollBy(top - GAP - this.scrollY);
        } else if (bottom > this.scrollY + getContentHeight()) {
            scrollBy(bottom + GAP - getContentHeight() - this.scrollY);
        }
    }

    private void scrollBy(final int dy) {
        ensureLayout();
        // max is 0 when the content fits, so no scrolling happens then; a repaint is asked for
        // only when the position actually changes.
        final int max = Math.max(0, this.totalHeight - getContentHeight());
        final int y = Math.max(0, Math.min(max, this.scrollY + dy));
        if (y != this.scrollY) {
            this.scrollY = y;
            repaintRegion(0, 0, getScreenWidth(), getContentHeight());
        }
    }

    /**
     * A tap selects the entry under it and hands it the tap in the entry's own coordinates.
     */
    public void onPointerPressed(final int x, final int y) {
        ensureLayout();
        // The tap's y becomes a content coordinate by adding the scroll.
        final int contentY = y + this.scrollY;
        for (int i = 0; i < this.itemY.length; i++) {
            if (contentY >= this.itemY[i] && contentY < this.itemY[i] + this.itemSize[i][1]) {
                final MenuItem2 item = getItem(i);
                // Entries that are not scrollable still get the tap, but not the selection.
                if (item.isScrollable()) {
                    setSelectedIndex(i);
                }
                // The tap is handed over relative to the entry's top-left corner, taking mode 1's
                // shift into account.
                item.pointerPressed(x - offsetOf(item, this.itemSize[i][0], getScreenWidth()),
                        contentY - this.itemY[i]);
                return;
            }
        }
    }

    public void onVerticalDrag(final int dy) {
        // Dragging the finger down (dy > 0) moves the content down, so the scroll goes back up.
        scrollBy(-dy);
    }
}

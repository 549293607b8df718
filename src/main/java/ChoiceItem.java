import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Choice showing a text label.
 */
public class ChoiceItem extends MenuItem2 {

	/**
	 * MenuItem run by this menu item
	 */
	private final MenuItem action;
	/**
	 * Menu screen that launched by this menu item
	 */
	private final BaseScreen source;
	/**
	 * Label of the menu item
	 */
	private final TextItem label;
	/**
	 * The plain text form of the labels
	 */
	private String text;
	/**
	 * The icon
	 */
	private Image icon = null;
	/**
	 * Alternative icon
	 */
	private Image altIcon = null;
	/**
	 * Indicates should we show the arrow.
	 */
	private boolean showArrow = false;

	/**
	 * Rejects a null action or a null label with IllegalArgumentException. text stays null, so
	 * getText asks the action each time.
	 */
	public ChoiceItem(final MenuItem action) {
		this.label = new TextItem();
		this.icon = null;
		this.altIcon = null;
		this.showArrow = false;

		if (null == action) {
			throw new IllegalArgumentException("choice cannot be null");
		}
		if (null == action.getLabel()) {
			throw new IllegalArgumentException("choice text cannot be null");
		}

		// Initialize the fields.
		this.action = action;

		// Setup the label object.
		final String text = action.getLabel();
		this.label.setText(text);
		this.source = null;
	}

	/**
	 * Construct a BaseScreen as choice.
	 * 
	 * @param source
	 *            screen shown when selected
	 */
	public ChoiceItem(final BaseScreen source) {
		// A null source title is allowed; getText turns it into "".
		this.label = new TextItem();
		this.icon = null;
		this.altIcon = null;
		this.showArrow = false;

		if (null == source) {
			throw new IllegalArgumentException("choice cannot be null");
		}

		this.action = null;
		this.source = source;

		// Setup the label object.
		final String text = source.title;
		this.label.setText(text);
	}

	/**
	 * Construct a BaseScreen as choice.
	 * 
	 * @param source
	 *            screen shown when selected
	 */
	public ChoiceItem(final String choiceTitle, final BaseScreen source) {
		// choiceTitle is stored as text, so getText returns it instead of source.title.
		this.label = new TextItem();
		this.icon = null;
		this.altIcon = null;
		this.showArrow = false;

		if (null == source) {
			throw new IllegalArgumentException("choice cannot be null");
		}

		this.action = null;
		this.source = source;

		// Setup the label object.
		this.text = choiceTitle;
		this.label.setText(choiceTitle);
	}

	public final void setText(final String text) {
		this.text = text;
		this.label.setText(text);
		invalidateLayout();
	}

	/**
	 * Lookup order is explicit text, then the action label, then the source title, then "".
	 */
	public final String getText() {
		// Always use the original text value
		if (null != this.text) {
			return this.text;
		}
		String actionText;
		if (null != this.action) {
			actionText = this.action.getLabel();
		} else {
			actionText = this.source.title;
		}
		if (null == actionText) {
			actionText = "";
		}
		return actionText;
	}

	public final void select() {
		// Every constructor sets exactly one of action and source.
		if (null != this.action) {
			this.action.run();
		} else {
			this.source.show();
		}
	}

	public final void onFocusGained() {
		this.label.setFocused(true);
		super.onFocusGained();
	}

	public final void onFocusLost() {
		this.label.setFocused(false);
		super.onFocusLost();
	}

	public void paintItem(final Graphics g, final TextTheme t, final int iw,
			final int ih, final boolean selected) {
		final int[] arrowSize = getArrowSize(t);
		// 3px left margin, 3px after the icon and 3px before the arrow. Example: iw 100, arrow
		// width 5, icon 16 gives cw = 100-9-5-19 = 67 and cx = 22.
		int cx = 3;
		int cw = iw - 9;
		cw -= arrowSize[0];

		// Draw the icon.
		if (null != this.icon) {
			final int[] iconSize = getIconSize(t, iw, ih);
			// Shift binds looser than minus, so this is (ih - height) / 2, which centres
			// vertically.
			paintIcon(g, 3, ih - iconSize[1] >> 1, iconSize[0], iconSize[1],
					selected);

			// Move the starting point of the label.
			cx += iconSize[0] + 3;
			cw -= iconSize[0] + 3;
		}

		// Draw the label.
		final int[] labelSize = getLabelSize(t, cw, ih);
			final int lh = labelSize[1];
			paintLabel(g, t, cx, ih - lh >> 1, cw, lh, selected);

			// Draw the arrow. Always draw in the middle of the label area.
			if (this.showArrow) {
				int ah = arrowSize[1];
				// An odd height gives the triangle a single middle pixel for its tip.
				if (ah % 2 == 0) {
					--ah;
				}
				int aw = arrowSize[0];
				final int ax = iw - 3 - arrowSize[0];
				final int ay = ih - ah >> 1;
				g.setColor(selected ? t.selectedTextColor : t.normalTextColor);
				g.fillTriangle(ax, ay, ax, ay + ah, ax + aw, ay + (ah / 2) + 1);
			}
	}

	/**
	 * Paint icon
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param selected
	 */
	public void paintIcon(final Graphics g, final int x, final int y, final int w, final int h, final boolean selected) {
		if (null == this.icon) {
			return;
		}
		// altIcon is used only when the item is unselected and an icon is also set.
		if (!selected && null != this.altIcon) {
			g.drawImage(this.altIcon, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(this.icon, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void paintLabel(final Graphics g, final TextTheme t,
			final int x, final int y, final int w, final int h,
			final boolean selected) {
		final int fg = selected ? t.selectedTextColor : t.normalTextColor;
		this.label.color = fg;
		final String choiceText = getText();
		this.label.drawText(g, t, choiceText, x, y, w, h, selected);
	}

	public int[] measure(final TextTheme t, final int w, final int h) {
		final int[] pad = new int[2];
		final int[] arrowSize = getArrowSize(t);

		// The minimum element width for the item is the arrow width + the icon
		// width + padding + the label width.
		int ew = arrowSize[0];
		int eh = arrowSize[1];

		// Consider the icon.
		final int[] iconSize = getIconSize(t, w, h);
		if (iconSize[0] > 0) {
			// Adds the 3px gap after the icon, only when an icon exists.
			++iconSize[0];
			++iconSize[0];
			++iconSize[0];
		}
		ew += iconSize[0];
		int cw = w - 9 - ew;
		int ch = h;

		// Consider the label.
		final int[] labelSize = getLabelSize(t, cw, ch);
		eh = Math.max(labelSize[1], arrowSize[1]);

		// Add vertical padding
		pad[1] = 3;
		eh = Math.max(labelSize[1], iconSize[1]);
		eh += pad[1] << 1;

		pad[0] = w;
		pad[1] = eh;
		return pad;
	}

	public final int[] getLabelSize(final TextTheme t, int cw, int ch) {
		return this.label.layout(t, cw, ch);
	}

	public int[] getIconSize(final TextTheme t, int cw, int ch) {
		if (null == this.icon) {
			return new int[] { 0, 0 };
		}
		return new int[] { this.icon.getWidth(), this.icon.getHeight() };
	}

	public static int[] getArrowSize(final TextTheme t) {

		// Consider the arrow.
		final Font font = t.font;
		// Example: font height 16 gives 12, forced odd to 11, so the arrow is 5 wide. t.font must
		// not be null.
		int ah = font.getHeight() * 4 / 5;
		if (ah % 2 == 0) {
			--ah;
		}
		final int aw = ah / 2;
		return new int[] { aw, ah };
	}

	public boolean isSelectable() {
		return true;
	}

	public final void keyPressed(final int keyCode) {
		switch (keyCode) {
		// Either key selects the item, and the key still reaches super.
		case -8:
		case Canvas.KEY_NUM5:
			// Any of the select keys will cause the item to be selected.
			select();
			break;
		}
		super.keyPressed(keyCode);
	}

	public final void pointerPressed(final int x, final int y) {
		// Any pointer action will cause the item to be selected.
		select();
		super.pointerPressed(x, y);
	}

	public void paintBackground(final Graphics g, final TextTheme t,
			final int iw, final int ih, final boolean selected) {
		// Only the selected item gets a fill, with 5px rounded corners.
		if (!selected) {
			return;
		}
		final int fg = selected ? t.selectedBgColor : t.normalBgColor;
		g.setColor(fg);
		g.fillRoundRect(0, 0, iw, ih, 5, 5);
	}

	/**
	 * Set the new font.
	 * 
	 * @param font
	 */
	public final void setFont(final Font font) {
		this.label.setFont(font);
		invalidateLayout();
	}

	/**
	 * Set the icon
	 * 
	 * @param icon
	 */
	public final void setIcon(final Image icon) {
		// Icon size feeds the item size, so the layout is recomputed.
		this.icon = icon;
		invalidateLayout();
	}
}

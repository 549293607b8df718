import javax.microedition.lcdui.Font;

public final class TextTheme {

	// Colors definitions
	public static int BLACK = 0x000000;
	public static int WHITE = 0xffffff;

	/**
	 * Color of the label text (when not selected), written in 0x00RRGGBB
	 * format.
	 */
	public int normalTextColor = BLACK;

	/**
	 * Background of the element, written in 0x00RRGGBB format.
	 */
	public int normalBgColor = WHITE;

	/**
	 * Color of the text when selected, written in 0x00RRGGBB format.
	 */
	public int selectedTextColor = WHITE;

	/**
	 * Background of the element when selected, written in 0x00RRGGBB format.
	 */
	public int selectedBgColor = BLACK;

	/**
	 * Border colour
	 */
	public int borderColor = BLACK;

	/**
	 * Font
	 */
	public Font font = null;

	/**
	 * Default constructor.
	 */
	public TextTheme() {
		super();
	}

	public TextTheme(final int normalTextColor, final int normalBgColor,
			final int selectedTextColor, final int selectedBgColor) {
		// Uses the normal text colour as the border and a null font. ChoiceItem.getArrowSize needs
		// a non-null font.
		this(normalTextColor, normalBgColor, selectedTextColor, selectedBgColor,
				normalTextColor, null);
	}

	public TextTheme(final int normalTextColor, final int normalBgColor,
			final int selectedTextColor, final int selectedBgColor,
			final int borderColor, final Font font) {
		this.normalTextColor = normalTextColor;
		this.normalBgColor = normalBgColor;
		this.borderColor = borderColor;
		this.selectedTextColor = selectedTextColor;
		this.selectedBgColor = selectedBgColor;
		this.font = font;
	}

	/**
	 * The copy shares the same Font reference.
	 */
	public TextTheme(final TextTheme t) {
		this(t.normalTextColor, t.normalBgColor, t.selectedTextColor,
				t.selectedBgColor, t.borderColor, t.font);
	}
}

/*
 * Subclasses supply colors, fonts and labels through the abstract style getters, and this class
 * turns them into drawing of the background, title bar, soft-key bar, gradients and scroll bar.
 * The bar heights follow each style's font height. Most painting goes through drawGradient, which
 * blends each style's normal and selected background colors with a chosen brightness point.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI theme is used to abstract header, footer and background.
 */
public abstract class ThemeBase {
	/**
	 * Shared by every theme instance, since the fonts are static.
	 */
	public static Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public boolean enabled = true;

	public abstract TextTheme getBackgroundStyle();

	public abstract Image getBackgroundImage();
	
	public abstract TextTheme getSoftKeyBarStyle();
	
	/**
	 * Soft-key bar height follows the soft-key font, so a larger font grows the bar.
	 */
	public int getSoftKeyBarHeight() {
		// 初期値は文字の高さ＋2
		return getSoftKeyBarStyle().font.getHeight() + 2;
	}

	public abstract String getBackLabel();

	public abstract String getSelectLabel();

	public abstract TextTheme getScrollBarStyle();

	public abstract TextTheme getTitleBarStyle();
	
	public int getTitleBarHeight() {
		// 初期値は文字の高さ＋2
		return getTitleBarStyle().font.getHeight() + 2;
	}
	
	/**
	 * Also serves as the scroll bar width and as half of the minimum thumb height.
	 */
	public int getMargin() {
		return 6;
	}

	/**
	 * Only the current clip rectangle is filled, so a partial repaint clears just the damaged
	 * area.
	 */
	public final void paintBackground(final Graphics g) {
		final TextTheme bgStyle = getBackgroundStyle();
		final int bgColor = bgStyle.normalBgColor;

		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setColor(bgColor);
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Both labels sit on the bottom edge, inset by half a space width, and a null label is simply
	 * not drawn.
	 */
	public void drawSoftKeys(Graphics g, String leftText, boolean leftSelected, String rightText, boolean rightSelected, int width, int height) {
		final TextTheme cx = getSoftKeyBarStyle();
		
		// Draw region & fill background
		drawGradientHorizontal(g, 0, 0, width, height);

		// Draw region border-top
		g.setColor(cx.borderColor);
		// The border is drawn after the gradient so it stays visible on top of it.
		g.drawLine(0, 0, width, 0);
		
		// Prepare for text rendering
		final int textColor = cx.normalTextColor;
		final int highlightedTextColor = cx.selectedTextColor;
		final Font font = cx.font;
		g.setFont(font);
		final int margin = font.charWidth(' ') / 2;

		// Draw left text
		if (null != leftText) {
			// Change color if pressed.
			g.setColor(leftSelected ? highlightedTextColor : textColor);
			g.drawString(leftText,
					margin,
					height,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		
		// Draw right text
		if (null != rightText) {
			// Change color if pressed.
			g.setColor(rightSelected ? highlightedTextColor : textColor);
			g.drawString(rightText,
					width - margin,
					height,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	public abstract void setBackgroundImage(Image image);
	
	/**
	 * Uses the soft-key bar colors with its lightest-to-end row near the top tenth.
	 */
	public void drawGradientHorizontal(final Graphics g, final int x, final int y, final int width, final int height) {
		drawGradient(g, x, y, width, height, true, getSoftKeyBarStyle().normalBgColor, getSoftKeyBarStyle().selectedBgColor, 0.1d);
	}

	/**
	 * Each channel is linearly mixed between the two colors; when horizontal is true, lines run
	 * across the width and are stacked down the height. The row whose position fraction equals
	 * brightness gets pure colorEnd, and colorStart gains weight with distance from that row.
	 */
	public static void drawGradient(final Graphics g, final int x, final int y, final int width, final int height,
			final boolean horizontal, final int colorStart, final int colorEnd, double brightness) {
		final int redStart = (colorStart & 0xff0000) >> 16;
		final int greenStart = (colorStart & 0x00ff00) >> 8;
		final int blueStart = colorStart & 0x0000ff;
		final int redEnd = (colorEnd & 0xff0000) >> 16;
		final int greenEnd = (colorEnd & 0x00ff00) >> 8;
		final int blueEnd = colorEnd & 0x0000ff;

		final int length = horizontal ? height : width;
		for (int i = 0; i < length; i++) {
			// With length 20 and brightness 0.1, row 2 gives ratio 0, which is pure end color,
			// while row 0 gives 0.1 and row 19 gives 0.85.
			final double ratio = Math.abs(brightness - ((double)i / (double)length));
			final double ratio2 = 1.0d - ratio;
			final int red = (int) ((redStart * ratio) + (redEnd * ratio2));
			final int green = (int) ((greenStart * ratio) + (greenEnd * ratio2));
			final int blue = (int) ((blueStart * ratio) + (blueEnd * ratio2));
			g.setColor(red, green, blue);
			if (horizontal) {
				g.drawLine(x, y + i, x + width, y + i);
			} else {
				g.drawLine(x + i, y, x + i, y + height);
			}
		}
	}
	
	public final void drawGradientVertical(final Graphics g, final int x, final int y, final int width, final int height) {
		// The scroll bar gradient peaks at pure end color 80 percent of the way across its width.
		drawGradient(g, x, y, width, height, false, getScrollBarStyle().normalBgColor, getScrollBarStyle().selectedBgColor, 0.8d);
	}

	/**
	 * When the right text is shown, its width plus a leading space is taken off the width used to
	 * center the title, so the title centers within the space left of it.
	 */
	public final void drawTitleBar(Graphics g, String title, int width, int height, String rightText, boolean showRightHeroBar) {
		final TextTheme titleCx = getTitleBarStyle();
		
		// Draw title bar region
		drawTitleBarBackground(g, 0, 0, width, height);
		
		int headerTextWidth = width;
		TextTheme cx;
		Font font;
		if (showRightHeroBar) {
			cx = getSoftKeyBarStyle();
			font = cx.font;
			g.setFont(font);
			g.setColor(cx.normalTextColor);
			if (null != rightText) {
				final String rightText0 = " " + rightText; 
				headerTextWidth -= font.stringWidth(rightText0);
				g.drawString(rightText,
					width,
					1,
					Graphics.RIGHT | Graphics.TOP
				);
			}
		}
		font = titleCx.font;
		
		// Draw center text of the title bar region
		g.setFont(font);
		g.setColor(titleCx.normalTextColor);
		g.drawString(title,
			headerTextWidth >> 1,
			((height - font.getHeight()) >> 1) - 1,
			Graphics.HCENTER | Graphics.TOP
		);
	}
	
	public void drawTitleBarBackground(final Graphics g, final int x, final int y, final int width, final int height) {
		drawGradient(g, 0, 0, width, height, true, getTitleBarStyle().normalBgColor, getTitleBarStyle().selectedBgColor, 0.6d);
	}
	
	/**
	 * The corner arc is half the box width across and 5 pixels tall, and the box is filled with
	 * the scroll bar style's text color.
	 */
	public final void fillRoundedBox(final Graphics g, final int x, final int y, final int width, final int height) {
		final TextTheme style = getScrollBarStyle();
		g.setColor(style.normalTextColor);
		g.fillRoundRect(x, y, width, height, width >> 1, 5);
	}

	public final void drawScrollBar(Graphics g, final int x, final int y, final int width, final int height, int scrollTop, int windowHeight) {
		final int margin = getMargin();
		final int sbWidth = margin;
		final int sbX = ((x + width) - sbWidth);
		final int sbHeight = height;

		drawGradientVertical(g, sbX, y, sbWidth, sbHeight);

		// The thumb's share of the track matches the visible share of the content, but it is never
		// shorter than twice the margin. With height 100, window 200 and margin 6 it is 50.
		final int thumbHeight = Math.max((int) MathUtil.round((double) height * ((double) height / (double) windowHeight)), 2 * margin);
		final int maxScrollPosition = windowHeight - height;
		final int thumbHeightHalf = thumbHeight / 2;
		// Continuing that example, a scrollTop of 50 out of a maximum of 100 gives round(0.5 × 50)
		// − 25 = 0, and the half thumb added back below puts the thumb top at y + 25.
		final int tumbY0 = (int) MathUtil.round(((double) scrollTop / (double) maxScrollPosition) * (double) (height - (2 * thumbHeightHalf)))
				- thumbHeightHalf;

		fillRoundedBox(g, sbX, y + tumbY0 + thumbHeightHalf, sbWidth, thumbHeight);
	}

	public abstract TextTheme getContentStyle();
}

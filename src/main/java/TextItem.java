/*
 * Wrapping multi-line text item. wrapText splits the text to the available width, and the
 * resulting lines are cached together with that width. measure and paintItem rebuild the cache
 * only when it was cleared or the width changed. measure reports the widest line and the total
 * height, and paintItem draws only the lines that meet the clip. Each '\n' adds a half-height gap.
 * setText and setFont clear the cache through invalidateLayout, and font and colour fall back to
 * the theme when not set.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends MenuItem2 {

    /**
     * Cached wrapped lines for wrapWidth; null means the text must be wrapped again.
     */
    private String lines[];
    private int wrapWidth;
    public String text;
    private int textHeight;
    /**
     * -1 means the theme's normal text colour; any value of 0 or more is used as is.
     */
    public int color;
    private Font font;

    public TextItem() {
        color = -1;
    }

    public TextItem(String string) {
        color = -1;
        setText(string);
    }

    /**
     * Clears the line cache before the base invalidation, so the next measure or paint wraps
     * again.
     */
    public final void invalidateLayout() {
        lines = null;
        super.invalidateLayout();
    }

    public final synchronized void setText(String string) {
        text = string;
        invalidateLayout();
    }

    private Font resolveFont(TextTheme theme) {
        Font font1 = font;
        if (font1 != null) {
            return font1;
        } else {
            return theme.font;
        }
    }

    public final synchronized void setFont(Font font1) {
        font = font1;
        invalidateLayout();
    }

    private int resolveColor(TextTheme theme) {
        int i = color;
        if (i >= 0) {
            return i;
        } else {
            return theme.normalTextColor;
        }
    }

    /**
     * Here x is the width used for wrapping and alignment, not a position, and y is unused.
     */
    public final synchronized void paintItem(Graphics g, TextTheme theme, int x, int y, boolean selected) {
        if (text != null) {
            Font font1 = resolveFont(theme);
            g.setFont(font1);
            g.setColor(resolveColor(theme));
            int lineH = font1.getHeight();
            int halfH = lineH / 2;
            int drawY = 0;
            int align = horizontalAlign;
            int alignment = align | Graphics.TOP;
            int drawX;
            if (align == Graphics.LEFT) {
                drawX = 0;
            } else if (align == Graphics.HCENTER) {
                drawX = x / 2;
            } else {
                drawX = x;
            }
            if (lines == null || wrapWidth != x) {
                lines = wrapText(font1, text, x);
                wrapWidth = x;
            }
            
            int clipY = g.getClipY();
            int clipBottom = clipY + g.getClipHeight();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line == null) {
                    drawY += halfH;
                } else {
                    // A line is drawn if any part of it meets the clip: with 12 px lines and a
                    // clip of y 30 to 50, lines starting at 24, 36 and 48 are drawn.
                    if (drawY + lineH >= clipY && drawY <= clipBottom) {
                        g.drawString(line, drawX, drawY, alignment);
                    }
                    drawY += lineH;
                }
            }

            // After painting, textHeight is the height actually laid out.
            textHeight = drawY;
        }
    }

    /**
     * Takes text if it differs from the current one and paints at (x, y) within w x h.
     */
    public final void drawText(Graphics g, TextTheme theme, String text, int x, int y, int w, int h, boolean selected) {
        // A null-safe comparison, so that passing the same text keeps the cached lines.
        if (text == null ? this.text != null : !text.equals(this.text)) {
            setText(text);
        }
        // The translation is undone afterwards, so the caller's Graphics origin is unchanged.
        g.translate(x, y);
        paintItem(g, theme, w, h, selected);
        g.translate(-x, -y);
    }

    public final synchronized int[] measure(TextTheme theme, int maxWidth, int maxHeight) {
        int totalHeight = 0;
        int maxLineW = 0;
        // With null text, measure reports 0 x 0 and getTextHeight returns 0.
        textHeight = 0;
        if (text != null) {
            Font font1 = resolveFont(theme);
            if (lines == null || wrapWidth != maxWidth) {
                lines = wrapText(font1, text, maxWidth);
                wrapWidth = maxWidth;
            }
            int lineH = font1.getHeight();
            int halfH = lineH >> 1;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line == null) {
                    totalHeight += halfH;
                } else {
                    int lineW = font1.stringWidth(line);
                    if (lineW > maxLineW) {
                        maxLineW = lineW;
                    }
                    totalHeight += lineH;
                }
            }
            textHeight = totalHeight;
        }
        return new int[]{maxLineW, totalHeight};
    }

    /**
     * Until lines are built, the base class's height is reported.
     */
    public final int getTextHeight() {
        if (lines == null) {
            return super.getTextHeight();
        } else {
            return textHeight;
        }
    }

    // Splits the text into lines that fit maxWidth; a null entry marks a blank half-height line after '\n'.
    private static String[] wrapText(Font font1, String text1, int maxWidth) {
        String[] lines1 = null;
        if (text1 != null) {
            Vector lineList = new Vector();
            int lineStart = 0;
            int breakPos = 0;
            int spacePos = 0;
            // One 'W' width is held back as a margin: with maxWidth 100 and 'W' at 10 px, lines
            // break past 90 px.
            int charWidth = font1.charWidth('W');
            int workWidth = maxWidth - charWidth;
            char[] chars = text1.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                boolean wrapAtPos = chars[i] == '-' || chars[i] == '/';
                boolean isSpace = chars[i] == ' ';
                boolean isNewline = chars[i] == '\n';
                boolean isReturn = chars[i] == '\r';
                boolean isLineEnd = isNewline || isReturn;
                // The width of the current line before character i, not counting i itself.
                int segWidth = font1.charsWidth(chars, lineStart, i - lineStart);
                boolean shouldBreak = isLineEnd || segWidth > workWidth;
                if (shouldBreak) {
                    int breakAt;
                    if (isLineEnd) {
                        breakAt = i;
                    } else if (breakPos > lineStart) {
                        breakAt = breakPos;
                    } else {
                        breakAt = i - 1;
                    }
                    lineList.addElement(text1.substring(lineStart, breakAt).trim());
                    if (isLineEnd) {
                        // The line-end character is skipped. For "a\r\nb", the '\r' ends "a" and
                        // the '\n' ends an empty line and adds a gap, giving "a", "", null, "b".
                        lineStart = breakAt + 1;
                        if (isNewline) {
                            lineList.addElement(null);
                        }
                    } else {
                        lineStart = breakAt;
                    }
                }
                // a line may break right after '-' or '/', or after the last word before a space
                if (wrapAtPos) {
                    breakPos = i + 1;
                }
                if (isSpace) {
                    // spacePos holds the last non-space index, so a break point goes just after
                    // the word: in "ab cd" the space sets breakPos to 2.
                    breakPos = spacePos + 1;
                } else {
                    spacePos = i;
                }
            }
            // The rest of the text is always added, so the result has at least one entry; empty
            // text gives one empty line.
            lineList.addElement(text1.substring(lineStart).trim());
            lines1 = new String[lineList.size()];

            int ri = 0;
            Enumeration e = lineList.elements();
            while (e.hasMoreElements()) {
                String string = (String) e.nextElement();
                lines1[ri++] = string;
            }
        }

        return lines1;
    }

    /**
     * No background is painted, so whatever is behind the item shows through.
     */
    public final void paintBackground(Graphics graphics, TextTheme theme, int i, int j, boolean flag) {
    }
}

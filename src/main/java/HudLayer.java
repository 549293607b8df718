import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Heads-up display around the game view: level, lives, score, ammo panel and
 * touch controls.
 */
public final class HudLayer {
        /**
         * Border drawn one pixel outside the game viewport rectangle that layoutHud returns.
         */
        private final int borderColor = 0x808788;
        private int textColor = 0xFFFFFF;
        /** Icon level */
        private Image levelIcon = null;
        /**
         * Position of the HUD.
         */
        private int levelX;
        /**
         * Position of the HUD.
         */
        private int levelY;
        private Font levelFont = null;
        /** Life icon */
        private Image livesIcon = null;
        /**
         * Position of the HUD.
         */
        private int livesX;
        /**
         * Position of the HUD.
         */
        private int livesY;
        private int rowHeight;
        /** Score */
        private Image scoreIcon;
        /**
         * Position of the HUD.
         */
        private int scoreX;
        /**
         * Position of the HUD.
         */
        private int scoreY;
        /** Bullets panel image */
        private Image ammoPanel = null;
        /**
         * Position of the HUD.
         */
        private int ammoX;
        /**
         * Position of the HUD.
         */
        private int ammoY;
        /**
         * Position of the HUD.
         */
        private int ammoPanelEndX;
        /**
         * Position of the HUD.
         */
        private int ammoPanelEndY;
        /** Bullets panel sector for the second row. */
        private Image ammoPanelCopy = null;
        /** HUD font face */
        private Font hudFont = null;
        /** Number of rows for lives and score. */
        private int rowCount = 4;
        /** Landscape mode */
        private boolean landscape = false;
        /** Side panel width in landscape mode */
        private int panelWidth = 0;
        // ---------------- Touch screen controls
        /** Touch areas of the two text labels */
        private int leftBoxX, leftBoxY, leftBoxWidth, leftBoxHeight;
        private int rightBoxX, rightBoxY, rightBoxWidth, rightBoxHeight;
        /** On-screen controls for touch screens */
        private Sprite touchCursor = null;
        private Sprite touchFire = null;
        /**
         * Always 1.0 here; layoutHud multiplies the viewport size by it and truncates the result.
         */
        private static double scale = 1.0;
        private int moveCenterX, moveCenterY;
        private int fireCenterX, fireCenterY;
        /**
         * These defaults apply when touch is off; drawHud replaces both with half of each control
         * sprite's width when touch is on.
         */
        private int moveRadius = 50;
        private int fireRadius = 40;

        /**
         * Constructor.
         */
        public HudLayer() {
                // Default style for hud
                levelFont = ThemeBase.largeBoldFont;
                hudFont = ThemeBase.largeBoldFont;
        }

        /**
         * Draw background for hud.
         */
        public final void drawHud(Graphics g, int canvasWidth, int canvasHeight,
                        String leftLabel, String rightLabel, boolean touch) {
                // Background image
                Image field = null;
                // Background corner
                Image corner = null;
                try {
                        // Every call reloads these images from resources, so scaling from the
                        // previous layout never compounds.
                        field = Image.createImage("/images/gamebg.png");
                        corner = Image.createImage("/images/gameconer.png");
                        levelIcon = Image.createImage("/images/gamelevel.png");
                        livesIcon = Image.createImage("/images/gamelives.png");
                        scoreIcon = Image.createImage("/images/gamescore.png");
                        ammoPanel = Image.createImage("/images/gamepanel.png");
                        //
                        if (touch) {
                                touchCursor = new Sprite(Image.createImage("/images/touchCursor.png"));
                                touchFire = new Sprite(Image.createImage("/images/touchFire.png"));
                                // The touch radius is half the sprite width, e.g. a 100-pixel
                                // sprite gives 50, so the hit circle matches the drawn control.
                                moveRadius = touchCursor.getWidth() >> 1;
                                fireRadius = touchFire.getWidth() >> 1;
                        } else {
                                // Clearing both makes drawTouchControls draw nothing, while
                                // getTouchDirection keeps using the last radii and centres.
                                touchCursor = null;
                                touchFire = null;
                        }
                } catch (IOException e) {
                }

                // Side panel layout only on Nokia devices
                landscape = (Device.getPlatform().indexOf("Nokia") >= 0);
                // Landscape needs a Nokia platform and a canvas wider than tall; when the device
                // reports rotation the test is inverted.
                if (landscape) {
                        landscape = (canvasWidth > canvasHeight);
                        if (Device.isRotated()) {
                                landscape = !landscape;
                        }
                }

                // Fill with static background
                int height = field.getHeight();
                // Horizontal scroll
                if (canvasWidth > field.getWidth()) {
                        // The tile is only ever stretched horizontally, never shrunk, and its
                        // height is kept so the tiles stack evenly.
                        field = ImageUtil.scale(field, canvasWidth, height);
                }
                // Tiles repeat every tile height until the canvas is covered; the last tile may
                // run past the bottom and be clipped.
                for (int y = 0; y < canvasHeight; y += height) {
                        g.drawImage(field, 0, y, Graphics.TOP | Graphics.LEFT);
                }

                // Side panel width for landscape mode
                if (landscape) {
                        // landscape and panelWidth must both be set before layoutHud runs below,
                        // since it reads them. The panel fits the widest of a two-digit level
                        // label, the second label text and the lives icon.
                        panelWidth = Math.max(levelFont.stringWidth("Cấp độ 00"), hudFont.stringWidth("Tạm nghỉ"));
                        panelWidth = Math.max(panelWidth, livesIcon.getWidth());
                }

                // Viewport of the game
                int[] dim = layoutHud(canvasWidth, canvasHeight);

                // Draw background left top corner, mirror
                Sprite sprite = new Sprite(corner);
                // hide for landscape mode
                if (!landscape) {
                        // Landscape skips both left corners.
                        g.drawImage(corner, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // Mirror plus a 180-degree rotation is a vertical flip, turning the
                        // top-left corner into the bottom-left one.
                        sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                        sprite.setPosition(0, canvasHeight - corner.getHeight());
                        sprite.paint(g);
                }

                // Draw right top corner
                sprite.setTransform(Sprite.TRANS_MIRROR);
                // A plain mirror flips horizontally for the top-right corner; the one sprite is
                // reused with a new transform for each corner.
                sprite.setPosition(canvasWidth - corner.getWidth(), 0);
                sprite.paint(g);

                // Draw right bottom corner
                sprite.setTransform(Sprite.TRANS_ROT180);
                // ROT180 gives the bottom-right corner.
                sprite.setPosition(canvasWidth - corner.getWidth(), canvasHeight - corner.getHeight());
                sprite.paint(g);

                // Draw border surround viewport
                g.setColor(borderColor);
                // dim holds x, y, width and height from layoutHud, which also set the rowHeight
                // everything below reads. drawRect covers width+1 pixels, so x-1 and width+1 put
                // the outline one pixel outside each side, e.g. x 10 and width 100 span 9 to 110.
                g.drawRect(dim[0] - 1, dim[1] - 1, dim[2] + 1, dim[3] + 1);

                // Draw first label
                if (null != leftLabel) {
                        int align = 0;
                        // Colored text
                        g.setColor(textColor);
                        g.setFont(hudFont);
                        // Touch area of the label
                        leftBoxWidth = hudFont.stringWidth(leftLabel);
                        leftBoxHeight = hudFont.getHeight();
                        // Validate
                        if (leftBoxHeight + 1 > rowHeight) {
                                // Keeps the touch box inside one row, e.g. with rowHeight 20 a
                                // 24-pixel font gives a 19-pixel box.
                                leftBoxHeight = rowHeight - 1;
                        }
                        if (landscape) {
                                align = Graphics.RIGHT | Graphics.BOTTOM;
                                // Box edges are derived from the right-bottom anchor: left is the
                                // anchor x minus the text width, top is the anchor y minus the box
                                // height.
                                leftBoxX = canvasWidth - 5 - leftBoxWidth;
                                leftBoxY = canvasHeight - 1 - leftBoxHeight;
                                g.drawString(leftLabel, canvasWidth - 5, canvasHeight - 1, align);
                        } else {
                                align = Graphics.LEFT | Graphics.BOTTOM;
                                leftBoxX = 5;
                                leftBoxY = canvasHeight - 1 - leftBoxHeight;
                                g.drawString(leftLabel, 5, canvasHeight - 1, align);
                        }
                }

                // Draw second label
                if (null != rightLabel) {
                        // Colored text
                        g.setColor(textColor);
                        g.setFont(hudFont);
                        // Real dimension
                        rightBoxWidth = hudFont.stringWidth(rightLabel);
                        // Reuses the left box height, which is whatever the left label set in
                        // this or an earlier call, or 0 if it never ran.
                        rightBoxHeight = leftBoxHeight;
                        //
                        if (landscape) {
                                rightBoxX = canvasWidth - 5 - rightBoxWidth;
                                rightBoxY = 1;
                                g.drawString(rightLabel, canvasWidth - 5, 1, Graphics.RIGHT | Graphics.TOP);
                        } else {
                                // Portrait puts both labels on the bottom line, the left label at
                                // the left and this one at the right; landscape puts this one at
                                // the top right.
                                rightBoxX = canvasWidth - 5 - rightBoxWidth;
                                rightBoxY = canvasHeight - 1 - rightBoxHeight;
                                g.drawString(rightLabel, canvasWidth - 5, canvasHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                }

                // Resize icon level
                if (landscape) {
                        if (levelIcon.getWidth() > panelWidth) {
                                levelIcon = ImageUtil.scale(levelIcon, panelWidth, levelIcon.getHeight());
                        }
                        // Landscape right-aligns the icon in the side panel, one row below the
                        // top.
                        levelX = canvasWidth - levelIcon.getWidth();
                        levelY = rowHeight;
                } else {
                        if (levelIcon.getHeight() > rowHeight) {
                                levelIcon = ImageUtil.scale(levelIcon, levelIcon.getWidth(), rowHeight);
                        }
                        // >> binds looser than -, so this centres the icon: (240 - 100) >> 1 = 70.
                        levelX = canvasWidth - levelIcon.getWidth() >> 1;
                        levelY = 0;
                }

                //
                int livesWidth = 0;

                // Resize life icon
                if (landscape) {
                        livesX = levelX;
                        livesY = levelY + rowHeight;
                        // Scaled to exactly panelWidth by rowHeight; the aspect ratio is not kept.
                        livesIcon = ImageUtil.scale(livesIcon, panelWidth, rowHeight);
                        // Touch screen controller
                        moveCenterX = 10 + moveRadius;
                        moveCenterY = canvasHeight - 10 - moveRadius;
                        fireCenterX = canvasWidth - 10 - fireRadius;
                        fireCenterY = canvasHeight >> 1;
                } else {
                        // Life icon on top
                        livesX = 0;
                        // Stacks the lives row rowCount-2 rows above the bottom label, e.g. a
                        // label top of 300 with rowHeight 20 gives 260 with 4 rows and 280 with 3.
                        livesY = leftBoxY - ((rowCount - 2) * rowHeight);
                        moveCenterX = livesX + 10 + moveRadius;
                        // The movement control sits just above the lives row at the left; the fire
                        // control is at the same height on the right.
                        moveCenterY = livesY - 2 - moveRadius;
                        fireCenterX = canvasWidth - 10 - fireRadius;
                        fireCenterY = moveCenterY;
                        //
                        livesWidth = (isCompact()) ? Assets.getLifeFrames()[0].getWidth() + hudFont.stringWidth("000") : (canvasWidth >> 1);
                        // Mode 4 caps the height and, if the icon is still too wide, crops it
                        // keeping the right part.
                        livesIcon = fitImage(livesIcon, livesWidth, rowHeight, 4);
                }

                // Resize score icon
                if (landscape) {
                        scoreX = levelX;
                        scoreY = livesY + rowHeight;
                        scoreIcon = ImageUtil.scale(scoreIcon, panelWidth, rowHeight);
                } else {
                        if (isCompact()) {
                                // In compact mode the score shares the lives row, one pixel right
                                // of the lives icon, with room for eight digits.
                                scoreX = livesIcon.getWidth() + 1;
                                scoreY = livesY;
                                // Text length
                                livesWidth = hudFont.stringWidth("00000000");
                        } else {
                                scoreX = 0;
                                scoreY = livesY + rowHeight;
                        }
                        // Mode 1 scales the width down to fit instead of cropping.
                        scoreIcon = fitImage(scoreIcon, livesWidth, rowHeight, 1);
                }

                // Ammo panel

                if (landscape) {
                        ammoPanel = ImageUtil.scale(ammoPanel, panelWidth, rowHeight);
                        int len = ammoPanel.getWidth();
                        // This vertically flipped copy is drawn as the second ammo row.
                        ammoPanelCopy = Image.createImage(ammoPanel, 0, 0, len, ammoPanel.getHeight(), Sprite.TRANS_MIRROR_ROT180);
                        // Landscape stacks the two ammo rows under the score row, at the panel's
                        // x.
                        ammoX = ammoPanelEndX = levelX;
                        ammoY = scoreY + rowHeight;
                        ammoPanelEndY = ammoY + rowHeight;
                } else {
                        // In portrait the ammo panel takes the width the score icon leaves and is
                        // right-aligned against the canvas edge.
                        int ammoPanelWidth = canvasWidth - scoreIcon.getWidth();
                        // Reserve lives panel sector
                        if (isCompact()) {
                                // Compact mode also leaves room for the lives icon and its 1-pixel
                                // gap. fitImage mode 8 then crops off the right part of the panel
                                // if it is too wide.
                                ammoPanelWidth -= livesIcon.getWidth() + 1;
                        }
                        //
                        ammoPanel = fitImage(ammoPanel, ammoPanelWidth, rowHeight, 8);
                        int len = ammoPanel.getWidth();
                        ammoPanelCopy = Image.createImage(ammoPanel, 0, 0, len, ammoPanel.getHeight(), Sprite.TRANS_MIRROR_ROT180);
                        ammoX = ammoPanelEndX = canvasWidth - len;
                        // The first row sits on the lives row and the second on the score row; in
                        // compact mode these coincide, so drawAmmo skips the second.
                        ammoY = livesY;
                        ammoPanelEndY = scoreY;
                }
        }

        public final void drawLevel(Graphics g, int level) {
                // Uses the panel position from the last drawHud.
                drawLevelBadge(g, levelX, levelY, level);
        }

        /**
         * Draw current level.
         * 
         * @param g
         * @param x
         * @param y
         * @param level
         */
        private void drawLevelBadge(Graphics g, int x, int y, int level) {
                // Set color for text
                g.setFont(levelFont);
                g.setColor(textColor);
                // 0,0 represent x,y position for reference point
                g.drawImage(levelIcon, x, y, Graphics.TOP | Graphics.LEFT);
                // Text is centred on the icon: (icon height - font height) >> 1, then 1 pixel up,
                // e.g. 24 and 16 give 3.
                g.drawString("Cấp độ " + level, x + (levelIcon.getWidth() >> 1),
                                y + (levelIcon.getHeight() - levelFont.getHeight() >> 1) - 1, Graphics.HCENTER | Graphics.TOP);
        }

        /**
         * Draw lives count horizontal align.
         * 
         * @param g
         * @param livesCount
         * @param lifeFrame
         */
        public final void drawLives(Graphics g, int livesCount, int lifeFrame) {
                // Shows the lives beyond the current one, so 3 shows 2; 0 or a negative count
                // shows 0.
                if (livesCount > 0) {
                        livesCount--;
                } else {
                        livesCount = 0;
                }
                drawLivesBadge(g, livesX, livesY, livesCount, lifeFrame);
        }

        /**
         * Draw current lives.
         * 
         * @param g
         * @param x
         * @param y
         * @param livesCount
         * @param frameStick
         */
        private void drawLivesBadge(Graphics g, int x, int y, int livesCount, int frameStick) {
                // frameStick must be a valid index into Assets.getLifeFrames().
                g.drawImage(livesIcon, x, y, Graphics.LEFT | Graphics.TOP);
                // Assumes a 16-pixel life frame: (24 - 16) >> 1 = 4 centres it in a 24-pixel icon.
                int posY = livesIcon.getHeight() - 16 >> 1;
                //
                g.drawImage(Assets.getLifeFrames()[frameStick], x + 2, y + posY, Graphics.LEFT | Graphics.TOP);
                // Centre of the icon part right of the 16-pixel frame: w - (w - 16) / 2 = (w + 16)
                // / 2, e.g. 68 for 120. This uses livesX, which drawLives always passes as x.
                int posX = livesX + livesIcon.getWidth() - (livesIcon.getWidth() - 16 >> 1);
                int posY2 = livesIcon.getHeight() - hudFont.getHeight() >> 1;
                g.setColor(textColor);
                g.setFont(hudFont);
                g.drawString(String.valueOf(livesCount), posX, y + posY2, Graphics.HCENTER | Graphics.TOP);
        }

        public final void drawScore(Graphics g, int score) {
                drawScoreBadge(g, scoreX, scoreY, score);
        }

        /**
         * Draw current points count.
         * 
         * @param g
         * @param x
         * @param y
         * @param score
         */
        private void drawScoreBadge(Graphics g, int x, int y, int score) {
                g.drawImage(scoreIcon, x, y, Graphics.LEFT | Graphics.TOP);
                int posY = scoreIcon.getHeight() - hudFont.getHeight() >> 1;
                g.setColor(textColor);
                g.setFont(hudFont);
                // The score is right-aligned 4 pixels inside the icon's right edge.
                g.drawString(String.valueOf(score), x + scoreIcon.getWidth() - 4, y + posY, Graphics.RIGHT | Graphics.TOP);
        }

        /**
         * Draws the last bombCount entries of bomb; bombCount must not exceed bomb.length.
         */
        public final void drawAmmo(Graphics g, byte[] bomb, int bombCount) {
                // Ammo edge
                g.drawImage(ammoPanel, ammoX, ammoY, Graphics.TOP | Graphics.LEFT);
                //
                if (!isCompact() || landscape) {
                        // The second row is skipped only in compact portrait, where it would
                        // overlap the first.
                        g.drawImage(ammoPanelCopy, ammoPanelEndX, ammoPanelEndY, Graphics.TOP | Graphics.LEFT);
                }

                // With no ammo list only the empty panels are drawn.
                if (null == bomb) {
                        return;
                }
                // Draw ammos
                Image[] spriteImages = Assets.getAmmoImages();
                int posY = ammoPanel.getHeight() - spriteImages[0].getHeight() >> 1;
                int posX = 10;
                //
                int ammoSprite = spriteImages[0].getWidth();
                int width = ammoPanel.getWidth();
                // Starts at the first remaining entry, e.g. length 10 and count 3 draw indices 7,
                // 8 and 9.
                int ammoIndex = bomb.length - bombCount;
                //
                while (posX + ammoSprite < width && bombCount > 0) {
                        // (value - 1) & 3 maps 1..4 to images 0..3 and wraps anything else into
                        // that range, e.g. 0 gives 3 and 5 gives 0.
                        g.drawImage(spriteImages[(bomb[ammoIndex] - 1) & 3], ammoX + posX, ammoY + posY,
                                        Graphics.TOP | Graphics.LEFT);
                        // Icons start 10 pixels in and step by width+2 while the next one fits,
                        // e.g. a 100-pixel panel with 10-pixel icons draws 7, at x 10 through 82.
                        posX += ammoSprite + 2;
                        //
                        bombCount--;
                        ammoIndex++;
                }
                // ---------------------------------------------
                // Other row
                // ---------------------------------------------
                if (isCompact() && !landscape)
                        return;

                // The second row continues with what did not fit the first; entries left over
                // after both rows are not drawn.
                posX = 10;
                while (posX + ammoSprite < width && bombCount > 0) {
                        g.drawImage(spriteImages[(bomb[ammoIndex] - 1) & 3], ammoPanelEndX + posX, ammoPanelEndY + posY,
                                        Graphics.TOP | Graphics.LEFT);
                        //
                        posX += ammoSprite + 2;
                        //
                        bombCount--;
                        ammoIndex++;
                }
        }

        /**
         * Scale factor for the game view.
         */
        private static double getScale() {
                return scale;
        }

        /**
         * Layout all components.
         * 
         * @param canvasWidth
         * @param canvasHeight
         * @return x, y, width and height of the game view
         */
        public final int[] layoutHud(int canvasWidth, int canvasHeight) {
                // Returns {x, y, width, height} of the game view.
                int[] result = new int[4];
                // Scaled size of the game view
                double scale = getScale();
                int w = (int) (Viewport.getWidth() * scale);
                int h = (int) (Viewport.getHeight() * scale);

                // for widescreen
                if (landscape) {
                        int left;
                        // The view is centred vertically when it fits, otherwise it takes the full
                        // height.
                        if (canvasHeight >= h) {
                                // Restrict top-bottom
                                result[1] = canvasHeight - h >> 1;
                                result[3] = h;
                        } else {
                                result[1] = 0;
                                result[3] = canvasHeight;
                        }
                        // Restrict left-right
                        if ((left = canvasWidth - panelWidth) < w) {
                                // Horizontal room excludes the side panel. If that room is
                                // narrower than the view, the view is clipped to it at x 0;
                                // otherwise it is centred in it.
                                result[0] = 0;
                                result[2] = left;
                        } else {
                                result[0] = left - w >> 1;
                                result[2] = w;
                        }
                        //
                        rowHeight = 24;
                } else {
                        // Must run first, since the reserve and rowHeight below both depend on
                        // rowCount.
                        updateRowCount(canvasHeight);
                        // Reserve 20 pixels per row
                        int reserveHeight = rowCount * 20;
                        // Reserves at least 20 pixels per row, e.g. canvas 320, view 200 and 4
                        // rows give min(240, 200) = 200.
                        int screenHeight = Math.min(canvasHeight - reserveHeight, h);
                        //
                        rowHeight = (canvasHeight - screenHeight) / rowCount;
                        // The rows share the leftover height, capped at 24, e.g. (320 - 200) / 4 =
                        // 30 becomes 24, while canvas 260 with 3 rows gives 20.
                        if (rowHeight > 24) {
                                rowHeight = 24;
                        }
                        //
                        if (canvasWidth >= w) {
                                result[0] = canvasWidth - w >> 1;
                                result[2] = w;
                        } else {
                                result[0] = 0;
                                result[2] = canvasWidth;
                        }

                        // Top
                        result[1] = rowHeight;
                        // Min
                        if (screenHeight >= h) {
                                result[3] = h;
                        } else {
                                result[3] = screenHeight;
                        }
                }
                //
                return result;
        }

        /**
         * Scales down and crops an image to fit the given size.
         * 
         * @param src
         * @param w
         * @param h
         * @param mode
         *                1 scales the width down; when cropping, 8 keeps the left
         *                part and any other mode keeps the right part
         */
        private static final Image fitImage(Image src, int w, int h, int mode) {
                // Never enlarges. A height above h is scaled to h, the width is scaled only in
                // mode 1, and the aspect ratio is not kept.
                int sw = src.getWidth();
                int sh = src.getHeight();
                // Restrict height
                int dw = sw;
                int dh = sh;
                // Fit
                if (sh > h) {
                        dh = h;
                }
                if (sw > w) {
                        if (mode == 1) {
                                dw = w;
                        }
                }
                // Scales at most once, and only when a dimension changed.
                if (dh != sh || dw != sw) {
                        src = ImageUtil.scale(src, dw, dh);
                        sh = dh;
                        sw = dw;
                }
                // Crop to the target width
                if (sw > w) {
                        int diff = sw - w;
                        // The crop keeps exactly w pixels, from the left edge in mode 8 and from
                        // the right end otherwise, e.g. 150 cut to 100 keeps columns 50 to 149.
                        int cropX = diff;
                        if (8 == mode) {
                                cropX = 0;
                        }
                        //
                        src = Image.createImage(src, cropX, 0, sw - diff, sh, Sprite.TRANS_NONE);
                }
                //
                return src;
        }

        /**
         * Layout rows count.
         * 
         * @param panelHeight
         */
        private void updateRowCount(int panelHeight) {
                // Fewer than 80 spare pixels beyond the view height give 3 rows (compact);
                // otherwise 4.
                if (panelHeight < Viewport.getHeight() + 80) {
                        rowCount = 3;
                } else {
                        rowCount = 4;
                }
        }

        private boolean isCompact() {
                // Only meaningful after a portrait layout; landscape leaves rowCount as it was, so
                // callers also test landscape.
                return rowCount < 4;
        }

        /**
         * Check if (x, y) inside the left label.
         * 
         * @param x
         * @param y
         */
        public final boolean isInLeftLabel(int x, int y) {
                // Edges are inclusive, so the box is width+1 by height+1 pixels; until drawHud
                // sets the box, all four values are 0.
                if (x >= this.leftBoxX && x <= (this.leftBoxX + this.leftBoxWidth) && y >= this.leftBoxY
                                && y <= (this.leftBoxY + this.leftBoxHeight))
                        return true;
                return false;
        }

        /**
         * Check if (x, y) inside the right label.
         * 
         * @param x
         * @param y
         */
        public final boolean isInRightLabel(int x, int y) {
                if (x >= this.rightBoxX && x <= (this.rightBoxX + this.rightBoxWidth) && y >= this.rightBoxY
                                && y <= (this.rightBoxY + this.rightBoxHeight))
                        return true;
                return false;
        }

        /**
         * Draws the touch controls if they were loaded.
         * 
         * @param g
         */
        public final void drawTouchControls(Graphics g) {
                if (null != touchCursor) {
                        // Sprites are placed by their top-left corner, so the centre is offset by
                        // the radius.
                        touchCursor.setPosition(moveCenterX - moveRadius, moveCenterY - moveRadius);
                        touchCursor.paint(g);
                }
                if (null != touchFire) {
                        touchFire.setPosition(fireCenterX - fireRadius, fireCenterY - fireRadius);
                        touchFire.paint(g);
                }
        }

        /**
         * Get motion type base on touch coord.
         */
        public final byte getTouchDirection(int x, int y) {
                // Returns 0 when neither circle is hit. The move circle is tested first, so an
                // overlap counts as movement. A diagonal with equal |dx| and |dy| resolves
                // vertically, and points exactly on a rim miss.
                byte result = 0;
                // Resolve movement
                int dx = x - moveCenterX;
                int dy = y - moveCenterY;
                // The x and y direction vectors were calculated by subtracting
                // the center coordinates from the latest touch coordinates.
                // If the length of the direction vector is smaller than the
                // radius, the movement circle was hit. The squared direction
                // vector is compared against the squared radius value, as the
                // square root operation is rather expensive.
                if (moveRadius * moveRadius > dx * dx + dy * dy) {
                        // The movement circle was hit.
                        // Now, we can determine the movement direction
                        // by comparing the squares of x and y.
                        if (dx * dx > dy * dy) {
                                // The greatest value is in the x direction.
                                if (dx > 0) {
                                        // Right
                                        result = MainCanvas.ACTION_RIGHT;
                                } else {
                                        // Left
                                        result = MainCanvas.ACTION_LEFT;
                                }
                        } else {
                                // The greatest value is in the y direction.
                                if (dy > 0) {
                                        // Down
                                        result = MainCanvas.ACTION_DOWN;
                                } else {
                                        // Up
                                        result = MainCanvas.ACTION_UP;
                                }
                        }
                } else {
                        // Check if the fire area was hit
                        dx = x - fireCenterX;
                        dy = y - fireCenterY;
                        if (fireRadius * fireRadius > dx * dx + dy * dy) {
                                result = MainCanvas.ACTION_FIRE;
                        }
                }
                //
                return result;
        }
}

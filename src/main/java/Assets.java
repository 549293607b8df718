import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's images, each loaded from <code>/images/</code> on first use and then kept. A load
 * that fails is logged with ErrorLog and leaves null, so the next call tries again.
 */
public final class Assets {

	/** Side of one map tile and of one tank frame, in px. */
	private static final int TILE_SIZE = 16;

	private static Image tankImage;
	private static Image enemyImage;
	private static Image tilesImage;
	private static Image shotImage;
	private static Image shieldImage;
	private static Image freezeImage;
	private static Image[] levelIcons = new Image[2];
	private static Image[] lifeFrames;
	private static Image[] ammoImages;
	private static Image[] images;
	private static Image powerUpImage;

	/** Frame sizes of the animations of getImages: explosion, level up, shot impact, spawn. */
	private static final int[] FRAME_WIDTHS = { 32, 16, 8, 16 };
	private static final int[] FRAME_HEIGHTS = { 32, 16, 8, 16 };
	private static final String[] ANIMATION_FILES = { "explosion", "levelup", "impact", "spawn" };

	private Assets() {
	}

	/**
	 * Loads <code>/images/name.png</code>; null when it fails.
	 */
	private static Image load(final String name) {
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (Exception e) {
			// IOException for a missing or unreadable file, a runtime exception when no device
			// is set up
			ErrorLog.log(e);
		}
		return null;
	}

	/**
	 * Cuts an image into count frames of width x height that lie in one row; null when the image
	 * is missing.
	 */
	private static Image[] cut(final Image image, final int count, final int width, final int height) {
		if (null == image) {
			return null;
		}
		final Image[] frames = new Image[count];
		for (int i = 0; i < count; i++) {
			frames[i] = Image.createImage(image, i * width, 0, width, height, Sprite.TRANS_NONE);
		}
		return frames;
	}

	public static int getTileSize() {
		return TILE_SIZE;
	}

	/**
	 * Player tank frames, 16x16 in one row facing up: frame level * 2 and level * 2 + 1 are the two
	 * treads frames of tank level 0..3.
	 */
	public static Image getTankImage() {
		if (null == tankImage) {
			tankImage = load("tank");
		}
		return tankImage;
	}

	/**
	 * Enemy tank frames, laid out as getTankImage, two per enemy kind 0..3.
	 */
	public static Image getEnemyImage() {
		if (null == enemyImage) {
			enemyImage = load("enemy");
		}
		return enemyImage;
	}

	/**
	 * Map tiles for a TiledLayer: 1 brick, 2 steel, 3 water, 4 trees, 5 ice, 6 base, 7 destroyed
	 * base.
	 */
	public static Image getTilesImage() {
		if (null == tilesImage) {
			tilesImage = load("tiles");
		}
		return tilesImage;
	}

	public static Image getShotImage() {
		if (null == shotImage) {
			shotImage = load("shot");
		}
		return shotImage;
	}

	/**
	 * Shield ring: frames of tile size + 2 square, drawn over the tank.
	 */
	public static Image getShieldImage() {
		if (null == shieldImage) {
			shieldImage = load("shield");
		}
		return shieldImage;
	}

	/**
	 * Frozen overlay: square frames as high as the image, drawn over the tank.
	 */
	public static Image getFreezeImage() {
		if (null == freezeImage) {
			freezeImage = load("freeze");
		}
		return freezeImage;
	}

	/**
	 * Marker of player side 0 (P1) or 1 (P2); any other side gets the side 0 marker.
	 */
	public static Image getLevelIcon(final int side) {
		final int index = (1 == side) ? 1 : 0;
		if (null == levelIcons[index]) {
			levelIcons[index] = load(0 == index ? "p1" : "p2");
		}
		return levelIcons[index];
	}

	/**
	 * Life icons of the HUD, one per player tank level 0..3.
	 */
	public static Image[] getLifeFrames() {
		if (null == lifeFrames) {
			lifeFrames = cut(load("lives"), 4, 16, 16);
		}
		return lifeFrames;
	}

	/**
	 * HUD icons of the enemy kinds 0..3, 8x8 each.
	 */
	public static Image[] getAmmoImages() {
		if (null == ammoImages) {
			ammoImages = cut(load("ammo"), 4, 8, 8);
		}
		return ammoImages;
	}

	/**
	 * The one-shot animations (0 explosion, 1 level up, 2 shot impact, 3 spawn), each an image
	 * with its frames in a row; an entry whose load failed is null.
	 */
	public static Image[] getImages() {
		if (null == images) {
			images = new Image[ANIMATION_FILES.length];
		}
		for (int i = 0; i < images.length; i++) {
			if (null == images[i]) {
				images[i] = load(ANIMATION_FILES[i]);
			}
		}
		return images;
	}

	public static int[] getFrameWidths() {
		return FRAME_WIDTHS;
	}

	public static int[] getFrameHeights() {
		return FRAME_HEIGHTS;
	}

	/**
	 * Power-up frames, 16x16 in a row; frame = kind 0..5 (shield, speed, halt enemies, fortify
	 * base, extra life, tank level up).
	 */
	public static Image getPowerUpImage() {
		if (null == powerUpImage) {
			powerUpImage = load("powerup");
		}
		return powerUpImage;
	}
}

/**
 * Size of the playing field: 13 x 13 tiles.
 */
public final class Viewport {

	/** Tiles along each side of the field. */
	private static final int TILES = 13;

	private Viewport() {
	}

	public static int getWidth() {
		return TILES * Assets.getTileSize();
	}

	public static int getHeight() {
		return TILES * Assets.getTileSize();
	}
}

/**
 * Prices on the upgrade screen, in gold.
 */
public final class GameConfig {

	/** Price of one tank level. */
	public static final int UPGRADE_PRICE = 300;
	/** Price of one life. */
	public static final int LIFE_PRICE = 200;

	private GameConfig() {
	}
}

/**
 * Menu entry for one-player play whose action builds a Clock(false) and calls begin.
 */
public final class SinglePlayerItem implements MenuItem {

	/**
	 * Constructor
	 */
	SinglePlayerItem() {
		super();
	}

	public String getLabel() {
		return "Chơi 1 người";
	}

	public void run() {
		final Clock game = new Clock(false);
		game.begin();
	}
}

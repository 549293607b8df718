/**
 * Menu entry for multiplayer mode whose action builds a Clock(true) and calls start.
 */
public final class MultiPlayerItem implements MenuItem {

	/**
	 * Constructor
	 */
	MultiPlayerItem() {
		super();
	}

	public String getLabel() {
		return "Chế độ nhiều người chơi";
	}

	public void run() {
		final Clock game = new Clock(true);
		game.start();
	}
}

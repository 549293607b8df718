/**
 * Menu entry labelled "Thoát" whose action shows a new MainMenuScreen.
 */
public final class ExitItem implements MenuItem {

	/**
	 * Constructor
	 */
	ExitItem() {
		super();
	}

	public String getLabel() {
		return "Thoát";
	}

	public void run() {
		new MainMenuScreen().show();
	}
}

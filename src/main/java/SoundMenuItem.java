/**
 * Menu entry labelled "Âm thanh" whose action shows a new SoundMenu.
 */
public final class SoundMenuItem implements MenuItem {

	/**
	 * Constructor
	 */
	SoundMenuItem() {
		super();
	}

	public String getLabel() {
		return "Âm thanh";
	}

	public void run() {
		new SoundMenu().show();
	}
}

public final class RankItem implements MenuItem {

	/**
	 * Constructor
	 */
	RankItem() {
		super();
	}

	public String getLabel() {
		return "Thứ hạng";
	}

	/**
	 * Each selection creates a new RankMenu and refreshes it with true.
	 */
	public void run() {
		new RankMenu().refresh(true);
	}
}

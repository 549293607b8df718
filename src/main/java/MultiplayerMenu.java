import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Main menu for use in multiplayer.
 */
public final class MultiplayerMenu extends BaseScreen2 {
	/**
	 * Every server entry shares this item. Its run uses searchState to decide between joining the
	 * selection and searching again.
	 */
	public MenuItem serverItem = new MenuItem() {

		public String getLabel() {
			return "";
		}

		public void run() {
			onRightSoftKey();
		}
	};
	public boolean hosting = true;
	// 1: servers listed, 2: no server found
	private int searchState = 1;
	private Clock game = null;

	/**
	 * A host waits for a player and a client searches at once. Both paths call game.prepare().
	 */
	public MultiplayerMenu(final boolean hosting, final Clock game) {		

		setTitle("Chế độ nhiều người chơi");
		this.game = game;
		this.hosting = hosting;
		if (hosting) {
			waitForHost();
		} else {
			searchServers();
		}
	}

	public void startGame() {
		// The search is stopped before the game starts.
		game.stopSearch();
		game.start();
	}

	/**
	 * "Quay trở lại" or "Hủy": stops the search or the wait and returns to the main menu.
	 */
	public void onLeftSoftKey() {
		game.stopSearch();
		MainMenu.getInstance().show();
	}

	public void onRightSoftKey() {
		if (!hosting) {
			// Retry does nothing for a host.
			switch (searchState) {
			case 1:
				joinSelectedServer();
				break;
			case 2:
				searchServers();
				break;
			}
		}
	}

	/**
	 * Show the retrieved server
	 * 
	 * @param serverTable
	 *            servers keyed by name
	 */
	
	public void showServers(final Hashtable serverTable) {
		clearOptions();
		if (serverTable.size() > 0) {
			addItem(new TextItem("Hãy lựa chọn Server"));
			// Index 0 holds the prompt text, so servers start at index 1, which is selected below.
			final Enumeration en = serverTable.keys();
			while (en.hasMoreElements()) {
				try {
					// Any key that is not a String is skipped.
					String serverName = (String) en.nextElement();
					final ImageMenuItem item = new ImageMenuItem(this.serverItem);
					item.setText(serverName);
					addItem(item);
				} catch (Exception e) {
					// Do nothing
				}
			}
			// Select the first server
			this.setSelectedIndex(1);
			setSoftKeys("Quay trở lại", "Kết nối");
			this.searchState = 1;
		} else {
			addItem(new TextItem("Không tìm Server"));
			setSoftKeys("Quay trở lại", "Tìm kiếm");
			this.searchState = 2;
		}
		layoutItems();		
	}

	/**
	 * Search for available server
	 */
	
	private void searchServers() {		
		clearOptions();
		addItem(new TextItem("Đang tìm kiếm Server"));
		setSoftKeys("Hủy", null);
		game.prepare();
	}

	private void joinSelectedServer() {
		final int index = getSelectedIndex();
		// Index 0 is the prompt, so only entries from 1 up are joined. The server name is the item
		// text.
		if (index > 0) {
			final ImageMenuItem item = (ImageMenuItem) getItem(index);
			final String str = item.getText();
			game.joinServer(str);
			clearOptions();
			addItem(new TextItem("Đang kết nối vào Server" + str));
			this.setSoftKeys("Hủy", null);
		}
	}

	
	private void waitForHost() {
		this.addItem(new TextItem("Chờ game thủ"));
		setSoftKeys("Hủy", null);
		this.game.prepare();
	}
}

/**
 * First launch only: the player types the name that the score upload sends.
 */
public final class GameScreen extends MenuScreen {

    public GameScreen() {
        super("Tên người chơi", MainMenu.getInstance());
        final TextFieldRow nameRow = new TextFieldRow() {
            public void onCommit() {
                GameSettings.setPlayerName(getText());
            }
        };
        nameRow.setLabel("Tên");
        nameRow.setText(GameSettings.getPlayerName());
        nameRow.activate();
        addItem(nameRow);
    }
}

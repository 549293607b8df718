/**
 * Tells the player that the gold is not enough and how much there is; "Quay trở lại" goes back
 * to the upgrade screen.
 */
public final class InsufficientGoldScreen extends BaseScreen2 {

    private final UpgradeScreen upgradeScreen;

    public InsufficientGoldScreen(final UpgradeScreen upgradeScreen, final Clock game) {
        this.upgradeScreen = upgradeScreen;
        setTitle("Không đủ vàng");
        setSoftKeys("Quay trở lại", null);
        addItem(new TextItem("Bạn không có đủ vàng."));
        addItem(new TextItem("Bạn có " + game.getPlayerStats().bonus + " gold"));
    }

    public void onLeftSoftKey() {
        this.upgradeScreen.onEnter();
    }
}

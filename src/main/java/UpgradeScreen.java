/*
 * Builds the screen shown before a level, with a level header, an optional numeric level field, a
 * start button, a footer with gold, lives and tank level, and two purchase buttons. Each purchase
 * checks playerStats.bonus against a GameConfig price, changes the stats, saves them through the
 * game, then calls refreshInfo and layoutItems so the footer and the item list match the new
 * values. When gold is short, an InsufficientGoldScreen is entered instead. onEnter fills the
 * footer and title, focuses the start button and loops the briefing music, which the start action
 * stops before beginLevel.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Screen shown before a level: level choice, tank upgrade and extra lives.
 */
public final class UpgradeScreen extends BaseScreen2 {
        /** Header. */
        private TextItem headerLabel = new TextItem();
        /**
         * Rewritten by refreshInfo on every entry and after each purchase; its three lines are
         * split by "\r".
         */
        private TextItem footerLabel = new TextItem();
        private TextItem infoLabel = new TextItem("Nâng cấp xe tăng trước khi vào chơi");
        private ChoiceItem startButton = null;
        private ChoiceItem upgradeButton = null;
        private ChoiceItem lifeButton = null;
        /** Owning game. */
        public Clock game = null;
        /**
         * Taken from the clock in the constructor; the purchase actions change its fields
         * directly, so the footer shows them only after refreshInfo runs.
         */
        private PlayerState playerStats = null;
        /** Level input. */
        private TextFieldRow levelRow = new TextFieldRow() {
                public final void onCommit() {
                        String nb = getText();
                        // Clamped as an int before the byte cast, so 300 becomes 20. Text that is
                        // no number shows the current level again.
                        int level;
                        try {
                                level = Integer.parseInt(nb);
                        } catch (NumberFormatException e) {
                                setText(String.valueOf(game.getLevel()));
                                return;
                        }
                        // A level is applied only if it differs from the game's current one and
                        // the game allows editing. setLevel updates the title and header before
                        // the game stores and saves the value.
                        if (level != game.getLevel()) {
                                // Boundary
                                if (game.isLevelEditable()) {
                                        if (level < 1)
                                                level = 1;
                                        if (level > 20)
                                                level = 20;
                                        setLevel((byte) level);
                                        setText(String.valueOf(level));
                                        game.setLevel((byte) level);
                                        game.saveLevel();
                                }
                        }
                        // Reached after any commit that parses as a number, so a locked game gets
                        // onLevelLocked even when the typed level equals the current one.
                        if (!game.isLevelEditable()) {
                                game.onLevelLocked();
                        }
                }
        };

        /**
         * Loaded once for the class in the static block; if a load throws IOException, the
         * remaining icons stay null and a null icon is later passed to setIcon.
         */
        private static Image lifeIcon = null;
        private static Image upgradeIcon = null;
        private static Image fightIcon = null;

        static {
                try {
                        upgradeIcon = (Image.createImage("/images/upgrade.png"));
                        lifeIcon = (Image.createImage("/images/life.png"));
                        fightIcon = (Image.createImage("/images/fight.png"));
                } catch (IOException e) {
                }
        }

        /**
         * Constructor.
         */
        public UpgradeScreen(Clock clock) {
                this.game = clock;
                // Player info
                this.playerStats = clock.getPlayerStats();
                setSoftKeys("Bắt đầu", "Tạm nghỉ");
                headerLabel.setFont(ThemeBase.largeBoldFont);
                headerLabel.setAlignment(Graphics.HCENTER);
                addItem(headerLabel);
                // The level field is activated, limited to numeric input, filled with the current
                // level and added only when the game allows editing.
                if (clock.isLevelEditable()) {
                        levelRow.activate();
                        levelRow.setConstraints(TextField.NUMERIC);
                        levelRow.setLabel("Cấp độ");
                        levelRow.setText(String.valueOf(clock.getLevel()));
                        addItem(levelRow);
                }
                // Button
                startButton = new ChoiceItem(new MenuItem() {
                        public final String getLabel() {
                                return "Bắt đầu";
                        }

                        public final void run() {
                                // Stopping the screen's music first keeps the looping briefing
                                // track from carrying into the level.
                                if (null != game) {
                                        // Stop the music of this screen
                                        game.soundManager.stopMusic();
                                        game.beginLevel();
                                }
                        }
                });
                // Icon inside button
                startButton.setIcon(fightIcon);
                addItem(startButton);
                //
                addItem(footerLabel);
                //
                infoLabel.setFont(ThemeBase.smallBoldFont);
                addItem(infoLabel);
                // Tank upgrade button
                upgradeButton = new ChoiceItem(new MenuItem() {
                        private String label = "+1 Cấp độ - " + GameConfig.UPGRADE_PRICE + " " + "gold";

                        public final String getLabel() {
                                return label;
                        }

                        public final void run() {
                                // The check uses >=, so a bonus exactly equal to UPGRADE_PRICE is
                                // enough and leaves 0 gold. The tank level is raised by one, then
                                // the gold is taken, and saveStats stores both changes together.
                                if (playerStats.bonus >= GameConfig.UPGRADE_PRICE) {
                                        playerStats.setTankLevel(playerStats.level + 1);
                                        playerStats.bonus -= GameConfig.UPGRADE_PRICE;
                                        game.saveStats();
                                        // refreshInfo may remove this button once the tank level
                                        // reaches 3, so layoutItems runs after it to reflow the
                                        // remaining items.
                                        refreshInfo();
                                        layoutItems();
                                } else {
                                        // Not enough gold
                                        new InsufficientGoldScreen(UpgradeScreen.this, game).onEnter();
                                }
                        }
                });
                upgradeButton.setIcon(upgradeIcon);
                addItem(upgradeButton);
                // Extra life button
                lifeButton = new ChoiceItem(new MenuItem() {
                        private String label = "+1 Mạng sống - " + GameConfig.LIFE_PRICE + " " + "gold";

                        public final String getLabel() {
                                return label;
                        }

                        public final void run() {
                                // The same flow as the upgrade: a bonus equal to LIFE_PRICE is
                                // enough, one life is added, the gold is taken, and then the stats
                                // are saved and the screen is redrawn.
                                if (playerStats.bonus >= GameConfig.LIFE_PRICE) {
                                        playerStats.setLives(playerStats.lives + 1);
                                        playerStats.bonus -= GameConfig.LIFE_PRICE;
                                        game.saveStats();
                                        refreshInfo();
                                        layoutItems();
                                } else {
                                        // Not enough gold
                                        new InsufficientGoldScreen(UpgradeScreen.this, game).onEnter();
                                }
                        }
                });
                lifeButton.setIcon(lifeIcon);
                addItem(lifeButton);
        }

        public final void onRightSoftKey() {
                // Passes true to stopGame; the upgrade screen offers no other way back.
                game.stopGame(true);
        }

        public final void onLeftSoftKey() {
                // Selecting the start button runs its MenuItem, so the left soft key and the
                // button share one path: the music stops and the level begins.
                startButton.select();
        }

        public final void refreshInfo() {
                footerLabel.setText(
                                "Bạn có " + playerStats.bonus + " " + "gold" +
                                "\r" +
                                "Số mạng sống" +
                                " " + playerStats.lives + "\r" +
                                "Cấp độ xe tăng" +
                                " " + playerStats.level);
                //
                if (playerStats.level >= 3) {
                        // From tank level 3 on, the upgrade button is removed, so the +1 purchase
                        // cannot be offered again; each later refresh repeats the removal.
                        remove(upgradeButton);
                }
        }

        public final void setLevel(byte level) {
                String s = "Cấp độ " + level;
                // The same text goes to both the screen title and the header label, and the
                // following layoutItems fits the header to its new length.
                setTitle(s);
                headerLabel.setText(s);
                layoutItems();
        }

        public final void onEnter() {
                refreshInfo();
                // The order here matters: the footer and header are filled from current data
                // before the focus is set and super.onEnter shows the screen.
                setLevel(game.getLevel());
                // Default focused component
                setFocus(startButton);
                if (null != game) {
                        // A loop count of -1 makes the Player repeat "brief.mid" until the start
                        // action calls stopMusic.
                        game.soundManager.playMusic("brief.mid", -1);
                }
                super.onEnter();
        }

        public final void onExit() {
                // The level field is taken out on leaving, and layoutItems reflows what is left.
                remove(levelRow);
                layoutItems();
        }
}

/**
 * Single-player progress: lives, score, tank level, gold and stage, kept with
 * GameSettings.saveSlots/loadSlots.
 * <p>
 * The fields have no initializers and there is no static block: GameSettings' static
 * initializer calls reset, save, startRun and setBonus, possibly while this class is still
 * initializing, and an initializer would overwrite what those calls set.
 */
public final class GameProgress {

	/** Values of a fresh run. */
	private static final int START_LIVES = 3;
	private static final int START_STAGE = 1;

	private static int lives;
	private static int score;
	private static int level;
	private static int bonus;
	private static int stage;

	private GameProgress() {
	}

	/**
	 * A fresh run: 3 lives, score 0, tank level 0, gold 0, stage 1. Memory only; save() writes it.
	 */
	public static void reset() {
		lives = START_LIVES;
		score = 0;
		level = 0;
		bonus = 0;
		stage = START_STAGE;
	}

	/**
	 * Writes {lives, score, tank level, gold} and the stage.
	 */
	public static void save() {
		GameSettings.saveSlots(new int[] { lives, score, level, bonus }, stage);
	}

	/**
	 * Loads what is saved; a missing value takes its reset default.
	 */
	public static void startRun() {
		final int[] values = GameSettings.loadSlots();
		lives = valueOr(values[0], START_LIVES);
		score = valueOr(values[1], 0);
		level = valueOr(values[2], 0);
		bonus = valueOr(values[3], 0);
		stage = valueOr(values[4], START_STAGE);
	}

	/**
	 * The loaded value, or fallback when it is missing (Integer.MIN_VALUE).
	 */
	private static int valueOr(final int value, final int fallback) {
		if (Integer.MIN_VALUE == value) {
			return fallback;
		}
		return value;
	}

	public static int getLives() {
		return lives;
	}

	public static void setLives(final int lives) {
		GameProgress.lives = lives;
	}

	public static int getScore() {
		return score;
	}

	public static void setScore(final int score) {
		GameProgress.score = score;
	}

	/**
	 * The player's tank level 0..3.
	 */
	public static int getLevel() {
		return level;
	}

	public static void setLevel(final int level) {
		GameProgress.level = level;
	}

	/**
	 * The player's gold.
	 */
	public static int getBonus() {
		return bonus;
	}

	public static void setBonus(final int bonus) {
		GameProgress.bonus = bonus;
	}

	public static int getStage() {
		return stage;
	}

	public static void setStage(final int stage) {
		GameProgress.stage = stage;
	}

	public static void setPlayerName(final String name) {
		GameSettings.setPlayerName(name);
	}
}

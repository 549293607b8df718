/**
 * High-level game settings and state persistence.
 * Wraps RecordStorage with semantic methods.
 */
public final class GameSettings {

	// Record ids in the settings store
	private static final int SLOT_LAUNCH_COUNT = 1;

	/**
	 * Ids 2 to 5 sit between SLOT_LAUNCH_COUNT and SLOT_STAGE and hold the four values written
	 * by saveSlots. Id 6 holds difficulty and id 9 holds bonus.
	 */
	private static final int SLOT_STAGE = 7;
	private static final int SLOT_PLAYER_NAME = 8;	
	private static final int SLOT_HIGH_SCORE = 10;

	/**
	 * Opened when the class loads. Every static method reads and writes through this one store.
	 */
	private final static RecordStorage store = new RecordStorage("Settings");
	private static int launchCount = 0;
	private static int difficulty = 0;

	static {
		// Read the launch count from first record
		launchCount = store.readInt(GameSettings.SLOT_LAUNCH_COUNT);
		// First run?
		if (Integer.MIN_VALUE == launchCount) {
			
			// readInt returns Integer.MIN_VALUE for a missing or unreadable record, so id 1 has
			// never been written. Every setting is seeded with its default here.
			setLaunchCount(0);
			GameProgress.reset();
			GameProgress.save();
			setDifficulty(-1);
			setPlayerName(" ");
			setBonus(0);
			GameProgress.setBonus(0);
			setHighScore(0);
		} else {
			// Each later launch stores the previous count plus one, so launchCount is 0 only on
			// the launch that seeded the store.
			setLaunchCount(launchCount + 1);
			GameProgress.startRun();
		}

		// Load the difficulty value
		difficulty = store.readInt(6);
		// Each remaining record is checked on its own, so a store that lacks only some ids still
		// gets defaults for those.
		if (difficulty == Integer.MIN_VALUE) {
			setDifficulty(-1);
		}		

		// Read the player name
		final byte[] nameBytes = store.readRecord(SLOT_PLAYER_NAME);
		if (null == nameBytes) {
			// First time run so set the default name
			setPlayerName(" ");
		}

		// Bonus
		if (getBonus() == Integer.MIN_VALUE) {
			setBonus(0);
			GameProgress.setBonus(0);
		}
		
		// High score
		if (getHighScore() == Integer.MIN_VALUE) {
			setHighScore(0);
		}
	}

	public static int getLaunchCount() {
		return launchCount;
	}

	private static void setLaunchCount(final int launchCount) {
		GameSettings.launchCount = launchCount;
		// Write the new value
		store.writeInt(GameSettings.SLOT_LAUNCH_COUNT, launchCount);
	}

	public static void setDifficulty(final int difficulty) {
		GameSettings.difficulty = difficulty;
		store.writeInt(6, difficulty);
	}	

	/**
	 * True if current run is a first run.
	 */
	public static boolean isFirstRun() {
		// This is true only on the seeding launch, because later launches store at least 1.
		if (launchCount == 0) {
			return true;
		}
		return false;
	}

	/**
	 * General purpose method for save scores and stage info.
	 * 
	 * @param values
	 *            four values to store
	 * @param stage
	 *            stage to store
	 */
	public static void saveSlots(final int[] values, final int stage) {
		// Arrays of any other length are ignored without a write.
		if (values.length == 4) {
			for (int i = 0; i < 4; i++) {
				store.writeInt(GameSettings.SLOT_LAUNCH_COUNT + 1 + i,
						values[i]);
			}
			store.writeInt(GameSettings.SLOT_STAGE, stage);
		}
	}
	public static void setBonus(final int value) {
		store.writeInt(9, value);
	}
	
	public static int getBonus() {
		return store.readInt(9);
	}	

	/**
	 * Load the saved score and stage values.
	 * 
	 * @return an array of scores and stage
	 */
	public static int[] loadSlots() {
		// Indexes 0 to 3 come from ids 2 to 5, and index 4 holds the stage. Any missing entry is
		// Integer.MIN_VALUE.
		final int[] values = new int[5];
		for (int i = 0; i < 4; i++) {
			values[i] = store.readInt(GameSettings.SLOT_LAUNCH_COUNT
					+ 1 + i);
		}
		values[4] = store.readInt(GameSettings.SLOT_STAGE);

		return values;
	}
	
	public static String getPlayerName() {
		try {
			// A missing record, an empty record or any failure all end in the "" fallback. The
			// throws only route into that catch.
			final byte[] bytes = store.readRecord(SLOT_PLAYER_NAME);
			if (null == bytes) {
				throw new NullPointerException();
			}
			if (0 == bytes.length) {
				throw new IllegalStateException("name");
			}
			return new String(bytes);
		} catch (Exception e) {
		}
		return "";
	}

	public static void setPlayerName(String name) {
		// The name is cut to 20 chars and encoded with the platform default charset. Write
		// failures are dropped.
		if (name.length() > 20) {
			name = name.substring(0, 20);
		}
		try {
			store.writeRecord(SLOT_PLAYER_NAME, name.getBytes());
		} catch (Exception e) {
		}
	}
	
	public static int getHighScore() {
		return store.readInt(SLOT_HIGH_SCORE);
	}
	
	public static void setHighScore(final int value) {		
		store.writeInt(SLOT_HIGH_SCORE, value);
	}
}

public final class PlayerState {

	/**
	 * Player index, passed to each new Tank.
	 */
	private int playerIndex = 0;

	/**
	 * Tank controlled by this player
	 */
	public Tank tank = null;
	public int lives = 3;
	public int score = 0;
	public int bonus = 0;
	// Tank level 0..3
	public int level = 0;
	// Score earned per tank type
	public int[] killsByType = { 0, 0, 0, 0, 0 };
	private Clock game = null;
	public boolean stopped = false;

	/**
	 * Constructor
	 * 
	 * @param index
	 *            player index
	 * @param game
	 *            running game
	 */
	public PlayerState(final int index, final Clock game) {
		this.playerIndex = index;
		this.game = game;
	}

	public final void loadState() {
		// Multiplayer always starts fresh, while single player resumes from GameProgress.
		if (this.game.multiplayer) {
			// Like a start
			this.lives = 3;
			this.score = 0;
			this.level = 0;
			this.bonus = 0;
		} else {
			this.lives = GameProgress.getLives();
			this.score = GameProgress.getScore();
			this.level = GameProgress.getLevel();
			this.bonus = GameProgress.getBonus();
		}
	}

	public final boolean spawnTank() {
		// A new Tank replaces the old one only while lives remain and the player is not stopped.
		if (this.lives > 0 && !stopped) {
			this.tank = new Tank(game, Assets.getTankImage(), this.playerIndex,
					this.level);
			return true;
		}
		return false;
	}

	public final boolean updateTank() {
		if (this.tank != null) {
			// Dead, should we respawn it?
			if ((!this.tank.isVisible())
					&& (this.tank.respawnable)) {
				return spawnTank();
			}
		}
		if (!stopped) {
			return true;
		}
		return false;
	}

	public final void forwardEvent(final byte evt) {
		if (this.tank != null) {
			this.tank.update(evt);
		}
	}

	public final void setLives(final int lives) {
		// Negative values are ignored.
		if (lives >= 0) {
			this.lives = lives;
		}
	}

	public final void addLife() {
		// There is no upper bound on lives.
		++this.lives;
	}

	public final void loseLife() {
		if (this.lives > 0) {
			--this.lives;
		}
	}

	public final void setTankLevel(final int level) {
		if (level >= 0) {
			this.level = level;
		}
	}

	public final void addKill(final int tankType, final int tankScore) {
		// tankType must be 0 to 4. killsByType accumulates score per type, not kill counts.
		this.killsByType[tankType] += tankScore;
		this.score += tankScore;
	}

	public final void resetKills() {
		// Only the per-type totals are cleared; score is kept.
		for (int i = 0; i < this.killsByType.length; ++i) {
			this.killsByType[i] = 0;
		}
	}

	/**
	 * Save current game state to persistent storage.
	 */
	public final void saveState() {
		// All fields are set before the single save, so they persist together.
		GameProgress.setPlayerName(this.game.getPlayerName());
		GameProgress.setLives(this.lives);
		GameProgress.setScore(this.score);
		GameProgress.setLevel(this.level);
		GameProgress.setBonus(this.bonus);
		GameProgress.save();
	}
}

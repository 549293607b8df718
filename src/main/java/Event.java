/**
 * Something that happened to a sprite, read by the one who caused it.
 */
public interface Event {

	/**
	 * True when the event changed the state (e.g. the hit destroyed the tank).
	 */
	boolean hasChanged();

	/**
	 * The value the event is worth (e.g. points).
	 */
	int getValue();
}

import java.util.Vector;

/**
 * High scores client retrieves global records from game center.
 */
public final class HighScoreClient extends UpdateChecker {

	 public HighScoreClient() {		
	 }

	/**
	 * Get the scores as a vector of vectors containing {msisdn, "?", score}
	 * entries.
	 */
	public final Vector getScores() {
		final String url = "http://api.scores.example/display/tank.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD";
		this.lastResponse = fetchText(Navigator.request(url));		
		// A non-zero statusCode returns null, not an empty Vector.
		if (0 != this.statusCode) {
			return null;
		}
		// Each entry starts with Tank90 and holds msisdn and score values.
		final Vector scoreEntries = new Vector();
		final TextScanner resp = new TextScanner(this.lastResponse);
		// Each entry becomes a three-element Vector: the msisdn value, the placeholder "?", then
		// the score.
		while (resp.find("Tank90") >= 0) {
			// Read msisdn
			final Vector pair = new Vector();
			resp.find("msisdn");
			pair.addElement(resp.readValue());
			resp.skip();
			pair.addElement("?");
			// Read score
			resp.find("score");
			pair.addElement(resp.readValue());
			resp.skip();
			// Add the entry to the results
			scoreEntries.addElement(pair);
			// Skip to next entry
			resp.skipPast("Tank90");
		}
		return scoreEntries;
	}

	public final boolean submitScore(final String name, final int level,
			final int score) {
		final StringBuffer sb = new StringBuffer("http://api.scores.example/upscore/tank.aspx?");
		sb.append("name=");
		// name is URL-encoded; level and score go in as decimal digits.
		sb.append(urlEncode(name));
		sb.append("&level=");
		sb.append(level);
		sb.append("&score=");
		sb.append(score);
		this.lastResponse = fetchText(Navigator.request(sb.toString()));		
		// Success means statusCode is 0 after the request.
		if (0 == this.statusCode) {
			return true;
		}
		return false;
	}
}

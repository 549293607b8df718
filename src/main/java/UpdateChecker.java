/*
 * Performs HTTP GET requests, follows redirects, and records the outcome in the public status
 * fields so callers can read them after a fetch. Subclasses supply score listing and submission,
 * and can use fetchText and urlEncode to build and send their requests.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

public abstract class UpdateChecker {
	public int statusCode = 0;

	public String statusMessage = "";

	public String lastResponse = "";

	public UpdateChecker() {
		statusCode = 0;
		statusMessage = "";
	}

	/**
	 * Returns text only after a failure or an update notice, because success leaves the code at 0.
	 */
	public final String getStatusMessage() {
		if (statusCode > 0) {
			return statusMessage;
		}
		return "";
	}

	/**
	 * The status fields are reset on each call, and that includes each redirect hop. On failure
	 * the text read so far is returned: empty if reading never started, partial if the read broke
	 * off.
	 */
	private String requestText(final String url, final int redirectCount) {
		HttpConnection conn = null;
		DataInputStream in = null;
		String result = "";
		try {
			statusCode = 0;
			statusMessage = "";

			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			conn.setRequestMethod(HttpConnection.GET);

			final int responseCode = conn.getResponseCode();
			switch (responseCode) {
			case HttpConnection.HTTP_OK:
				in = conn.openDataInputStream();
				final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				int ch;
				while ((ch = reader.read()) != -1) {
					result += (char) ch;
				}

				// Code 7 marks a successful read whose body asks for an update; codes 1 to 5 below
				// mark failures by exception type.
				if (Navigator.isUpdateRequired(result)) {
					statusCode = 7;
					statusMessage = "Yêu cầu cập nhật";
				}
				break;
			case HttpConnection.HTTP_MOVED_PERM:
			case HttpConnection.HTTP_MOVED_TEMP:
			case HttpConnection.HTTP_TEMP_REDIRECT:
				// Counts 0 to 5 may still redirect, so at most six hops are followed, and the
				// exception thrown here is not caught below.
				if (redirectCount > 5) {
					throw new IllegalStateException("Max redirect count is reached");
				}
				final String redirectUrl = conn.getHeaderField("Location");
				conn.close();
				// Clearing the reference keeps the finally block from closing this connection a
				// second time.
				conn = null;
				return requestText(redirectUrl, redirectCount + 1);
			default:
				throw new IOException("HTTP response code: " + responseCode);
			}
		} catch (final ConnectionNotFoundException e) {
			statusCode = 1;
			statusMessage = "Connection Exception: " + e.getMessage();
		} catch (final IOException e) {
			statusCode = 2;
			statusMessage = "IO Exception: " + e.getMessage();
		} catch (final NullPointerException e) {
			statusCode = 3;
			statusMessage = e.getMessage();
		} catch (final SecurityException e) {
			statusCode = 4;
			statusMessage = e.getMessage();
		} catch (final ClassCastException e) {
			statusCode = 5;
			statusMessage = e.getMessage();
		} finally { // just make sure, we must close them
			if (in != null) {
				try {
					in.close();
				} catch (final IOException ignore) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (final IOException ignore) {
				}
			}
		}
		return result;
	}

	public abstract Vector getScores();

	public abstract boolean submitScore(String name, int level, int score);

	public final String fetchText(String url) {
		return requestText(url, 0);
	}

	/**
	 * Every byte is percent-encoded, letters included, so "A" becomes %41 and the byte −61 becomes
	 * 195, which gives %C3.
	 */
	public final String urlEncode(final String originalText) {
		final StringBuffer output = new StringBuffer();
		try {
			final byte[] buffer = originalText.getBytes("UTF-8");
			for (int i = 0; i < buffer.length; i++) {
				int v = buffer[i];
				if (v < 0) {
					v = (256 + v);
				}
				output.append('%').append(toHexDigit(v >> 4)).append(toHexDigit(v & 0xf));
			}
		} catch (final UnsupportedEncodingException ignore) {
		} // ignore, UTF-8 is always supported
		return output.toString();
	}

	private static char toHexDigit(final int num) {
		if (num < 10) {
			return (char) ('0' + num);
		}
		return (char) ('A' + (num - 10));
	}
}

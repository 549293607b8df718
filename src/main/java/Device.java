/**
 * What the game asks about the phone it runs on.
 */
public final class Device {

	private Device() {
	}

	/**
	 * The <code>microedition.platform</code> system property, "" when it is not set.
	 */
	public static String getPlatform() {
		final String platform = System.getProperty("microedition.platform");
		if (null == platform) {
			return "";
		}
		return platform;
	}

	/**
	 * True when the application property "Rotated" is "true"; false while there is no MIDlet.
	 */
	public static boolean isRotated() {
		if (null == GameMidlet.midlet) {
			return false;
		}
		return "true".equals(GameMidlet.midlet.getAppProperty("Rotated"));
	}
}

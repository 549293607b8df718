/*
 * Shows a logo, the app description and the about text, splitting that text so its first web
 * address appears in bold between two small-font parts; the soft keys return to the main menu or
 * open the site.
 */
import java.io.IOException;

public final class AboutMenu extends BaseScreen2 {

	/**
	 * Constructor
	 */
	public AboutMenu() {
		super();
		setTitle("Giới thiệu");
		setSoftKeys("Quay trở lại", "WAP-SITE");
		try {
			final ScrollImageItem img = new ScrollImageItem();
			img.loadImage("/images/logo.png");
			addItem(img);
		} catch (IOException e) {
		}
		addItem(new TextItem(AppInfo.description));
		final int pos = AppInfo.aboutText.indexOf("http:/");
		// Only an address found after index 0 is split out; one at the very start leaves the text
		// whole.
		if (pos > 0) {
			final String prefix = AppInfo.aboutText.substring(0, pos);
			String urlStr = "";
			int i = pos + 7;
			char c = AppInfo.aboutText.charAt(i);
			while ((c != ' ') && (c != '\n')) {
				urlStr += c;
				++i;
				c = AppInfo.aboutText.charAt(i);
			}
			final int pos2 = urlStr.indexOf("/");
			if (pos2 > 0) {
				urlStr = urlStr.substring(0, pos2);
			}
			// i + 1 skips the space or newline that ended the address.
			final String postfix = AppInfo.aboutText.substring(i + 1);
			final TextItem ti1 = new TextItem(prefix);
			final TextItem ti2 = new TextItem(urlStr);
			final TextItem ti3 = new TextItem(postfix);
			ti1.setFont(ThemeBase.smallFont);
			ti2.setFont(ThemeBase.smallBoldFont);
			ti3.setFont(ThemeBase.smallFont);
			addItem(ti1);
			addItem(ti2);
			addItem(ti3);
		} else {
			addItem(new TextItem(AppInfo.aboutText));
		}
	}

	public final void onLeftSoftKey() {
		MainMenu.getInstance().show();
	}

	public final void onRightSoftKey() {
		try {
			GameMidlet.midlet.platformRequest(AppInfo.siteUrl);			
		} catch (Exception e) {
		}
	}
}

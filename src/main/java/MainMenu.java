/*
 * Main menu kept as one shared instance: menu actions and screens become ImageMenuItem entries,
 * and painting draws a background image bottom-aligned to the content plus soft-key bar, scaling
 * it to fit, or uses the base paint when the image failed to load.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu displayed when application was run.
 */
public final class MainMenu extends MenuScreen {

	private static MainMenu instance = null;
	private Image background = null;

	/**
	 * Built on the first call; later calls return the same menu, so screens that go back to it
	 * reuse its loaded and scaled background.
	 */
	public static MainMenu getInstance() {
		if (null == instance) {
			instance = new MainMenu();
		}
		return instance;
	}

	private MainMenu() {

		// Try to load the background image
		try {
			background = Image.createImage("/images/bgmain.png");
		} catch (IOException ex) {
		}

		// Declare the menu options
		this.addOption(new SinglePlayerItem());
		this.addOption(new MultiPlayerItem());
		this.addOption(new SoundMenuItem());
		this.addOption(new RankItem());		
		addWrappedItem(new InviteFriendMenu());
		addWrappedItem(new AboutMenu());
		this.addOption(new ExitItem());		
		setSoftKeys("Chọn", null);
	}

	private void addWrappedItem(final BaseScreen source) {
		final ImageMenuItem item = new ImageMenuItem(source);
		addItem(item);
	}

	public final void addOption(final MenuItem menu) {
    	final ImageMenuItem item = new ImageMenuItem(menu);
    	addItem(item);
    }

	public final void paint(final Graphics g) {
		if (null == background) {
			super.paint(g);
		} else {
			final int gw = g.getClipWidth();
			final int contentHeight = getContentHeight() + GameMidlet.getInstance().getSoftKeyBarHeight();
			final int width = background.getWidth();
			final int height = background.getHeight();
			// The image is kept when its width matches and it is tall enough, or its height
			// matches and it is wide enough; e.g. with 240 wide and 320 needed, 240x400 stays but
			// 200x320 is rescaled, and the result replaces the field so scaling is not repeated.
			if (((height < contentHeight) || (width != gw))
					&& ((height != contentHeight) || (width < gw))) {
				background = ImageUtil.scaleImage(background, gw,
						contentHeight, 1);
			}

			// Paint background
			g.drawImage(background, 0, getContentHeight() + GameMidlet.getInstance().getSoftKeyBarHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public final void drawBackgroundAt(final Graphics g, final int x, final int y, final int width) {
		if (null == background) {
			return;
		}
		g.drawImage(background, x, y + width, Graphics.BOTTOM | Graphics.LEFT);
	}
}

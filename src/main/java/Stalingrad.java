/*
 * The MIDlet entry point. The first startApp builds the splash screen, registers the MIDlet and an
 * AppListener with GameMidlet, and loads JAD properties and ResourceStrings values into AppInfo
 * and Defaults. It then hands the splash either a GameScreen on first run or the MainMenu
 * singleton. Later startApp calls, as when the app resumes, only show the main menu, because the
 * static instance is already set.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Stalingrad extends MIDlet {
/**
 * Set on the first startApp and never cleared, so it chooses between full setup and just showing
 * the menu.
 */
private static Stalingrad instance = null;

    public Stalingrad() {
	}

	public void startApp() {
        if (null == instance) {
            instance = this;
            SplashScreen splash = new SplashScreen(Display.getDisplay(this), null, "logo1.png", "bgmain.png");
            GameMidlet.setMidlet(this);
            GameMidlet.setListener(new AppListener());
            this.loadAppProperties();
            // A first run opens a GameScreen and later runs open the main menu. The splash screen
            // is handed this choice as its nextScreen.
            MenuScreen firstScreen = GameSettings.isFirstRun() ?
                    (MenuScreen) new GameScreen() :
                    MainMenu.getInstance();
            // Assigned after loadAppProperties, so whichever screen comes next sees AppInfo and
            // Defaults already filled.
            splash.nextScreen = firstScreen;
        } else {
            MainMenu.getInstance().show();
        }
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
	}

    private void loadAppProperties() {
        String siteUrl = this.getAppProperty("SiteURL");
        // SiteURL from the JAD wins, then ResourceStrings.get(1). If both are null,
        // AppInfo.siteUrl keeps its previous value.
        if (null == siteUrl) {
            siteUrl = ResourceStrings.get(1);
        }
        if (null != siteUrl) {
            AppInfo.siteUrl = siteUrl;
        }
        try {
            // A missing or non-numeric entry makes parseInt throw, and appId then falls back to 1.
            AppInfo.appId = Integer.parseInt(ResourceStrings.get(0));
        } catch (Exception e) {
            AppInfo.appId = 1;
        }
        // Built-in defaults are written first so that loadPreferences, called next, can override
        // them with JAD values.
        Defaults.titles[0] = "CDK TANK90";
        Defaults.subtitles[0] = "";
        Defaults.smsCodes[0][0] = "6636";
        Defaults.prices[0][0] = "10.000 VND";
        Defaults.smsCodes[0][1] = "6736";
        Defaults.prices[0][1] = "15.000 VND";
        this.loadPreferences();
        // ".0" is appended to the MIDlet-Version property, so "1.2" becomes "1.2.0".
        AppInfo.version = this.getAppProperty("MIDlet-Version") + ".0";
        AppInfo.description = this.getAppProperty("MIDlet-Description");
        // Built after siteUrl and version are final, so the about text includes both.
        AppInfo.aboutText = "Acme Games 2012 (c)\n Phiên bản"
                + AppInfo.version
                + "\n"
                + "Bạn có thể tìm thấy phiên bản mới trên trang"
                + AppInfo.siteUrl
                + " "
                + "Trong trò chơi này bạn phải hủy diệt tất cả xe tăng của kẻ thù và bảo vệ cơ sở của mình.\n"
                + "All rights reserved.";
    }

    private void loadPreferences() {
        String pref = this.getAppProperty("pref");
        if (null != pref) {
            Defaults.titles[0] = pref;
            Defaults.subtitles[0] = "";
        }
        try {
            // number1 and text1 fill slot 0, and number2 and text2 fill slot 1. A pair applies
            // only when both properties exist, and otherwise the defaults stay.
            for (int i = 1; i <= 2; ++i) {
                String number = this.getAppProperty("number".concat(Integer.toString(i)));
                String text = this.getAppProperty("text".concat(Integer.toString(i)));
                if (null != number && null != text) {
                    Defaults.smsCodes[0][i - 1] = number;
                    Defaults.prices[0][i - 1] = text;
                }
            }
        } catch (Exception e) {
            return;
        }
    }
}

/*
 * Builds an exit confirmation menu with a title, a question text, two options, a warning text,
 * then up to six link entries, one per index 0 to 5. Link text for each index comes from a JAD
 * property, a special fallback for index 1, or ResourceStrings. A '#' splits it into a label and a
 * target that ResourceStrings.openLink receives. The left soft key ends the MIDlet through
 * notifyDestroyed and the right one shows the MainMenu singleton.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen extends MenuScreen {
    /**
     * yesItem and noItem serve only for the soft-key labels and onLeftKey and onRightKey. The
     * options added to the list are separate instances with the same labels and actions.
     */
    private final MenuItem yesItem;
    private final MenuItem noItem;
    private final TextItem confirmText;
    private final TextItem warningText;

    public MainMenuScreen() {
        this.yesItem = new MenuItem() {
            public final String getLabel() {
                return "Có";
            }

            public final void run() {
                GameMidlet.midlet.notifyDestroyed();
            }
        };
        this.noItem = new MenuItem() {
            public final String getLabel() {
                return "Không";
            }

            public final void run() {
                MainMenu.getInstance().show();
            }
        };
        this.confirmText = new TextItem("Bạn chắc chắn chứ?");
        this.warningText = new TextItem("Khuyến cáo");
        this.setTitle("Thoát");
        // The left soft key shows yesItem's label and the right one shows noItem's, matching
        // onLeftKey and onRightKey below.
        this.setSoftKeys(this.yesItem.getLabel(), this.noItem.getLabel());
        this.addItem(this.confirmText);
        this.addOption(new MenuItem() {
            public final String getLabel() {
                return "Có";
            }

            public final void run() {
                GameMidlet.midlet.notifyDestroyed();
            }
        });
        this.addOption(new MenuItem() {
            public final String getLabel() {
                return "Không";
            }

            public final void run() {
                MainMenu.getInstance().show();
            }
        });
        this.addItem(this.warningText);
        final MIDlet midlet = GameMidlet.midlet;
        for (int i = 0; i <= 5; ++i) {
            // Per index, property "Link"+i is tried first. Only index 1 then falls back to
            // "ShtrafyURL", and any index still null takes ResourceStrings.get(i + 3). Example:
            // i=2 with no Link2 reads ResourceStrings.get(5).
            String s = midlet.getAppProperty("Link".concat(Integer.toString(i)));
            if (null == s && 1 == i) {
                s = midlet.getAppProperty("ShtrafyURL");
                if (null != s) {
                    // The fixed label is joined to the URL with '#', so the split below yields
                    // that label and the URL as the target.
                    s = "\u0428\u0442\u0440\u0430\u0444\u044b \u041f\u0414\u0414" + '#' + s;
                }
            }
            if (null == s) {
                s = ResourceStrings.get(i + 3);
            }
            // Null or empty text adds no entry, so the menu can hold fewer than six links.
            if (null != s && s.length() > 0) {
                final String linkLabel;
                final String linkTarget;
                // "Help#help.html" gives the label "Help" and the target "help.html".
                // Without a '#', the whole string serves as both.
                final int index = s.indexOf('#');
                if (index >= 0) {
                    linkLabel = s.substring(0, index);
                    linkTarget = s.substring(index + 1);
                } else {
                    linkLabel = s;
                    linkTarget = s;
                }
                // The anonymous item copies the final locals into its own fields in an instance
                // initializer, so each entry keeps its own label and target.
                final ChoiceItem choiceItem = new ChoiceItem(new MenuItem() {
                    private String label;
                    private String target;

                    {
                        this.label = linkLabel;
                        this.target = linkTarget;
                    }

                    public final String getLabel() {
                        return this.label;
                    }

                    public final void run() {
                        ResourceStrings.openLink(this.target);
                    }
                });
                // The icon name is link<i>.png under /images/. loadImage returns null when the
                // image cannot be created.
                choiceItem.setIcon(loadImage("link" + i + ".png"));
                this.addItem(choiceItem);
            }
        }
        this.setSelectedIndex(0);
        this.handleSoftKey(-6);
    }

    private static Image loadImage(final String s) {
        // Any exception, such as a missing resource, is turned into a null result instead of
        // failing the constructor.
        try {
            return Image.createImage("/images/" + s);
        } catch (Exception ex) {
            return null;
        }
    }

    public final void onLeftKey() {
        this.yesItem.run();
    }

    public final void onRightKey() {
        this.noItem.run();
    }
}

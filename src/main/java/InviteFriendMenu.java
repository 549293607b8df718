/*
 * Lets the player send the game's link to a friend by SMS. The outer screen only sets its title,
 * and show() builds a fresh inner form and puts it on the display. That form's commands either
 * return to the main menu or send the message and then return.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class InviteFriendMenu extends BaseScreen2 {

	public InviteFriendMenu() {
		super();
		setTitle("Gửi đến cho bạn bè");
	}

	/**
	 * A new form is built on each call, so the phone field always starts empty.
	 */
	public final void show() {
		(new InviteForm()).show();
	}

	final class InviteForm extends Form implements CommandListener {
		private final TextField phoneField;
		private final StringItem messageItem;
		private final Command backCommand;
		private final Command sendCommand;

		public InviteForm() {
			super("Gửi đến cho bạn bè");
			// Input is capped at 20 characters under the phone-number constraint.
			phoneField = new TextField("Số điện thoại bạn bè", "", 20, TextField.PHONENUMBER);
			append(phoneField);
			messageItem = new StringItem("",
					"Mr.Long : Bạn có thể gửi qua tin nhắn đường link của trò chơi đến bạn bè");
			append(messageItem);

			// add back command
			backCommand = new Command("Quay trở lại", Command.CANCEL, 1);
			addCommand(backCommand);
			// add send command
			sendCommand = new Command("Gửi đi", Command.OK, 2);
			addCommand(sendCommand);

			// Without registering itself, neither command would reach commandAction.
			setCommandListener(this);
		}

		public final void show() {
			Display d = GameMidlet.getDisplay();
			d.setCurrent(this);
		}

		public final void commandAction(Command command, Displayable displayable) {
			if (backCommand == command) {
				MainMenu.getInstance().show();
				return;
			} 
			if (sendCommand == command) {
				// The link falls back from the application property to resource string 2 and then
				// to a built-in address, so the message text always carries a link.
				String progUrl = GameMidlet.midlet.getAppProperty("ProgURL");
				if (null == progUrl) {
					progUrl = ResourceStrings.get(2);
				}

				if (null == progUrl) {
					progUrl = "http://games.example";
				}

				SmsSender smsSender = new SmsSender(phoneField.getString(),
						"Tôi muốn chia sẻ trò chơi Tank 90 với bạn " + progUrl);
				smsSender.send();
				// go back to main menu
				MainMenu.getInstance().show();
			}
		}
	}
}

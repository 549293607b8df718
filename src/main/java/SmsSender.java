/*
 * Opens an SMS connection to the stored number, builds one text message from the stored text and
 * sends it. Any exception, from opening through sending, goes to ErrorLog, and the connection is
 * closed afterwards whenever it was opened.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message; failures, an empty or bad number among them, go to ErrorLog.
 */
public final class SmsSender {

    private final String number;
    private final String text;

    public SmsSender(final String number, final String text) {
        this.number = number;
        this.text = text;
    }

    public void send() {
        // Starts as null so the finally block closes only a connection that Connector.open
        // actually returned.
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + this.number);
            final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.text);
            connection.send(message);
        } catch (Exception e) {
            ErrorLog.log(e);
        } finally {
            if (null != connection) {
                try {
                    connection.close();
                } catch (Exception e) {
                    ErrorLog.log(e);
                }
            }
        }
    }
}

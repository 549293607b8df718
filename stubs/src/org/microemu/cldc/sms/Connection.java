/*
 * Stand-in for the sms: protocol handler that MicroEmulator 2.0.4 lacks (JSR-120 client connection).
 * The emulator's ConnectorImpl loads org.microemu.cldc.<scheme>.Connection from its own class path and
 * calls openConnection with the whole name, "sms://" included. Nothing goes to a network: send appends
 * one "number TAB text" line in UTF-8 to the file named by the system property sms.outbox, or writes it
 * to standard output when that property is unset. Line breaks and backslashes in the text are written
 * as \n, \r and \\ so that each message stays on one line.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

import org.microemu.microedition.io.ConnectionImplementation;

/** Client sms:// connection that sends text messages to an outbox file. */
public class Connection implements MessageConnection, ConnectionImplementation {
    /** Property naming the outbox file. */
    public static final String OUTBOX_PROPERTY = "sms.outbox";

    private static final String PREFIX = "sms://";

    private String number;
    private boolean closed;

    /**
     * Called by the emulator's ConnectorImpl with the name given to Connector.open.
     *
     * @throws IllegalArgumentException when the name does not start with sms://
     */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        if (!name.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not an sms:// address: " + name);
        }
        number = name.substring(PREFIX.length()).trim();
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        return new SmsTextMessage(number);
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("Connection closed");
        }
        if (msg == null) {
            throw new NullPointerException("msg");
        }
        if (!(msg instanceof SmsTextMessage)) {
            throw new IllegalArgumentException("Not a message of this connection: " + msg);
        }
        final SmsTextMessage message = (SmsTextMessage) msg;
        if (message.getAddress().length() == 0) {
            throw new IOException("No recipient number");
        }
        final String text = message.getPayloadText() == null ? "" : message.getPayloadText();
        final String line = message.getAddress() + "\t"
                + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n";
        write(line.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(byte[] line) throws IOException {
        final String outbox = System.getProperty(OUTBOX_PROPERTY);
        if (outbox == null) {
            System.out.write(line, 0, line.length);
            System.out.flush();
            return;
        }
        synchronized (Connection.class) {
            try (OutputStream out = new FileOutputStream(outbox, true)) {
                out.write(line);
            }
        }
    }

    public void close() {
        closed = true;
    }
}

/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type of the same name, which no registry
 * serves: only what the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/** A connection that makes and sends messages. */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}

/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type of the same name, which no registry
 * serves: only what the game calls.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}

/*
 * Stand-in for a JSR-120 text message as an sms:// client connection makes it: it carries the number
 * the connection was opened for and the text to send.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

/** Text message addressed to one phone number. */
final class SmsTextMessage implements TextMessage {
    private final String address;
    private String payloadText;

    SmsTextMessage(String address) {
        this.address = address;
    }

    /** The recipient's number, without the sms:// prefix. */
    String getAddress() {
        return address;
    }

    public void setPayloadText(String data) {
        payloadText = data;
    }

    public String getPayloadText() {
        return payloadText;
    }
}

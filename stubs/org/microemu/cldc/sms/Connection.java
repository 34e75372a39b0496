package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * STAND-IN for the phone's SMS device, which MicroEmulator lacks: its Connector opens an "sms://"
 * URL with the class org.microemu.cldc.<scheme>.Connection. Nothing is sent anywhere; each message
 * it is given is recorded in {@link #sent} (address, text) and logged.
 */
public class Connection implements ClosedConnection, MessageConnection {
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public javax.microedition.io.Connection open(String name) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text t = (Text) message;
        if (t.address == null || !t.address.startsWith("sms://")) throw new IOException("bad address " + t.address);
        sent.add(new String[] {t.address, t.text});
        System.out.println("[sms] " + t.address + ": " + t.text);
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String address, text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}

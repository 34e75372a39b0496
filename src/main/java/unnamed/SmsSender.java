/*
 * Sends one text message and reports the result through one of two callbacks. run opens a message
 * connection to the address, builds a text message with the same address and the given body, sends
 * it and closes the connection, all on the calling thread.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable {
    final String address;
    final String text;
    final Action onSent;
    final Action onFailed;

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open(address);
            try {
                TextMessage message = (TextMessage) connection.newMessage("text");
                message.setAddress(address);
                message.setPayloadText(text);
                connection.send(message);
            } finally {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
            // onSent runs inside the outer try, so an exception it throws also triggers onFailed.
            onSent.run();
        } catch (Exception e) {
            onFailed.run();
        }

    }

    public SmsSender(String destination, String body, Action sent, Action failed) {
        super();
        address = destination;
        text = body;
        onSent = sent;
        onFailed = failed;
    }
}

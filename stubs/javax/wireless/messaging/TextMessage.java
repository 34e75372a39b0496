package javax.wireless.messaging;

/** Stand-in for the WMA (JSR 120) API: the members the client calls. */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}

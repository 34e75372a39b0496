package javax.wireless.messaging;

/** Stand-in for the WMA (JSR 120) API, which the MIDP jars lack: the members the client calls. */
public interface Message {
    void setAddress(String address);
}

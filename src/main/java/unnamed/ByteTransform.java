/*
 * A single operation that turns one byte array into another and may throw any exception.
 */
package unnamed;

public interface ByteTransform {

    byte[] transform(byte[] data) throws Exception;
}

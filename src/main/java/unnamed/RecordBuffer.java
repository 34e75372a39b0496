/*
 * Pairs a growable byte buffer with a DataOutputStream that writes into it, for building one
 * record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class RecordBuffer {

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream(32);
    final DataOutputStream data = new DataOutputStream(bytes);

    RecordBuffer() {
    }

}

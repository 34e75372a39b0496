package unnamed;

/**
 * An icon asked for by id (IconCache.find): pending until its bytes are read from the RMS cache
 * or arrive from the server, then image holds it.
 */
public class ImageRequest extends IconInfo {
    public final short key;
    public boolean pending = true;

    public ImageRequest(short key) {
        this.key = key;
    }
}

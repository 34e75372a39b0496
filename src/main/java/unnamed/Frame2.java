package unnamed;

/** One SpriteSet frame: the parts it draws (by part id) and each part's offset. */
public class Frame2 {
  public byte[] dx;
  public byte[] dy;
  public byte[] partIds;
}

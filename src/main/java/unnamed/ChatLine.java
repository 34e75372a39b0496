package unnamed;

/**
 * One event from a kind 3 match packet, kept in eventLog.
 */
public final class ChatLine
{
  public String sender = "";
  public String text = "";
  public int kind;
  public int side;
  public int value;
  public int flagA;
  public int flagB;
  public int flagC;
}

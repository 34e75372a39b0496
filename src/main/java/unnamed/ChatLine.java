package unnamed;

/**
 * One event from a kind 3 match packet, kept in eventLog until BattleScreen2 plays it: its type
 * (0 wait, 1 send out, 2 attack, 3 damage, 4 miss, 5 status, 6 stat change, 7 heal, 8 status
 * damage, 9 faint, 10 status tick), the side (0 the player), a value (slot, damage, status...), the
 * flags (damage: 1 critical, 2 super effective, 4 not very effective, 8 no effect; send out: 2
 * quick), the attack style (0 contact, 1 projectile, 2 in place), the effect sheet key and the
 * narration.
 */
public final class ChatLine
{
  public String effect = "";
  public String text = "";
  public int type;
  public int side;
  public int value;
  public int flags;
  public int style;
  public int flagC;
}

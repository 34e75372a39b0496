/*
 * One entry of the list a kind 1 match packet fills, with three slots.
 */
package unnamed;

public final class Soldier
{
  public int id;
  public int hp;
  public int atk;
  public int cost;
  public int range;
  public String name = "";
  public int[] slotA = new int[3];
  public int[] slotB = new int[3];
  public boolean[] slotFlags = new boolean[3];
}

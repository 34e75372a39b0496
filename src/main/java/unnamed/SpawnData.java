/*
 * Carries the spawn values that Monster.init copies onto a monster.
 */
package unnamed;

public class SpawnData {
  public short kind;
  public short startX;
  public short startY;
  public short facing;
  public int hp;
  public int maxHp;
  public int respawnDelay;
  public int spawnFlags = -1;
  public short spriteId;
  public byte animIndex;

}

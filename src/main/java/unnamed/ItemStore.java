/*
 * Keeps the item list and name table that arrive in type -110 packets, and sends type -111
 * commands back. handlePacket passes each such packet to readData, which by its first byte either
 * replaces the whole list (0), updates one group and marks its key in flagTable (1) or sets
 * activeCount (2). The lookup methods read whatever items and names readData stored last.
 * requestRefresh sets dirty, and the next full list clears it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemStore
{
  public static Vector      items;
  public static int         currentId   = -1;
  public static String[]    names       = new String[0];
  public static int         activeCount;
  public static boolean     dirty;
  public static int         version;
  // slot chosen by the low bits of an id; a slot holds the id last marked there
  private static final short[] flagTable = new short[256];

  
  /**
   * Any other packet type is left for other handlers. A read error is dropped and true is still
   * returned, so a half-read packet counts as handled; in action 0, names and currentId may then
   * already be replaced while items is still the old list.
   */
  public static boolean handlePacket( CacheEntry2 e )
  {
    if (e.type != -110)
      return false;
    try
    {
      readData( e.getInput() );
    }
    catch ( Throwable t )
    {}
    return true;
  }
  
  public static void readData( DataInputStream in ) throws IOException
  {
    byte act = in.readByte();
    if (act == 0)
    {
      boolean refresh = in.readByte() != 0;
      currentId = in.readShort();
      int n = in.readByte();
      String[] arr = new String[n];
      for (int i = 0; i < n; i++ )
        arr[i] = in.readUTF();
      names = arr;
      int cnt = in.readShort();
      Vector v = new Vector( cnt );
      long now = System.currentTimeMillis();
      int active = 0;
      for (int i = 0; i < cnt; i++ )
      {
        ItemRecord it = new ItemRecord();
        it.id = in.readShort();
        it.name = in.readUTF();
        it.desc = in.readUTF();
        it.code = in.readUTF();
        it.rarity = in.readByte();
        it.tooltip = in.readUTF();
        it.level = in.readByte();
        it.locked = in.readByte() != 0;
        it.cost = in.readInt();
        it.power = in.readInt();
        it.range = in.readInt();
        it.iconName = in.readUTF();
        it.soundName = in.readUTF();
        it.active = in.readByte() != 0;
        // All records of one list share one stamp, the time this list was read.
        it.stamp = now;
        if (it.active)
          active++ ;
        v.addElement( it );
      }
      // items, activeCount, dirty and version are stored only after every record was read; version
      // grows by one for each full list.
      items = v;
      activeCount = active;
      dirty = false;
      version++ ;
      if (refresh)
        TextUtil.refreshLayout();
    }
    else if (act == 1)
    {
      short id = in.readShort();
      short a = in.readShort();
      String b = in.readUTF();
      byte c = in.readByte();
      GroupState gs = findSoldier( id );
      if (gs != null)
      {
        gs.sortKey = a;
        // The label is kept only for a non-negative key with non-empty text, else it is cleared to
        // null.
        gs.label = a >= 0 && b.length() != 0 ? b : null;
        gs.mode = c;
      }
      if (a >= 0)
        flagTable[a & 0x7FFF & (flagTable.length - 1)] = a;
    }
    else if (act == 2)
      activeCount = Math.max( 0, in.readShort() );
  }
  
  public static boolean isFlagged( int id )
  {
    return id >= 0 && flagTable[id & 0x7FFF & (flagTable.length - 1)] == id;
  }
  
  /**
   * The battle screen's current group is checked first, then any actor with that id; null when
   * there is no battle screen or the match is not a GroupState.
   */
  static GroupState findSoldier( short id )
  {
    BattleScreen br = Game.battleScreen;
    if (br == null)
      return null;
    if (br.currentGroup != null && br.currentGroup.soldierId == id)
      return br.currentGroup;
    BattleActor a = br.findActor( id );
    return a instanceof GroupState ? (GroupState)a : null;
  }
  
  static void sendCommand( int cmd, int arg )
  {
    try
    {
      // The command byte comes first; only command 1 adds a short, so the id from sendSelect is
      // cut to 16 bits. Errors are dropped.
      CacheEntry2 e = new CacheEntry2( -111 );
      e.getOutput().writeByte( cmd );
      if (cmd == 1)
        e.getOutput().writeShort( arg );
      NetworkHub.getInstance().connection.send( e );
      e.close();
    }
    catch ( Throwable t )
    {}
  }
  
  public static void requestRefresh()
  {
    dirty = true;
    sendCommand( 0, 0 );
  }
  
  public static void sendSelect( int id )
  {
    sendCommand( 1, id );
  }
  
  public static void sendReset()
  {
    sendCommand( 2, 0 );
  }
  
  public static void sendClear()
  {
    // The clear is sent only while something is active, but the local count is zeroed either way.
    if (activeCount > 0)
      sendCommand( 3, 0 );
    activeCount = 0;
  }
  
  public static String getName( int code )
  {
    return code >= 0 && code < names.length ? names[code] : "";
  }
  
  public static ItemRecord findActive()
  {
    // The local copy keeps the loop on one list even if items is replaced meanwhile.
    Vector v = items;
    for (int i = 0; v != null && i < v.size(); i++ )
    {
      ItemRecord it = (ItemRecord)v.elementAt( i );
      if (it.isSelected())
        return it;
    }
    return null;
  }
  
  public static Vector filterItems( int kind )
  {
    Vector out = new Vector();
    Vector v = items;
    for (int i = 0; v != null && i < v.size(); i++ )
    {
      ItemRecord it = (ItemRecord)v.elementAt( i );
      // Kind 0 keeps owned items, kind 1 unowned unlocked ones, and any other value unowned locked
      // ones.
      if (kind == 0 ? it.isOwned() : kind == 1 ? !it.isOwned() && !it.locked : !it.isOwned() && it.locked)
        out.addElement( it );
    }
    return out;
  }
  
  public static int countItems( int kind )
  {
    // Builds a new filtered vector on every call.
    return filterItems( kind ).size();
  }
  
  public static int codeForName( String name )
  {
    // Null and unknown names give 15, and so does "sao"; for example "lua" is at index 2 and
    // returns v[2] = 2.
    if (name == null)
      return 15;
    String[] k = { "sao", "la", "lua", "giot", "set", "khien", "tim", "loc", "thep", "cong", "nhanh", "ma",
    "mat_troi", "ngu", "song", "no", "tang", "nanh", "vuot", "bong" };
    byte[] v = { 15, 10, 2, 21, 24, 12, 16, 4, 20, 18, 14, 19, 13, 17, 23, 8, 6, 3, 1, 22 };
    for (int i = 0; i < k.length; i++ )
      if (k[i].equals( name ))
        return v[i];
    return 15;
  }
}

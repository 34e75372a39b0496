/*
 * Holds the state of a match in static fields, filled by readMatch from type -109 packets, and
 * builds the type -109 commands sent back. Packet kind 2 starts a battle: it sets matchKey, builds
 * slotGrid and cardGrid and clears the logs. Kinds 3 and 4 are dropped unless they carry that key,
 * and readSlots writes only into grid entries that kind 2 created. Kind 3 appends turn events to
 * eventLog and chatLog, and kind 4 stores the result. Kinds 0, 1, 5 and 6 fill the other lists,
 * tables and messages. The pending flag allows one move in flight: sendPlay sets it, and kinds 3,
 * 4 and 5 clear it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MatchState
{
  public static final String[] statusNames = { "", "Bỏng", "Độc", "Tê liệt", "Ngủ", "Đóng băng" };
  public static final String[] categoryNames = { "Vật lý", "Đặc biệt", "Hỗ trợ" };
  public static boolean loaded;
  public static int hpMax;
  public static int mpMax;
  public static int atk;
  public static int def;
  public static int matchId;
  public static int turnSide;
  public static int speed;
  public static int phase;
  public static int round;
  public static int energy;
  public static int energyMax;
  public static int stage;
  public static int turnTime = 20;
  public static String opponentName = "";
  public static String roomName = "";
  public static int[] cardOrder = new int[0];
  public static int[] cardCosts = new int[0];
  public static int rewardA;
  public static int rewardB;
  public static Vector soldiers = new Vector();
  public static Vector messages = new Vector();
  public static boolean hasMessages;
  public static boolean messagesDone;
  public static String lastMessage = "";
  public static int matchKey;
  public static int opponentId;
  public static int maxTurn = 50;
  public static int turnCount;
  public static String opponentTitle = "";
  public static int arenaTheme;
  /**
   * Levels needed for modes 2 and 3 in pickMode; a kind 2 packet replaces these defaults.
   */
  public static int hintA = 20;
  public static int hintB = 40;
  public static boolean replay;
  public static int difficulty;
  public static int[][] tableData = new int[0][];
  public static String[] tableNames = new String[0];
  public static int[][] tableExtra = new int[0][];
  public static String[] tableExtraNames = new String[0];
  public static int[] slotValues = new int[4];
  public static boolean slotReady;
  public static boolean readySent;
  public static String chatText = "";
  /**
   * Two sides of three units each; side 0 is the player's.
   */
  public static final UnitSlot[][] slotGrid = new UnitSlot[2][3];
  /**
   * Three rows of four cards; activeSide[0] picks the row that getCard reads.
   */
  public static final UnitInfo2[][] cardGrid = new UnitInfo2[3][4];
  /**
   * Active index per side, kept within 0..2 by readSlots.
   */
  public static final int[] activeSide = new int[2];
  public static boolean ended;
  public static boolean autoBattle;
  public static boolean pending;
  /**
   * Wall-clock time in ms at which the turn timer reaches zero; secondsLeft counts down to it.
   */
  public static long deadline;
  public static final Vector chatLog = new Vector();
  public static final Vector eventLog = new Vector();
  public static boolean inSync;
  public static boolean surrender;
  public static int oldScore;
  public static int newScore;
  public static int keyReward;
  public static boolean won;
  public static int rankE;
  public static int battlesLeft;
  public static String resultNote = "";
  public static int mode = 1;
  public static boolean skipAnimations;
  /**
   * -1 until the saved byte is read, then 0 or 1.
   */
  static int cachedLogin = -1;
  
  public static PokemonData findSoldierById( int id )
  {
    for (int i = 0; i < soldiers.size(); i++ )
    {
      PokemonData s = (PokemonData)soldiers.elementAt( i );
      if (s.id == id)
        return s;
    }
    return null;
  }
  
  /**
   * Null before a kind 2 packet has filled the grid.
   */
  public static UnitInfo2 getCard( int slot )
  {
    return cardGrid[activeSide[0]][slot];
  }
  
  /**
   * False as soon as a card in the active row is enabled with PP left; empty entries are skipped.
   * When true, every move may be used (BattleScreen2).
   */
  public static boolean allSlotsFull()
  {
    for (int i = 0; i < 4; i++ )
    {
      UnitInfo2 c = getCard( i );
      if (c != null && c.disabled == 0 && c.pp > 0)
        return false;
    }
    return true;
  }
  
  public static boolean isLoginCached()
  {
    // The store is read at most once; a read error counts as not cached and is not retried.
    if (cachedLogin < 0)
      try
      {
        cachedLogin = SaveStorage.readFirstByte( "htbbDTtc" ) == 1 ? 1 : 0;
      }
      catch ( Throwable t )
      {
        cachedLogin = 0;
      }
    return cachedLogin == 1;
  }
  
  public static void setLoginCached( boolean on )
  {
    // The value in memory changes even if the write fails, so it holds for the rest of the
    // session.
    cachedLogin = on ? 1 : 0;
    try
    {
      SaveStorage.writeByte( "htbbDTtc", cachedLogin );
    }
    catch ( Throwable t )
    {}
  }
  
  /**
   * Any failure on the way to the player, such as a null world, gives level 0.
   */
  public static int getLevel()
  {
    try
    {
      return Game.world.player.level;
    }
    catch ( Throwable t )
    {
      return 0;
    }
  }
  
  /**
   * Returns the next mode in the cycle 1, 2, 3, 1 if the level reaches its cost, otherwise the
   * cost negated: from mode 1 with hintA 20 and level 15 it returns -20. Mode 1 costs 0.
   */
  public static int pickMode()
  {
    int next = mode >= 3 ? 1 : mode + 1;
    int cost = next == 2 ? hintA : next == 3 ? hintB : 0;
    return getLevel() >= cost ? next : -cost;
  }
  
  public static void sendMode( int m )
  {
    // The clamped mode is stored before sending, so the local mode changes even if the send fails.
    mode = Math.max( 1, Math.min( 3, m ) );
    try
    {
      CacheEntry2 e = newPacket( 5 );
      e.getOutput().writeInt( matchKey );
      e.getOutput().writeByte( 1 );
      e.getOutput().writeByte( mode );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendPick( int pick )
  {
    try
    {
      CacheEntry2 e = newPacket( 8 );
      e.getOutput().writeInt( pick );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendReady()
  {
    try
    {
      // sendPacket drops its own errors, so only a failure building the packet resets the flag; a
      // kind 6 packet clears it.
      readySent = true;
      sendPacket( newPacket( 9 ) );
    }
    catch ( Throwable t )
    {
      readySent = false;
    }
  }
  
  public static int secondsLeft()
  {
    long left = deadline - System.currentTimeMillis();
    // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, 1000 ms gives 1, and
    // 0 or less gives 0.
    return left <= 0 ? 0 : (int)( (left + 999) / 1000 );
  }
  
  public static boolean handleMatchPacket( CacheEntry2 e )
  {
    // A read error is dropped after part of the state may already be stored, and the packet still
    // counts as handled.
    if (e.type != -109)
      return false;
    try
    {
      readMatch( e.getInput() );
    }
    catch ( Throwable t )
    {}
    return true;
  }
  
  static int[] readIntArray( DataInputStream in ) throws IOException
  {
    // The count is a signed byte, and a negative count reads as 0, so there are at most 127 ints.
    int n = Math.max( 0, in.readByte() );
    int[] arr = new int[n];
    for (int i = 0; i < arr.length; i++ )
      arr[i] = in.readInt();
    return arr;
  }
  
  public static void readMatch( DataInputStream in ) throws IOException
  {
    byte kind = in.readByte();
    if (kind == 0)
    {
      // The arena flag is read first but acted on only after every field is stored.
      boolean arena = in.readByte() != 0;
      hpMax = in.readShort();
      mpMax = in.readShort();
      atk = in.readShort();
      def = in.readUnsignedByte();
      opponentName = in.readUTF();
      matchId = in.readInt();
      turnSide = in.readShort();
      speed = in.readShort();
      phase = in.readUnsignedByte();
      round = in.readUnsignedByte();
      energy = in.readShort();
      energyMax = in.readShort();
      stage = in.readUnsignedByte();
      turnTime = in.readUnsignedByte();
      cardOrder = readIntArray( in );
      cardCosts = readIntArray( in );
      rewardA = in.readInt();
      rewardB = in.readInt();
      int n = in.readShort();
      Vector v = new Vector();
      for (int i = 0; i < n; i++ )
      {
        PokemonData s = new PokemonData();
        s.id = in.readInt();
        s.speciesId = in.readShort();
        s.rarityCode = in.readUnsignedByte();
        s.marked = in.readByte() != 0;
        s.chance = in.readUnsignedByte();
        s.legendFlag = in.readUnsignedByte();
        s.power = in.readShort();
        s.typeIcons[0] = in.readByte();
        s.typeIcons[1] = in.readByte();
        s.rank = in.readUnsignedByte();
        s.name = in.readUTF();
        v.addElement( s );
      }
      soldiers = v;
      roomName = in.readUTF();
      difficulty = in.readShort();
      int m = in.readByte();
      // A negative count gives an empty table; each row is {a, b, c}, with its name at the same
      // index in tableNames.
      int[][] td = new int[Math.max( 0, m )][];
      String[] tn = new String[td.length];
      for (int i = 0; i < td.length; i++ )
      {
        int a = in.readInt();
        tn[i] = in.readUTF();
        byte b = in.readByte();
        short c = in.readShort();
        td[i] = new int[] { a, b, c };
      }
      tableData = td;
      tableNames = tn;
      // Set only after the whole packet was read.
      loaded = true;
      if (roomName.length() > 0)
        NoticeHud.showNotice( roomName, 2 );
      if (arena)
        ArenaScreen.open();
    }
    else if (kind == 1)
    {
      // A negative count leaves the loop unrun and stores an empty list.
      byte n = in.readByte();
      Vector v = new Vector();
      for (int i = 0; i < n; i++ )
      {
        Soldier s = new Soldier();
        s.id = in.readInt();
        s.name = in.readUTF();
        s.hp = in.readShort();
        s.atk = in.readUnsignedByte();
        s.cost = in.readInt();
        s.range = in.readUnsignedByte();
        for (int k = 0; k < 3; k++ )
        {
          s.slotA[k] = in.readShort();
          s.slotFlags[k] = in.readByte() != 0;
          s.slotB[k] = in.readUnsignedByte();
        }
        v.addElement( s );
      }
      messages = v;
      stage = in.readUnsignedByte();
      lastMessage = in.readUTF();
      hasMessages = true;
      // messagesDone stays false until sendFlag answers the list.
      messagesDone = false;
    }
    else if (kind == 2)
    {
      // This key is checked by kinds 3 and 4 and sent with the match commands.
      matchKey = in.readInt();
      opponentTitle = in.readUTF();
      opponentId = in.readShort();
      turnTime = in.readUnsignedByte();
      maxTurn = in.readUnsignedByte();
      arenaTheme = in.readUnsignedByte();
      chatText = in.readUTF();
      hintA = in.readUnsignedByte();
      hintB = in.readUnsignedByte();
      replay = in.readByte() != 0;
      // Units are read side by side, three per side, then cards row by row, four per row.
      for (int s = 0; s < 2; s++ )
        for (int i = 0; i < 3; i++ )
        {
          UnitSlot g = new UnitSlot();
          g.speciesId = in.readShort();
          g.form = in.readByte() != 0;
          g.name = in.readUTF();
          g.kind = in.readByte();
          g.level = in.readByte();
          g.maxHp = in.readShort();
          // Hit points start at maxHp, and card PP at maxPp below; readSlots then writes the live
          // values.
          g.hp = g.maxHp;
          slotGrid[s][i] = g;
        }
      for (int s = 0; s < 3; s++ )
        for (int i = 0; i < 4; i++ )
        {
          UnitInfo2 u = new UnitInfo2();
          u.name = in.readUTF();
          u.type = in.readByte();
          u.category = in.readByte();
          u.power = in.readUnsignedByte();
          u.maxPp = in.readUnsignedByte();
          u.pp = u.maxPp;
          u.range = in.readByte();
          cardGrid[s][i] = u;
        }
      // The logs are cleared before the opening line, so the chat starts with it.
      turnCount = 0;
      chatLog.removeAllElements();
      eventLog.removeAllElements();
      addChat( new StringBuffer().append( "Trận đấu với " ).append( opponentTitle ).append(
      " bắt đầu! Chọn chiêu trong " ).append( turnTime ).append( " giây mỗi lượt." ).toString() );
      // Must follow the grid setup, since readSlots skips null entries.
      readSlots( in );
      // inSync false is what lets canStart become true.
      inSync = false;
      pending = false;
      skipAnimations = false;
      mode = 1;
      BattleScreen2.startBattle();
      BattleScreen2.open();
    }
    else if (kind == 3)
    {
      // Lines for any other match key are dropped, and the rest of the packet is not read.
      if (in.readInt() != matchKey)
        return;
      turnCount = in.readShort();
      byte n = in.readByte();
      for (int i = 0; i < n; i++ )
      {
        ChatLine ln = new ChatLine();
        ln.effect = in.readUTF();
        ln.type = in.readByte();
        ln.side = in.readByte();
        ln.value = in.readShort();
        ln.flags = in.readByte();
        ln.style = in.readByte();
        ln.flagC = in.readByte();
        ln.text = in.readUTF();
        // Only the narration goes to the capped chatLog; the full line goes to eventLog, where
        // BattleScreen2 plays it.
        addChat( ln.text );
        eventLog.addElement( ln );
      }
      readSlots( in );
      // Clearing pending lets sendPlay send the next move.
      pending = false;
    }
    else if (kind == 4)
    {
      if (in.readInt() != matchKey)
        return;
      // The result: surrendered, points before and after, key reward, won, new rank, battles
      // left today and a note.
      surrender = in.readByte() != 0;
      oldScore = in.readShort();
      newScore = in.readShort();
      keyReward = in.readShort();
      won = in.readShort() != 0;
      rankE = in.readShort();
      battlesLeft = in.readUnsignedByte();
      resultNote = in.readUTF();
      // Replays keep the day's battles (phase) and the points (atk) unchanged.
      if ( !replay)
      {
        phase = battlesLeft;
        atk = newScore;
      }
      // ended and inSync make canStart false, and ended blocks sendPlay.
      ended = true;
      inSync = true;
      pending = false;
      // Effect 1 after a surrender, 3 otherwise.
      EnvironmentController.fireFx( surrender ? 1 : 3 );
    }
    else if (kind == 6)
    {
      int n = in.readByte();
      // A negative count gives an empty table; each row holds four shorts and a name kept at the
      // same index in tableExtraNames.
      int[][] ex = new int[Math.max( 0, n )][];
      String[] en = new String[ex.length];
      for (int i = 0; i < ex.length; i++ )
      {
        int[] z = new int[4];
        z[0] = in.readShort();
        en[i] = in.readUTF();
        z[1] = in.readShort();
        z[2] = in.readShort();
        z[3] = in.readShort();
        ex[i] = z;
      }
      slotValues[0] = in.readShort();
      // This string is read only to keep the stream aligned and is discarded.
      in.readUTF();
      slotValues[1] = in.readShort();
      slotValues[2] = in.readShort();
      slotValues[3] = in.readShort();
      tableExtra = ex;
      tableExtraNames = en;
      slotReady = true;
      readySent = false;
    }
    else if (kind == 5)
    {
      String msg = in.readUTF();
      lastMessage = msg;
      messagesDone = false;
      // Clears pending as well, so another move can be sent after this message.
      pending = false;
      NoticeHud.showNotice( msg, 2 );
    }
  }
  
  /**
   * Reads each side's active index with three hp/status pairs, then 12 PP bytes, 12 badge bytes, 4
   * disabled bytes, the ended flag, the timer and autoBattle. Every value is read even when its
   * grid entry is null, so the stream stays aligned.
   */
  static void readSlots( DataInputStream in ) throws IOException
  {
    for (int s = 0; s < 2; s++ )
    {
      activeSide[s] = Math.max( 0, Math.min( 2, in.readByte() ) );
      for (int i = 0; i < 3; i++ )
      {
        short p = in.readShort();
        byte r = in.readByte();
        if (slotGrid[s][i] != null)
        {
          slotGrid[s][i].hp = p;
          slotGrid[s][i].status = r;
        }
      }
    }
    for (int s = 0; s < 3; s++ )
      for (int i = 0; i < 4; i++ )
      {
        int u = in.readUnsignedByte();
        if (cardGrid[s][i] != null)
          cardGrid[s][i].pp = u;
      }
    for (int s = 0; s < 3; s++ )
      for (int i = 0; i < 4; i++ )
      {
        int r = in.readUnsignedByte();
        if (cardGrid[s][i] != null)
          cardGrid[s][i].badge = r;
      }
    // The disabled flags apply only to the player's active card row.
    for (int i = 0; i < 4; i++ )
    {
      byte st = in.readByte();
      UnitInfo2 c = cardGrid[Math.max( 0, Math.min( 2, activeSide[0] ) )][i];
      if (c != null)
        c.disabled = st;
    }
    // ended can be set here as well as by kind 4.
    ended = in.readByte() != 0;
    int t = in.readUnsignedByte();
    autoBattle = in.readByte() != 0;
    // t is in whole seconds: t = 20 sets the deadline 20000 ms ahead, and secondsLeft then starts
    // at 20.
    deadline = System.currentTimeMillis() + t * 1000L;
  }
  
  static void addChat( String s )
  {
    chatLog.addElement( s );
    // Keeps only the latest 40 lines: adding a 41st drops the oldest.
    while (chatLog.size() > 40)
      chatLog.removeElementAt( 0 );
  }
  
  static CacheEntry2 newPacket( int cmd ) throws IOException
  {
    // Each match command starts with its command byte after the type -109 header.
    CacheEntry2 e = new CacheEntry2( -109 );
    e.getOutput().writeByte( cmd );
    return e;
  }
  
  static void sendPacket( CacheEntry2 e )
  {
    try
    {
      // Offered on the GameClient connection; any error is dropped.
      GameClient.getInstance().connection.offer( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendSurrender()
  {
    try
    {
      // Command 0 carries no match key.
      sendPacket( newPacket( 0 ) );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendDeck( int count, int[] speeds )
  {
    try
    {
      CacheEntry2 e = newPacket( 1 );
      // The count and the array length go as single bytes, so only their low eight bits are sent.
      e.getOutput().writeByte( count );
      e.getOutput().writeByte( speeds.length );
      for (int i = 0; i < speeds.length; i++ )
        e.getOutput().writeInt( speeds[i] );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendFlag( boolean accept )
  {
    try
    {
      CacheEntry2 e = newPacket( 2 );
      e.getOutput().writeByte( accept ? 1 : 0 );
      // Set before sending and reset only if the packet could not be built.
      messagesDone = true;
      sendPacket( e );
    }
    catch ( Throwable t )
    {
      messagesDone = false;
    }
  }
  
  public static void sendTimed( int a )
  {
    try
    {
      CacheEntry2 e = newPacket( 3 );
      e.getOutput().writeInt( a );
      // Byte 0 when the login is cached, 1 when it is not.
      e.getOutput().writeByte( isLoginCached() ? 0 : 1 );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendPlay( int move, int target )
  {
    // Only one move may be in flight, and none after the match ends.
    if (ended || pending)
      return;
    try
    {
      CacheEntry2 e = newPacket( 4 );
      e.getOutput().writeInt( matchKey );
      e.getOutput().writeByte( move );
      e.getOutput().writeByte( target );
      pending = true;
      sendPacket( e );
    }
    catch ( Throwable t )
    {
      pending = false;
    }
  }
  
  public static void sendChatFlag( boolean accept )
  {
    // Set locally first; the next readSlots overwrites it with the server's value. Command 5 is
    // shared with sendMode, which writes a byte 1 and the mode after the key.
    autoBattle = accept;
    try
    {
      CacheEntry2 e = newPacket( 5 );
      e.getOutput().writeInt( matchKey );
      e.getOutput().writeByte( accept ? 1 : 0 );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  public static void sendLeave()
  {
    try
    {
      CacheEntry2 e = newPacket( 6 );
      e.getOutput().writeInt( matchKey );
      sendPacket( e );
    }
    catch ( Throwable t )
    {}
  }
  
  /** Ends the match shown: no match key, nothing in flight, the grids emptied. */
  public static void reset()
  {
    // With the key at 0 and slotGrid emptied, canStart stays false until a kind 2 packet starts a
    // new match; cardGrid is kept as is.
    matchKey = 0;
    ended = false;
    pending = false;
    autoBattle = false;
    replay = false;
    inSync = true;
    eventLog.removeAllElements();
    for (int s = 0; s < 2; s++ )
      for (int i = 0; i < 3; i++ )
        slotGrid[s][i] = null;
  }

  public static boolean canStart()
  {
    // inSync is false only between a kind 2 packet and the result or a reset, so this holds for a
    // live, non-replayed match with its grid built and the world loaded.
    return matchKey > 0 && !ended && !inSync && !replay && slotGrid[0][0] != null &&
    Game.world != null;
  }
}

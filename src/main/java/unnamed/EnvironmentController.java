/*
 * Plays short sound effects and picks background music through MusicPlayer.instance, catching
 * every Throwable so audio errors never reach the caller. setTerrain picks a music index with
 * classifyTerrain, keeps it in currentMusic and plays it. checkNearbyMonsters, polled by tick,
 * switches to music 8 while a living boss is near the player and back to currentMusic once none
 * is. fireFx keeps a per-index cooldown in lastFx, measured in Game.tick.
 */
package unnamed;

/**
 * 环境效果控制器 — 根据地形和附近的 Boss 管理音乐和音效。
 * <p>
 * 所有音频调用均包装在 try/catch 中：音频失败时游戏继续运行，
 * 绝不传播异常。
 */
public final class EnvironmentController
{
	/** 音效名称，索引即 {@link #fireFx} 的参数 */
	public static final String[] MOOD_NAMES = {"click","xacnhan","huy","mo","danh","phep","chimang","hieuqua","ithieuqua","truot","bidanh","chet","nhat","vang","dichchuyen","hoimau","canhbao","lencap","tienhoa","nhiemvu","boss"};
	public static final int[] MOOD_CATEGORIES = {0,1,0,0,1,1,2,2,1,1,1,1,1,1,2,2,2,3,3,3,3};
	/** 音乐名称 */
	public static final String[] MUSIC_NAMES = {"tieude","thitran","duong","rung","hang","tuyet","samac","dauchien","boss"};
	/**
	 * Tick of the last play for each effect index; 0 means never played, so a play at tick 0 is
	 * stored as 1.
	 */
	private static final int[] lastFx = new int[MOOD_NAMES.length];
	private static int currentMusic = 2; // 默认音乐索引
	private static boolean bossLayer = false;

	/**
	 * 触发短音效，带冷却以防重复播放。
	 * 安全：任何异常都被吞掉。
	 */
	public static void fireFx(int idx)
	{
		try
		{
			if (idx < 0 || idx >= MOOD_NAMES.length)
			{
				return;
			}
			int now = Game.tick;
			int elapsed = (now - lastFx[idx]);
			if (elapsed < 0)
			{
				// A negative difference means Game.tick is now below the stored tick; for example,
				// last 9999 and now 1 gives -9998 + 10001 = 3.
				elapsed += 10001;
			}
			// Example: last play at tick 100 blocks ticks 101 and 102, and the effect plays again
			// at 103.
			if (elapsed < 3 && lastFx[idx] != 0)
			{
				return; // 冷却 — 3 游戏 tick
			}
			lastFx[idx] = now == 0 ? 1 : now; // 保持 0 表示"从未"
			MusicPlayer.instance.playSound(idx);
		}
		catch (Throwable t)
		{
			// 忽略
		}
	}

	/**
	 * 将音乐切换到索引 0。安全封装。
	 */
	public static void reset()
	{
		try
		{
			MusicPlayer.instance.playMusic(0);
		}
		catch (Throwable t)
		{
			// 忽略
		}
	}

	// ---- 地图声音分类 ----

	/**
	 * 将地图分类到音乐氛围索引中。
	 * 先按背景名称中的关键词判断，再按地图符号字符判断。
	 */
	public static int classifyTerrain(int charSym, String bgName)
	{
		// A null name becomes empty, so no keyword matches and only the symbol and the default
		// decide.
		String bn = bgName == null ? "" : AccentIndex.toLowerString(bgName);
		if (bn.indexOf("tuy\u1ebft") >= 0 || bn.indexOf("b\u0103ng gi\u00e1") >= 0
				|| bn.indexOf("n\u00fai b\u0103ng") >= 0 || bn.indexOf("hang b\u0103ng") >= 0)
		{
			return 5;
		}
		if (bn.indexOf("sa m\u1ea1c") >= 0 || bn.indexOf("hoang m\u1ea1c") >= 0)
		{
			return 6;
		}
		// Keywords for 5 and 6 are checked before the symbol; the symbol is checked before the
		// remaining keywords. 'T' lowercases to 't' and gives 1.
		int cs = Character.toLowerCase((char) charSym);
		switch (cs)
		{
			case 't':
				return 1;

			case 'r':
				return 3;

			case 'c':
				return 7;

			case 's':
				return 6;

			case 'h':
				return 4;

			default:
				break;
		}
		if (bn.indexOf("r\u1eebng") >= 0)
		{
			return 3;
		}
		if (bn.indexOf("hang") >= 0 || bn.indexOf("\u0111\u1ed9ng") >= 0)
		{
			return 4;
		}
		return 2;
	}

	/**
	 * 按地图分类切换音乐层并播放音效 14。
	 * 安全：任何异常都被吞掉。
	 */
	public static void setTerrain(int charSym, String bgName)
	{
		try
		{
			currentMusic = classifyTerrain(charSym, bgName);
			bossLayer = false;
			MusicPlayer.instance.playMusic(currentMusic);
			fireFx(14);
		}
		catch (Throwable t)
		{
			// 忽略
		}
	}

	/**
	 * 每 25 个游戏 tick 扫描附近存活的 Boss 怪物并相应切换音乐。
	 * 如果轮询失败则永远不会抛出异常，因此永远不会导致游戏崩溃。
	 */
	public static void checkNearbyMonsters()
	{
		try
		{
			if (Game.tick % 25 != 0)
			{
				return;
			}
			GameWorld w = Game.world;
			if (w == null || w.player == null)
			{
				return;
			}
			boolean any = false;
			java.util.Vector ents = w.actors;
			int n = ents.size();
			// The !any condition ends the scan at the first boss in range.
			for (int i = 0; i < n && !any; i++)
			{
				Object o = ents.elementAt(i);
				if (o instanceof Monster)
				{
					Monster m = (Monster) o;
					if (m.hp > 0 && BattleEffects.isBoss(m))
					{
						if (isWithinRange(m, w.player, Game.CULL_FAR * 3 / 2))
						{
							any = true;
						}
					}
				}
			}
			// Music changes only when boss presence flips, so it does not restart on every poll,
			// and effect 20 plays only on entering the boss state.
			if (any != bossLayer)
			{
				bossLayer = any;
				if (any)
					fireFx(20);
				MusicPlayer.instance.playMusic(any ? 8 : currentMusic);
			}
		}
		catch (Throwable t)
		{
			// 忽略
		}
	}

	private static boolean isWithinRange(Sprite3 a, Sprite3 b, int range)
	{
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		// A square box with strict bounds: a distance of exactly range on either axis counts as
		// out of range.
		return dx > -range && dx < range && dy > -range && dy < range;
	}
}

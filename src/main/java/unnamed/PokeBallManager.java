/*
 * Keeps the client's state for catching creatures with balls, and the server traffic behind it,
 * all in static fields and static methods. Every request is a packet of type -121 whose first byte
 * picks a sub-command, and handlePacket decodes replies of that type by the same leading byte into
 * ball stock, catch status, party, species, trade and reward fields. A throw adds a local
 * CatchEffect at once and sends the command. The server's answer reaches that effect through
 * updateEffect, and drawEffects animates and prunes the effect list on each frame. Ball choice
 * follows a priority order stored on the device, loaded lazily by loadBallOrder before any lookup.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PokeBallManager
{

	/**
	 * Walks ballOrder from the highest priority down and returns the index into ballIds/ballCounts
	 * of the first listed type with a positive count. It returns -1 when none is in stock or the
	 * list is empty. Example: order {3,2,1}, ids {1,2,3}, counts {4,0,0}: types 3 and 2 have zero,
	 * so index 0 (type 1) is returned. loadBallOrder runs first so the saved order applies.
	 */
	public static int findUsableBall()
	{
		loadBallOrder();
		for (int i = 0; i < ballOrder.length; i++)
		{
			for (int j = 0; j < ballIds.length; j++)
			{
				if (ballIds[j] == ballOrder[i] && ballCounts[j] > 0)
				{
					return j;
				}
			}
		}
		return -1;
	}

	/**
	 * Percentage of max HP at or below which a target counts as catchable; the sub-command 0 reply
	 * overwrites the default.
	 */
	public static int hpThreshold = 25;

	/**
	 * Set once a sub-command 0 reply has filled the ball lists; until then drawCatchUI only asks
	 * for a refresh.
	 */
	public static boolean ready;

	/**
	 * ballIds, ballNames and ballCounts are parallel arrays sharing one index, and setBallData
	 * replaces all three together.
	 */
	public static int[] ballIds = new int[0];
	public static String[] ballNames = new String[0];
	public static int[] ballCounts = new int[0];
	public static int catchRateBase;
	public static int catchRateBonus;

	/**
	 * Written both by the sub-command 0 reply and by setPartyData, so whichever arrives last wins.
	 */
	public static int battleId;

	public static int battleTurn;

	/**
	 * Index into the ball arrays. It can fall outside a newer, shorter list, so readers clamp it
	 * before use.
	 */
	public static int selectedBall;
	/**
	 * Time of the last refresh request, used by requestRefresh's 8-second throttle.
	 */
	static long lastRequestTime;

	// Bit 2: caught, bit 4: set together with the caught flag when the server reports it
	public static final Hashtable ballStatusByPokemon = new Hashtable();

	/**
	 * Read from the status reply and also incremented locally by updateEffect on a first catch
	 * from an own throw.
	 */
	public static int eventCount;

	public static boolean hasStatus;

	/**
	 * CatchEffect entries, oldest first; addEffect trims it and drawEffects removes finished ones.
	 */
	static final Vector effects = new Vector();

	/**
	 * Returns 0 for a creature id missing from the status table.
	 */
	public static int getBallStatus(int pokemonId)
	{
		Object value = ballStatusByPokemon.get(new Integer(pokemonId));
		return value == null ? 0 : ((Integer) value).intValue();
	}

	public static boolean isCaptured(int pokemonId)
	{
		return (getBallStatus(pokemonId) & 2) != 0;
	}

	/**
	 * Sends at most one refresh per 8000 ms. Example: a call at time T sends, a call at T+5000 is
	 * dropped, and a call at T+8000 sends again.
	 */
	public static void requestRefresh()
	{
		long now = System.currentTimeMillis();
		if (now - lastRequestTime < 8000L) return;
		lastRequestTime = now;
		sendBallCommand(0, -1, -1);
	}

	public static void requestBallSync()
	{
		sendBallCommand(2, -1, -1);
	}

	public static void requestBallReset()
	{
		sendBallCommand(3, -1, -1);
	}

	/**
	 * Payload: sub-command byte 4, the action byte, then the id as a 32-bit int. Any failure while
	 * building or queueing is swallowed, so a failed send is silent.
	 */
	public static void sendPokemonAction(int actionType, int pokemonId)
	{
		try
		{
			CacheEntry2 packet = new CacheEntry2(-121);
			packet.getOutput().writeByte(4);
			packet.getOutput().writeByte(actionType);
			packet.getOutput().writeInt(pokemonId);
			GameClient.getInstance().connection.offer(packet);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Layout: the type byte first. Type 1 adds the target id as a 16-bit short (only its low 16
	 * bits are kept) and the ball type byte. Type 0 adds a single byte 1. Other types carry
	 * nothing more.
	 */
	static void sendBallCommand(int type, int targetId, int ballType)
	{
		try
		{
			CacheEntry2 packet = new CacheEntry2(-121);
			packet.getOutput().writeByte(type);
			if (type == 1)
			{
				packet.getOutput().writeShort(targetId);
				packet.getOutput().writeByte(ballType);
			}
			else if (type == 0)
			{
				packet.getOutput().writeByte(1);
			}
			GameClient.getInstance().connection.offer(packet);
		}
		catch (Throwable ignored)
		{
		}
	}

	public static boolean isEnabled()
	{
		return true;
	}

	// Unit direction vectors (scaled by 1024) for the sparkles shown on a successful catch
	static final int[] effectDx = { 0, -974, -602, 602, 974 };

	/**
	 * Paired with effectDx by index. drawEffects subtracts dy, so positive values point up on
	 * screen. Both arrays hold the 5 entries its sparkle loop reads.
	 */
	static final int[] effectDy = { 1024, 316, -828, -828, 316 };

	/**
	 * Creates an effect stamped with the current time. It starts 20 px above the thrower and aims
	 * 6 px above the target. If the thrower is not found it starts at 0,0. If the target is not
	 * found it aims at the start point.
	 */
	static CatchEffect addEffect(short playerId, short pokemonId, int ballType, boolean ownThrow)
	{
		CatchEffect e = new CatchEffect();
		e.playerId = playerId;
		e.pokemonId = pokemonId;
		e.ballType = ballType;
		e.startTime = System.currentTimeMillis();
		e.ownThrow = ownThrow;
		Sprite3 pa = findBattlePokemon(playerId);
		Sprite3 ea = findPokemon(pokemonId);
		e.fromX = pa != null ? (int) pa.x : 0;
		e.fromY = pa != null ? pa.y - 20 : 0;
		e.toX = ea != null ? (int) ea.x : e.fromX;
		e.toY = ea != null ? ea.y - 6 : e.fromY;
		// Drops the oldest entry while the list holds more than 6, so at most 7 effects remain
		// after the add.
		if (effects.size() > 6) effects.removeElementAt(0);
		effects.addElement(e);
		EnvironmentController.fireFx(12);
		return e;
	}

	/**
	 * Looks up a world object of kind 1. Any Throwable, including a NullPointerException when
	 * Game.world is null, gives null.
	 */
	static Sprite3 findPokemon(short id)
	{
		try
		{
			return Game.world.findObject(id, (byte) 1);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * The local player is checked first by id, because it is returned directly rather than looked
	 * up through findObject.
	 */
	static Sprite3 findBattlePokemon(short id)
	{
		try
		{
			if (Game.world.player != null && Game.world.player.id == id) return Game.world.player;
			return Game.world.findObject(id);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * False during the first 450 ms of flight and for state 3. Afterwards it is true while waiting
	 * for a result (state < 0), during the shakes, or whenever state is 1. Shakes last shakes ×
	 * 380 ms from the later of stateTime and the end of flight. Example: 3 shakes, result at 300
	 * ms, so the shakes start at 450; at age 1000, 550 < 1140 gives true.
	 */
	static boolean isEffectPlaying(CatchEffect e, long now)
	{
		if (now - e.startTime < 450L) return false;
		if (e.state < 0) return true;
		if (e.state == 3) return false;
		long spinStart = Math.max(e.stateTime, e.startTime + 450L);
		boolean spinning = now - spinStart < e.shakes * 380L;
		return spinning || e.state == 1;
	}

	public static boolean hasActiveEffect(short pokemonId)
	{
		for (int i = 0; i < effects.size(); i++)
		{
			CatchEffect e = (CatchEffect) effects.elementAt(i);
			if (e.pokemonId == pokemonId && isEffectPlaying(e, System.currentTimeMillis())) return true;
		}
		return false;
	}

	/**
	 * Each effect goes through a 450 ms flight, then rocking while no result has arrived, then
	 * shakes, then a 900 ms result display, and is then removed. State 1 shows sparkles. Other
	 * results split the ball, and state 2 adds an extra disc.
	 */
	public static void drawEffects(Graphics g)
	{
		if (effects.size() == 0) return;
		long now = System.currentTimeMillis();
		// The world is drawn at 1:1 (zoom 1024).
		int zoom = 1024;
		// With zoom fixed at 1024 this is max(4, 5), so balls are drawn with size 5.
		int size = Math.max(4, 5 * zoom / 1024);
		// Iterates from the end so removeElementAt(i) inside the loop does not skip the next
		// entry.
		for (int i = effects.size() - 1; i >= 0; i--)
		{
			CatchEffect e = (CatchEffect) effects.elementAt(i);
			long age = now - e.startTime;
			Sprite3 target = findPokemon(e.pokemonId);
			// Follow the target while the ball is still in flight
			if (target != null && age < 450L)
			{
				e.toX = target.x;
				e.toY = target.y - 6;
			}
			// An effect is kept unless it is in state 3, or it is still unanswered more than 4000
			// ms after the throw; the else branch removes it.
			if (e.state != 3 && (e.state >= 0 || age <= 4000L))
			{
				int sx = AutoTarget.toScreenX(e.fromX);
				int sy = AutoTarget.toScreenY(e.fromY);
				int tx = AutoTarget.toScreenX(e.toX);
				int ty = AutoTarget.toScreenY(e.toY);
				if (age < 450L)
				{
					// Parabolic flight from thrower to target
					int t = (int) (age * 1024L / 450L);
					PanelRenderer.drawPokeBall(g, sx + (tx - sx) * t / 1024,
							sy + (ty - sy) * t / 1024 - (int) (120L * zoom / 1024L * t / 1024L * (1024 - t) / 1024L),
							size, (int) (age / 2L % 360L));
				}
				else
				{
					// Measured from the later of the result arrival and the end of flight, so a
					// result that arrives mid-flight does not shorten the shakes.
					long sinceResult = e.state < 0 ? 0L : now - Math.max(e.stateTime, e.startTime + 450L);
					int angle;
					if (e.state < 0)
					{
						// now/90 % 2 alternates between 0 and 1 every 90 ms, giving angles of -3
						// and 3.
						angle = (int) (now / 90L % 2L * 6L - 3L);
					}
					else
					{
						if (sinceResult >= e.shakes * 380L)
						{
							long after = sinceResult - e.shakes * 380L;
							// After the shakes, the result stays on screen for 900 ms before the
							// entry is dropped.
							if (after > 900L)
							{
								effects.removeElementAt(i);
								continue;
							}
							if (e.state == 1)
							{
								PanelRenderer.drawPokeBall(g, tx, ty, size + 1, 0);
								// Sparkles start at 2·size and move out by size every 300 ms. With
								// size 5, after 300 ms they sit 15 px from the centre.
								int spread = (int) (size * 2 + after * size / 300L);
								g.setColor(15910222);
								for (int k = 0; k < 5; k++)
								{
									g.fillArc(tx + effectDx[k] * spread / 1024 - 2, ty - effectDy[k] * spread / 1024 - 2, 5, 5, 0,
											360);
								}
								// Limited to own throws and to the first 40 ms after the shakes
								// end.
								if (after < 40L && e.ownThrow)
								{
									EnvironmentController.fireFx(17);
								}
								continue;
							}
							// Ball breaks open
							int open = (int) (after * size * 3L / 900L);
							g.setColor(13120032);
							g.fillArc(tx - size - open, ty - size - open / 2, 2 * size, 2 * size, 0, 180);
							g.setColor(16777215);
							g.fillArc(tx - size + open, ty - size + open / 2, 2 * size, 2 * size, 180, 180);
							if (after < 40L && e.ownThrow)
							{
								EnvironmentController.fireFx(9);
							}
							if (e.state == 2)
							{
								g.setColor(14212838);
								int r = size + open;
								g.fillArc(tx - r, ty - r - open, 2 * r, 2 * r, 0, 360);
							}
							continue;
						}
						// Wobble while shaking
						long phase = sinceResult % 380L;
						// Triangle wave over 380 ms. Phase 0 gives -12, phase 95 gives 0, and
						// phase 190 gives 13, then it falls back.
						angle = phase < 190L ? (int) (phase * 50L / 380L) - 12 : (int) ((380L - phase) * 50L / 380L) - 12;
					}
					PanelRenderer.drawPokeBall(g, tx, ty, size, angle);
				}
			}
			else
			{
				effects.removeElementAt(i);
			}
		}
	}

	/**
	 * Draws a player's follower behind them. Facing 2 and 3 use horizontal offsets of +26 and -26;
	 * facing 1 and 0 use vertical offsets of 18 and -14; any other facing uses -4. The stored
	 * position eases a quarter of the remaining gap per call: target 100 and position 60 give 70.
	 * Nothing is drawn while riding, in state 3, or when the sprite pack is not available.
	 */
	public static void drawPokemonFollower(javax.microedition.lcdui.Graphics g, GroupState pl, int frameTick)
	{
		if (pl == null || pl.followerPack <= 0 || pl.isRiding() || pl.state == 3
				|| !SpriteCache.hasPack(pl.followerPack, pl.followerShiny)) return;
		int back = 22;
		if (pl.facing == 2 || pl.facing == 3) back = 26;
		int ox = pl.facing == 2 ? back : pl.facing == 3 ? -back : 0;
		int oy = pl.facing == 1 ? 18 : pl.facing == 0 ? -14 : -4;
		int tx = pl.x + ox;
		int ty = pl.y + oy;
		// Snaps to the target when no position is set yet (-32768) or the follower lags more than
		// 200 px on either axis.
		if (pl.petX == -32768 || Math.abs(pl.petX - tx) > 200 || Math.abs(pl.petY - ty) > 200)
		{
			pl.petX = (short) tx;
			pl.petY = (short) ty;
		}
		int ox0 = pl.petX;
		int oy0 = pl.petY;
		// Integer division truncates, so the follower can stop up to 3 px short on each axis.
		pl.petX += (tx - pl.petX) / 4;
		pl.petY += (ty - pl.petY) / 4;
		// Counts as moving when it shifted more than 1 px in total this frame, which selects the
		// walking frame.
		boolean moving = Math.abs(ox0 - pl.petX) + Math.abs(oy0 - pl.petY) > 1;
		g.drawImage(Assets.petShadow != null ? Assets.petShadow : Assets.shadow, pl.petX, pl.petY,
				Graphics.HCENTER | Graphics.VCENTER);
		SpriteCache.drawSpriteSimple(g, pl.followerPack, pl.followerShiny, pl.petX, pl.petY, pl.facing,
				moving ? 1 : 0, frameTick, 60);
		// Other players' overlays are drawn only when ItemRenderer.showOthers is set; the local
		// player's is always drawn.
		if (pl.followerOverlay > 0 && (ItemRenderer.showOthers || pl == Game.world.player))
		{
			CostumeAtlas.drawOverlay(g, pl.followerOverlay, pl.followerPack, pl.followerShiny, pl.petX, pl.petY,
					pl.facing, moving ? 1 : 0, frameTick, 60);
		}
	}

	/**
	 * Party sub-command 0 with the id written as a 16-bit short.
	 */
	public static void sendSelectSlot(short pokemonId)
	{
		sendPartyCommand(0, new int[] { pokemonId });
	}

	/** Asks for a species' Pokédex info (-121/5); the answer lands in speciesById. */
	public static void requestSpeciesInfo(int speciesId)
	{
		try
		{
			CacheEntry2 packet = new CacheEntry2(-121);
			packet.getOutput().writeByte(5);
			packet.getOutput().writeShort(speciesId);
			GameClient.getInstance().connection.offer(packet);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Accepts only a Monster of type 1 that passes every later check.
	 */
	public static boolean isCatchable(Sprite3 target)
	{
		if (!(target instanceof Monster) || target.type != 1) return false;
		Monster p = (Monster) target;
		// Only wild targets (no owner) with sane HP qualify. A max HP (energy) of 10,000,000 or
		// more is rejected.
		if (p.hp <= 0 || p.energy <= 0 || p.energy >= 10000000 || p.owner != null) return false;
		// Species rules live in SpeciesRules and TypeChart; any species either one rejects is not
		// catchable.
		if (!SpeciesRules.isAllowed(p.speciesId) || TypeChart.isExceptional(p.speciesId)) return false;
		if (getStarLevel(p) <= 0) return false;
		// Computed in long so hp × 100 cannot overflow. With max HP 200 and hpThreshold 25, hp
		// must be 50 or less.
		return p.hp * 100L <= (long) p.energy * hpThreshold;
	}

	/**
	 * Star ring of a wild creature, 1 to 5; 0 without a species, in a status other than -1 or
	 * with a max HP of 10,000,000 or more. starValue is clamped, so 0 gives 1 and 7 gives 5.
	 */
	public static int getStarLevel(Monster m)
	{
		if (m == null || m.speciesId <= 0 || m.statusKind != -1 || m.energy >= 10000000) return 0;
		return m.starValue < 1 ? 1 : m.starValue > 5 ? 5 : m.starValue;
	}

	/**
	 * Draws the throw button only for a catchable target. Without a ball list it only requests a
	 * (throttled) refresh. The width is the label width plus icon, padding and a 30 px swap area,
	 * capped at tabW and right-aligned to rightX+tabW. It registers two hit regions, one for
	 * throwing and one for swapping, then records the button bounds.
	 */
	public static void drawCatchUI(javax.microedition.lcdui.Graphics g, Sprite3 target, int rightX, int cy, int tabW)
	{
		if (!isCatchable(target)) return;
		if (!ready)
		{
			requestRefresh();
			return;
		}
		if (ballIds.length == 0) return;
		Monster npc = (Monster) target;
		int usable = findUsableBall();
		// Prefers the first usable ball by priority, otherwise the clamped current selection.
		// Example: nothing usable, selectedBall 5 and 3 balls give index 2.
		int sel = usable < 0 ? Math.max(0, Math.min(ballIds.length - 1, selectedBall)) : usable;
		selectedBall = sel;
		boolean have = ballCounts[sel] > 0;
		// The height is at least clampToMinWidth(26), raised to HitRegions.minRegion when that is
		// set, though never past 40 from that source.
		int h = Math.max(UiWidgets.clampToMinWidth(26), HitRegions.minRegion > 0 ? Math.min(HitRegions.minRegion, 40) : 0);
		int radius = h / 2 - 3;
		final int swapW = 30;
		String label = have ? ("N\u00e9m " + ballNames[sel] + " \u00d7" + ballCounts[sel]) : ("H\u1ebft " + ballNames[sel]);
		int w = Math.min(tabW, GraphicsText.getTextWidth(label, 1) + 2 * radius + 22 + swapW);
		int x = rightX + tabW - w;
		int y = cy + 3;
		boolean hover = UiWidgets.isPointerInRect(g, x, y, w - swapW, h);
		PanelRenderer.fillRoundRect(g, x, y + 1, w, h, h / 2, 1773062);
		// The halo shows on alternate 400 ms periods and only while the selected ball is in stock.
		if (have && System.currentTimeMillis() / 400L % 2 == 0) PanelRenderer.fillRoundRect(g, x - 2, y - 2, w + 4, h + 4,
				h / 2 + 2, 15910222);
		PanelRenderer.fillRoundRectGradient(g, x, y, w, h, h / 2,
				have ? (hover ? 9312782 : 16216927) : 13489628, have ? 13120032 : 12831956);
		// If the icon sheet cannot draw the ball, a vector ball is drawn instead. Its tilt steps
		// every 6 ms from -20 to 19, repeating every 240 ms.
		if (!UiDraw.drawIconCentered(g, getBallIconId(), x + 6 + radius, y + h / 2, Math.max(1, 2 * radius / 16),
				have ? -1 : -2))
		{
			PanelRenderer.drawPokeBall(g, x + 6 + radius, y + h / 2, radius, (int) (System.currentTimeMillis() / 6 % 40) - 20);
		}
		GraphicsText.drawTextCentered(g, label, x + 2 * radius + 12, y, h, 1, 16777215, 0);
		HitRegions.addRegionTranslated(g, x, y, w - swapW, h, new SelectBallAction(npc), "nem-bong");
		if (swapW > 0)
		{
			int sx = x + w - swapW;
			g.setColor(0xFFFFFF);
			g.drawLine(sx, y + 4, sx, y + h - 4);
			GraphicsText.drawTextCentered(g, "\u0110\u1ed5i", sx + swapW / 2, y, h, 3, 16777215, 2);
			HitRegions.addRegionTranslated(g, sx, y, swapW, h, new ShiftBallAction(), "doi-bong");
		}
		// Absolute screen bounds of the button
		ballFrameBounds[0] = x + g.getTranslateX();
		ballFrameBounds[1] = y + g.getTranslateY();
		ballFrameBounds[2] = w;
		ballFrameBounds[3] = h;
		dialogDrawCount++;
	}

	/**
	 * x, y, width and height of the throw button as last drawn by drawCatchUI.
	 */
	public static final int[] ballFrameBounds = new int[4];

	public static boolean pendingFlag;
	public static int ballDrawCount;
	public static int dialogDrawCount;

	/**
	 * Uses the world's selected object. A notice explains a non-catchable target or an empty
	 * stock. Otherwise the selection moves to the first usable ball by priority and the ball is
	 * thrown.
	 */
	public static void throwBall()
	{
		Sprite3 o = Game.world == null ? null : Game.world.selected;
		if (!isCatchable(o))
		{
			NoticeHud.showNotice("Ch\u1ecdn m\u1ed9t Pok\u00e9mon hoang d\u00e3 (d\u1ea5u Pok\u00e9 Ball) \u0111\u00e3 y\u1ebfu (HP \u2264 "
					+ hpThreshold + "%) \u0111\u1ec3 n\u00e9m b\u00f3ng.", 2);
			return;
		}
		int si = findUsableBall();
		if (si < 0)
		{
			NoticeHud.showNotice("H\u1ebft b\u00f3ng. Mua \u1edf Y t\u00e1 Chansey (Trung t\u00e2m Pok\u00e9mon) ho\u1eb7c nh\u1eadn t\u1eeb nhi\u1ec7m v\u1ee5.",
					1);
			return;
		}
		selectedBall = si;
		throwBallAt((Monster) o);
	}

	/**
	 * Clamps the selection index and refuses an empty stock. While an own throw younger than 4000
	 * ms is still unanswered, further throws are dropped.
	 */
	public static void throwBallAt(Monster target)
	{
		if (target != null && ballIds.length != 0)
		{
			int idx = Math.max(0, Math.min(ballIds.length - 1, selectedBall));
			if (ballCounts[idx] <= 0)
			{
				NoticeHud.showNotice("H\u1ebft " + ballNames[idx] + ". Mua \u1edf Y t\u00e1 Chansey (Trung t\u00e2m Pok\u00e9mon).", 1);
				return;
			}
			// Ignore while an own throw is still waiting for the server's answer
			for (int i = 0; i < effects.size(); i++)
			{
				CatchEffect e = (CatchEffect) effects.elementAt(i);
				if (e.ownThrow && e.state < 0 && System.currentTimeMillis() - e.startTime < 4000L)
				{
					return;
				}
			}
			// The effect is added before the command is sent so the flight starts at once. The
			// server's answer later finds it in updateEffect by thrower and target ids.
			addEffect(Game.world.player.id, target.id, ballIds[idx], true);
			sendBallCommand(1, target.id, ballIds[idx]);
		}
	}

	// Ball to show: first usable one in priority order, else first owned type in that order
	static int getSelectedBallIndex()
	{
		int usable = findUsableBall();
		if (usable >= 0) return usable;
		// Fallback: the first type in priority order that the list contains even with a count of
		// 0. If no listed type is present, index 0, or -1 for an empty list.
		loadBallOrder();
		for (int i = 0; i < ballOrder.length; i++)
		{
			for (int j = 0; j < ballIds.length; j++)
			{
				if (ballIds[j] == ballOrder[i])
				{
					return j;
				}
			}
		}
		return ballIds.length > 0 ? 0 : -1;
	}

	/**
	 * The count shows 0 when no ball is usable, and any count above 999 shows as "999+" (for
	 * example 1200).
	 */
	public static String getBallLabel()
	{
		int si = getSelectedBallIndex();
		if (si < 0) return "Pok\u00e9 Ball \u00d70";
		int shown = findUsableBall() < 0 ? 0 : ballCounts[si];
		return ballNames[si] + " \u00d7" + (shown > 999 ? "999+" : String.valueOf(shown));
	}

	/**
	 * Returns 0 when the ball list is empty.
	 */
	public static int getBallIconId()
	{
		int si = getSelectedBallIndex();
		// A ball's cell in the icon sheet is its type id.
		return si < 0 ? 0 : ballIds[si];
	}

	/**
	 * Draws the round ball button greyed out when no ball is usable, with a blinking halo
	 * otherwise. It falls back to vector icon 0 when the sheet icon is missing, then records the
	 * absolute bounds in ballBounds.
	 */
	public static void drawBallButton(javax.microedition.lcdui.Graphics g, int cx, int cy, int radius, int labelY)
	{
		boolean depleted = findUsableBall() < 0;
		if (!depleted && System.currentTimeMillis() / 400L % 2 == 0)
		{
			g.setColor(15910222);
			g.fillArc(cx - radius - 2, cy - radius - 2, 2 * radius + 4, 2 * radius + 4, 0, 360);
		}
		int iconId = getBallIconId();
		boolean drawn = UiDraw.drawIconCentered(g, iconId, cx, cy, Math.max(1, 2 * radius / 16),
				depleted ? -2 : -1);
		if (!drawn) VectorIcons.drawIcon(g, 0, cx - radius, cy - radius, 2 * radius,
				depleted ? 9079442 : 14695472, 16777215);
		// The batch key carries the icon id plus an extra suffix in the depleted state, so the two
		// looks use different keys.
		if (TextBatch.enabled) TextBatch.queueText(g, "nut-bong-" + iconId + (depleted ? "-xam" : ""), cx
				- radius, cy - radius, 2 * radius, 2 * radius);
		String label = getBallLabel();
		GraphicsText.drawTextVerticallyCentered(g, label, cx, labelY, GraphicsText.getLineHeight(5), 5,
				depleted ? 12895434 : 16777215, 1773062, 2);
		// Absolute screen bounds of the button
		ballBounds[0] = cx - radius + g.getTranslateX();
		ballBounds[1] = cy - radius + g.getTranslateY();
		ballBounds[2] = 2 * radius;
		ballBounds[3] = 2 * radius;
		ballDrawCount++;
	}

	public static final int[] ballBounds = new int[4];

	// Ball priority order, stored on the device
	public static int[] ballOrder = { 3, 2, 1 };
	/**
	 * Set before the storage read, so a failing read is not retried during the run.
	 */
	static boolean orderLoaded;

	/**
	 * A missing, failing or out-of-range stored value keeps the default order {3,2,1}.
	 */
	static void loadBallOrder()
	{
		if (orderLoaded) return;
		orderLoaded = true;
		try
		{
			int v = SaveStorage.readFirstByte("htbbBongUuTien");
			// Assigns the preset array itself rather than a copy. getBallOrderIndex relies on this
			// because it compares references with ==.
			if (v >= 0 && v < orderPresets.length) ballOrder = orderPresets[v];
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Matches by reference. The initial default is its own array, not preset 0, so it matches
	 * nothing and falls through to 0, the same answer.
	 */
	public static int getBallOrderIndex()
	{
		loadBallOrder();
		for (int i = 0; i < orderPresets.length; i++)
		{
			if (orderPresets[i] == ballOrder) return i;
		}
		return 0;
	}

	/**
	 * Steps to the next of the six presets, wrapping from 5 to 0, and stores the new index; a
	 * failed write only loses persistence.
	 */
	public static void cycleBallOrder()
	{
		int nv = (getBallOrderIndex() + 1) % orderPresets.length;
		ballOrder = orderPresets[nv];
		try
		{
			SaveStorage.writeByte("htbbBongUuTien", nv);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Joins the names of the types in priority order with " > ", starting with type 3 under the
	 * default order.
	 */
	public static String getBallOrderText()
	{
		loadBallOrder();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < ballOrder.length; i++)
		{
			if (i > 0) buf.append(" > ");
			buf.append(ballTypeNames[ballOrder[i]]);
		}
		return buf.toString();
	}

	/**
	 * The six orderings of ball types 1 to 3; the stored byte is an index into this table.
	 */
	public static final int[][] orderPresets = { { 3, 2, 1 }, { 1, 2, 3 }, { 2, 3, 1 }, { 2, 1, 3 }, { 3, 1, 2 },
			{ 1, 3, 2 } };

	/**
	 * Indexed by ball type id; entry 0 is never reached through the presets.
	 */
	public static final String[] ballTypeNames =
	{ "", "Pok\u00e9", "Great", "Ultra" };

	static final String[] statNames = { "HP", "T\u1ea5n c\u00f4ng", "Ph\u00f2ng th\u1ee7", "T\u1ea5n c\u00f4ng \u0110B",
			"Ph\u00f2ng th\u1ee7 \u0110B", "T\u1ed1c \u0111\u1ed9" };

	public static final String[] rarityNames = { "Th\u01b0\u1eddng", "\u00cdt g\u1eb7p", "Hi\u1ebfm", "R\u1ea5t hi\u1ebfm" };

	/**
	 * Clamps out-of-range values, so -1 maps to entry 0 and 9 maps to entry 3.
	 */
	public static String getRarityName(int rarity)
	{
		return rarityNames[Math.max(0, Math.min(3, rarity))];
	}

	/**
	 * Sub 0 writes values[0] as a short and sub 1 writes it as a byte, so both need a non-empty
	 * array. Sub 2 writes a count byte and then every value as an int; the count keeps only its
	 * low 8 bits. Other subs carry no payload.
	 */
	public static void sendPartyCommand(int sub, int[] values)
	{
		try
		{
			CacheEntry2 packet = new CacheEntry2(-121);
			packet.getOutput().writeByte(6);
			packet.getOutput().writeByte(sub);
			if (sub == 0)
			{
				packet.getOutput().writeShort(values[0]);
			}
			else if (sub == 1)
			{
				packet.getOutput().writeByte(values[0]);
			}
			else if (sub == 2)
			{
				packet.getOutput().writeByte(values.length);
				for (int i = 0; i < values.length; i++)
					packet.getOutput().writeInt(values[i]);
			}
			GameClient.getInstance().connection.offer(packet);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Returns false only for packets of another type. Any -121 packet returns true even if
	 * decoding fails midway, and since errors are swallowed, fields set before the failure stay
	 * updated.
	 */
	public static boolean handlePacket(CacheEntry2 req)
	{
		if (req.type != -121) return false;
		try
		{
			DataInputStream in = req.getInput();
			switch (in.readByte())
			{
				case 0:
				{
					// Written before the list is read, so a truncated reply still changes the
					// threshold.
					hpThreshold = in.readUnsignedByte();
					int n = in.readUnsignedByte();
					int[] ids = new int[n];
					String[] ns = new String[n];
					int[] cs = new int[n];
					for (int i = 0; i < n; i++)
					{
						ids[i] = in.readUnsignedByte();
						ns[i] = in.readUTF();
						cs[i] = in.readShort();
						// A second short per ball is read only to keep the stream aligned.
						in.readShort();
					}
					catchRateBase = in.readShort();
					catchRateBonus = in.readShort();
					battleId = in.readShort();
					battleTurn = in.readShort();
					// The lists are installed before ready is set, so drawCatchUI never sees ready
					// with the old empty arrays.
					setBallData(ids, ns, cs);
					ready = true;
					break;
				}
				case 1:
				{
					// The reads must follow the server's field order exactly; the short and string
					// after the flag are skipped.
					short pl = in.readShort(), pk = in.readShort();
					int type = in.readUnsignedByte();
					int state = in.readUnsignedByte();
					int shakes = in.readUnsignedByte();
					short tid = in.readShort();
					boolean fl = in.readByte() != 0;
					in.readShort();
					in.readUTF();
					updateEffect(pl, pk, type, state, shakes, tid, fl);
					break;
				}
				case 2:
				{
					int n2 = in.readShort();
					// The table is replaced wholesale, dropping any flags updateEffect had set
					// locally.
					ballStatusByPokemon.clear();
					for (int i = 0; i < n2; i++)
					{
						short pid = in.readShort();
						int st = in.readUnsignedByte();
						ballStatusByPokemon.put(new Integer(pid), new Integer(st));
					}
					eventCount = in.readShort();
					hasStatus = true;
					break;
				}
				case 3:
				{
					// Sets the follower pack and shiny flag only when the id resolves to a
					// GroupState; other sprites are ignored.
					short playerId = in.readShort(), petId = in.readShort();
					boolean counts = in.readByte() != 0;
					Sprite3 owner = findBattlePokemon(playerId);
					if (owner instanceof GroupState)
					{
						((GroupState) owner).followerPack = petId;
						((GroupState) owner).followerShiny = counts;
					}
					break;
				}
				case 4:
					readPartyData(in);
					break;
				case 5:
					readSpeciesInfo(in);
					break;
				case 6:
					readTradeData(in);
					break;
				case 7:
					readRewardData(in);
					break;
				default:
					break;
			}
		}
		catch (Throwable ignored)
		{
		}
		return true;
	}

	/**
	 * Keeps the selection on the same ball type across list updates, and starts at 0 if the old
	 * index no longer fits. If that type has run out, it moves to the first stocked one. Example:
	 * old ids {1,2} with index 1 (type 2), new ids {2,3} with counts {0,5}: type 2 is found at 0,
	 * is empty, so the selection becomes 1.
	 */
	static void setBallData(int[] ids, String[] ns, int[] cs)
	{
		// Keep the selection on the same ball type when the list changes
		int prev = selectedBall < ballIds.length ? ballIds[selectedBall] : -1;
		ballIds = ids;
		ballNames = ns;
		ballCounts = cs;
		selectedBall = 0;
		// No break, so with duplicate ids the last match wins.
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == prev)
			{
				selectedBall = i;
			}
		}
		// If the selected ball ran out, switch to the first one still in stock
		if (selectedBall < cs.length && cs[selectedBall] <= 0)
		{
			for (int i = 0; i < cs.length; i++)
			{
				if (cs[i] > 0)
				{
					selectedBall = i;
					break;
				}
			}
		}
	}

	/**
	 * Reads the header (zone, area, round, max, entry count) and then one fixed-layout record per
	 * entry; the field order must match the server. After storing, the PC box opens only when the
	 * world screen is current and no dialog is showing.
	 */
	static void readPartyData(DataInputStream in) throws IOException
	{
		short zone = in.readShort();
		short area = in.readShort();
		int round = in.readInt();
		short max = in.readShort();
		short sc = in.readShort();
		Vector newList = new Vector();
		// The count is a signed short, so a negative value yields an empty list.
		for (int i = 0; i < sc; i++)
		{
			Pokemon p = new Pokemon();
			p.uid = in.readInt();
			p.speciesId = in.readShort();
			p.level = in.readUnsignedByte();
			p.shiny = in.readByte() != 0;
			p.stars = in.readUnsignedByte();
			p.catchChance = in.readUnsignedByte();
			p.power = in.readShort();
			p.gender = in.readUnsignedByte();
			p.rarity = in.readUnsignedByte();
			p.candyCount = in.readShort();
			p.trainingCandies = in.readShort();
			p.evolveCandies = in.readShort();
			p.evolveLevel = in.readUnsignedByte();
			p.evolveCandyNeeded = in.readShort();
			p.flags = in.readUnsignedByte();
			for (int j = 0; j < 6; j++)
			{
				p.stats[j] = in.readUnsignedByte();
			}
			p.nickname = in.readUTF();
			p.nature = in.readUTF();
			p.candyName = in.readUTF();
			p.evolveText = in.readUTF();
			newList.addElement(p);
		}
		setPartyData(zone, area, round, max, newList);
		if (Game.currentScreen == Game.world && Game.dialog == null)
		{
			PcBoxScreen.open(false);
		}
	}

	/**
	 * Also overwrites battleId and battleTurn with zone and area, in addition to the party fields.
	 */
	public static void setPartyData(int zone, int area, int round, int max, Vector list)
	{
		partyList = list;
		partyZone = zone;
		partyArea = area;
		partyRound = round;
		partyMax = max;
		battleId = zone;
		battleTurn = area;
		partyLoaded = true;
	}

	/**
	 * Linear search by uid; returns null when absent.
	 */
	public static Pokemon findPartyPokemon(int uid)
	{
		for (int i = 0; i < partyList.size(); i++)
		{
			Pokemon p = (Pokemon) partyList.elementAt(i);
			if (p.uid == uid)
			{
				return p;
			}
		}
		return null;
	}

	public static Vector partyList = new Vector();
	public static int partyZone;
	public static int partyArea;
	public static int partyRound;
	public static int partyMax;
	public static boolean partyLoaded;

	/**
	 * Matches the newest still-pending effect for the same thrower and target. If none exists, a
	 * cancel (state 3) is ignored; any other result creates a new effect, marked as an own throw
	 * when the thrower is the local player. A cancel gets zero shakes.
	 */
	static void updateEffect(short playerId, short pokemonId, int ballType, int state, int shakes, int bonus,
							 boolean failed)
	{
		CatchEffect eff = null;
		for (int i = effects.size() - 1; i >= 0; i--)
		{
			CatchEffect it = (CatchEffect) effects.elementAt(i);
			if (it.playerId == playerId && it.pokemonId == pokemonId && it.state < 0)
			{
				eff = it;
				break;
			}
		}
		if (eff == null)
		{
			// No pending throw known locally: nothing to show for a cancelled one
			if (state == 3) return;
			eff = addEffect(playerId, pokemonId, ballType,
					Game.world != null && Game.world.player != null
							&& Game.world.player.id == playerId);
		}
		eff.state = state;
		eff.shakes = state == 3 ? 0 : shakes;
		eff.bonus = bonus;
		eff.failed = failed;
		eff.stateTime = System.currentTimeMillis();
		// On a catch the bonus value is the status-table key. Bit 2 is always set and bit 4 is set
		// when the failed flag is on. Only own throws write the table.
		if (state == 1 && bonus > 0)
		{
			Integer key = new Integer(bonus);
			Object oldv = ballStatusByPokemon.get(key);
			int old = oldv == null ? 0 : ((Integer) oldv).intValue();
			// Example: no earlier entry and failed set gives 0|2|4 = 6.
			int nv = old | 2 | (failed ? 4 : 0);
			// eventCount grows only the first time bit 2 appears for that key, and only for own
			// throws.
			boolean fresh = oldv == null || (((Integer) oldv).intValue() & 2) == 0;
			if (fresh && eff.ownThrow) eventCount++;
			if (eff.ownThrow) ballStatusByPokemon.put(key, new Integer(nv));
		}
	}

	/**
	 * Sub 0 keeps the low 8 bits of value, sub 1 writes it as an int, sub 2 writes it and then
	 * extra as ints, and any other sub writes the full long.
	 */
	public static void sendRewardCommand(int sub, long value, int extra)
	{
		try
		{
			CacheEntry2 packet = new CacheEntry2(-121);
			packet.getOutput().writeByte(7);
			packet.getOutput().writeByte(sub);
			if (sub == 0) packet.getOutput().writeByte((int) value);
			else if (sub == 1) packet.getOutput().writeInt((int) value);
			else if (sub == 2)
			{
				packet.getOutput().writeInt((int) value);
				packet.getOutput().writeInt(extra);
			}
			else packet.getOutput().writeLong(value);
			GameClient.getInstance().connection.offer(packet);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Defaults in effect until a sub-command 7 listing reply replaces all five counts.
	 */
	public static int rewardCountA;
	public static int rewardCountB = 3;
	public static int rewardCountC = 8;
	public static int rewardCountD;
	public static int rewardCountE = 5;

	/**
	 * Reads up to 255 entries, the count being an unsigned byte. This record layout is shorter
	 * than readPartyData's, with no gender, candy or stat fields, so the two readers are not
	 * interchangeable.
	 */
	static Vector readPokemonList(DataInputStream in) throws IOException
	{
		int cnt = in.readUnsignedByte();
		Vector newList = new Vector();
		for (int i = 0; i < cnt; i++)
		{
			Pokemon p = new Pokemon();
			p.uid = in.readInt();
			p.speciesId = in.readShort();
			p.level = in.readUnsignedByte();
			p.shiny = in.readByte() != 0;
			p.stars = in.readUnsignedByte();
			p.catchChance = in.readUnsignedByte();
			p.power = in.readShort();
			p.rarity = in.readUnsignedByte();
			int x = in.readByte();
			// A nonzero flag byte marks the offer: flags becomes Pokemon.OFFERED, else 0.
			p.flags = x != 0 ? Pokemon.OFFERED : 0;
			p.nickname = in.readUTF();
			newList.addElement(p);
		}
		return newList;
	}

	// 0 = idle, 2 = trade session data received, 3 = confirmation data received
	public static int tradeMode;
	/**
	 * Filled by trade replies 2 and 3 before TradeScreen opens.
	 */
	public static String tradePartnerName = "", tradePartnerInfo = "", tradeRequestName = "";
	public static int partnerStat1, partnerStat2, partnerMoney;
	public static Vector partnerParty = new Vector(), offeredParty = new Vector(),
			requestedParty = new Vector();

	/**
	 * Species info for the Pokédex. A later record with the same id replaces the earlier one. The
	 * six base stats are kept only when their count byte is exactly 6.
	 */
	static void readSpeciesInfo(DataInputStream in) throws IOException
	{
		// Fields are read strictly in server order; rarity arrives as a number and is stored as
		// its clamped name.
		SpeciesInfo it = new SpeciesInfo();
		it.id = in.readShort();
		it.name = in.readUTF();
		it.hasShiny = in.readByte() != 0;
		it.rarity = getRarityName(in.readUnsignedByte());
		it.description = in.readUTF();
		it.encounterCount = in.readShort();
		it.defeatCount = in.readShort();
		it.baseRate = in.readShort();
		it.evolveLevel = in.readUnsignedByte();
		it.evolvesByTrade = in.readByte() != 0;
		it.evolvesFromName = in.readUTF();
		it.evolvesToName = in.readUTF();
		it.evolvesFromId = in.readShort();
		it.evolvesToId = in.readShort();
		int no = in.readUnsignedByte();
		it.habitats = new String[no];
		for (int i = 0; i < no; i++)
		{
			it.habitats[i] = in.readUTF();
		}
		if (in.readUnsignedByte() == 6)
		{
			it.stats = new int[6];
			for (int i = 0; i < 6; i++)
			{
				it.stats[i] = in.readUnsignedByte();
			}
		}
		// Optional trailing flags: 1 the shiny form is caught, 2 the habitats were looked up.
		if (in.available() >= 1)
		{
			int fl = in.readUnsignedByte();
			it.shinyCaught = (fl & 1) != 0;
			it.habitatsLoaded = (fl & 2) != 0;
		}
		// A later record with the same id replaces the earlier one.
		speciesById.put(new Integer(it.id), it);
	}

	/**
	 * Returns null until a sub-command 5 reply for that id has arrived.
	 */
	public static SpeciesInfo getSpeciesInfo(int id)
	{
		return (SpeciesInfo) speciesById.get(new Integer(id));
	}

	public static final Hashtable speciesById = new Hashtable();

	/**
	 * Sub 0 ends a trade: it resets tradeMode, closes the trade screen if it is showing, clears
	 * the PC box trade flag and shows any non-empty message. Sub 1 shows an invitation dialog with
	 * accept and decline actions. Subs 2 and 3 store session or confirmation data before opening
	 * TradeScreen. Other subs are ignored.
	 */
	static void readTradeData(DataInputStream in) throws IOException
	{
		int sub = in.readUnsignedByte();
		if (sub == 0)
		{
			String msg = in.readUTF();
			tradeMode = 0;
			if (TradeScreen.instance != null && Game.currentScreen == TradeScreen.instance)
			{
				TradeScreen.instance.closeTrade();
			}
			if (PcBoxScreen.instance != null && PcBoxScreen.instance.tradeMode)
			{
				PcBoxScreen.instance.tradeMode = false;
			}
			if (msg.length() > 0) NoticeHud.showNotice(msg, 1);
		}
		else if (sub == 1)
		{
			in.readShort();
			String from = in.readUTF();
			in.readUnsignedByte();
			DialogScreen2.show("Trao \u0111\u1ed5i Pok\u00e9mon", from
					+ " mu\u1ed1n trao \u0111\u1ed5i Pok\u00e9mon v\u1edbi b\u1ea1n. Hai b\u00ean ch\u1ecdn Pok\u00e9mon trong H\u1ed9p PC, kho\u00e1 r\u1ed3i x\u00e1c nh\u1eadn.",
					"\u0110\u1ed3ng \u00fd", new TradeAcceptAction(), new TradeDeclineAction());
		}
		else if (sub == 2)
		{
			tradePartnerName = in.readUTF();
			partnerStat1 = in.readUnsignedByte();
			partnerStat2 = in.readUnsignedByte();
			partnerParty = readPokemonList(in);
			offeredParty = readPokemonList(in);
			partnerMoney = in.readInt();
			tradePartnerInfo = in.readUTF();
			tradeMode = 2;
			TradeScreen.open();
		}
		else if (sub == 3)
		{
			tradeRequestName = in.readUTF();
			requestedParty = readPokemonList(in);
			tradeMode = 3;
			TradeScreen.open();
		}
	}

	/**
	 * Sub 0 loads market listings and five counts, then enters the listing view. Sub 1 loads the
	 * selling form and enters it. Sub 2 finishes selling only on success while the market screen
	 * exists.
	 */
	static void readRewardData(DataInputStream in) throws IOException
	{
		int sub = in.readUnsignedByte();
		if (sub == 0)
		{
			int playerType = in.readUnsignedByte();
			// The listing count is a signed short, so a negative value yields an empty list.
			int un = in.readShort();
			Vector newList = new Vector();
			for (int i = 0; i < un; i++)
			{
				MarketListing re = new MarketListing();
				re.id = in.readLong();
				re.pokemon.speciesId = in.readShort();
				re.pokemon.level = in.readUnsignedByte();
				re.pokemon.shiny = in.readByte() != 0;
				re.pokemon.stars = in.readUnsignedByte();
				re.pokemon.catchChance = in.readUnsignedByte();
				re.pokemon.power = in.readShort();
				re.pokemon.rarity = in.readUnsignedByte();
				re.price = in.readInt();
				re.sellerName = in.readUTF();
				re.quantity = in.readShort();
				re.own = in.readByte() != 0;
				re.pokemon.nickname = in.readUTF();
				newList.addElement(re);
			}
			rewardCountA = in.readUnsignedByte();
			rewardCountB = in.readUnsignedByte();
			rewardCountC = in.readUnsignedByte();
			rewardCountD = in.readUnsignedByte();
			rewardCountE = in.readUnsignedByte();
			// The new list is published only after every entry and count has been read, so a
			// failed read leaves the old list in place.
			rewardList = newList;
			rewardId = playerType;
			rewardLoaded = true;
			MarketScreen.enterListing(playerType);
		}
		else if (sub == 1)
		{
			eventTime = in.readInt();
			eventName = in.readUTF();
			eventLevel = in.readShort();
			eventSlot = in.readUnsignedByte();
			eventRepeatable = in.readByte() != 0;
			eventVariant = in.readUnsignedByte();
			eventBonusA = in.readInt();
			eventBonusB = in.readInt();
			eventStepA = in.readUnsignedByte();
			eventStepB = in.readUnsignedByte();
			eventMessage = in.readUTF();
			eventLoaded = true;
			MarketScreen.enterSelling();
		}
		else if (sub == 2)
		{
			boolean ok = in.readByte() != 0;
			in.readUTF();
			if (ok && MarketScreen.instance != null)
			{
				MarketScreen.instance.finishSelling();
			}
		}
	}

	public static Vector rewardList = new Vector();

	public static boolean rewardLoaded;
	public static int rewardId;

	public static int eventTime;
	public static int eventLevel, eventSlot;
	public static String eventName = "", eventMessage = "";
	public static boolean eventRepeatable;
	public static int eventVariant;
	public static int eventBonusA, eventBonusB;
	public static int eventStepA, eventStepB;
	public static boolean eventLoaded;
}

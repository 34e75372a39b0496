/*
 * A monster drawn with a shadow, debuff and buff overlays and a trail of particles. update() runs
 * once per tick. It advances and prunes particles, brings airTimer back toward zero, decays
 * knockback, applies pending hp when the hurt timer ends, and then animates by state. paint()
 * draws from the kind, offsets and particle list that update() leaves behind. onTarget switches to
 * state 5, which slides the object and spawns particles until removals empty the list and set
 * finished.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleEffectSprite extends Monster
{
	/**
	 * Index 0 is Sprite.TRANS_NONE and index 1 is TRANS_MIRROR, picked by bit 2 of the frame code:
	 * 0..3 pick a row unmirrored, 4..7 the same rows mirrored (a four-row sheet has no rows past 3).
	 */
	private static int[] frameColumns;
	/**
	 * Holds AnimatedSprite particles; elapsed() removes each one once it reports finished.
	 */
	Vector particles;
	/**
	 * Counts every particle ever spawned; spawnParticle stops at 15 and nothing here resets it.
	 */
	byte spawnCount;

	static {
		(BattleEffectSprite.frameColumns = new int[2])[1] = 2;
	}

	public BattleEffectSprite() {
		particles = new Vector();
		spawnCount = 0;
	}

	public void paint(final Graphics g) {
		if (drawFull(g)) {
			return;
		}
		// While airTimer is non-zero, kind flips 0, 1, 0, 1 on each paint, so the first two frames
		// alternate; a kind of 2 or 3 also wraps to 0 here.
		if (airTimer != 0) {
			++kind;
			if (kind > 1) {
				kind = 0;
			}
		}
		if (Assets.spriteEntries[spriteId] != null && Assets.spriteEntries[spriteId].image != null) {
			// Frame code b: b % 4 picks the sheet row, with rows one entry height tall, and bit 2
			// picks the transform; for example b = 6 draws row 2 mirrored.
			final byte b = Monster.frameTable[Assets.spriteEntries[spriteId].variant][width][kind];
			// Anchor 3 is HCENTER|VCENTER, so the shadow is centred on x,y and stays put while
			// airTimer shifts only the body.
			g.drawImage(Assets.shadow, this.x, this.y, 3);
			if (debuffs != null) {
				for (int i = 0; i < debuffs.size(); ++i) {
					((Effect3)debuffs.elementAt(i)).paint(g, this.x, this.y);
				}
			}
			// The body is placed by the entry's anchor plus the knockback offsets and airTimer, so
			// a negative airTimer draws it higher.
			g.drawRegion(Assets.spriteEntries[spriteId].image, 0, b % 4 * Assets.spriteEntries[spriteId].height, Assets.spriteEntries[spriteId].width, Assets.spriteEntries[spriteId].height, BattleEffectSprite.frameColumns[b / 4 & 1], this.x - Assets.spriteEntries[spriteId].anchorX + offsetX, this.y - Assets.spriteEntries[spriteId].anchorY + airTimer + offsetY, 0);
			if (buffs != null) {
				for (int j = 0; j < buffs.size(); ++j) {
					((Effect3)buffs.elementAt(j)).paint(g, this.x, this.y);
				}
			}
		}
		// Particles are drawn even when the sprite entry or its image is missing.
		this.drawParticles(g);
	}

	public void startStun() {
	}

	public void knockBackFrom(final Sprite3 gameObject) {
		super.knockBackFrom(gameObject);
	}

	private void drawParticles(final Graphics graphics) {
		for (int size = particles.size(), i = 0; i < size; ++i) {
			final AnimatedSprite effect2 = (AnimatedSprite)particles.elementAt(i);
			if (effect2 != null) {
				effect2.paint(graphics);
			}
		}
	}

	private void elapsed() {
		for (int i = 0; i < particles.size(); ++i) {
			final AnimatedSprite effect2 = (AnimatedSprite)particles.elementAt(i);
			if (effect2 != null) {
				effect2.advanceFrame();
				if (effect2.finished) {
					particles.removeElement(effect2);
					// Stepping back re-reads the same index after removeElement shifts later
					// particles down, so none is skipped.
					--i;
					// finished is set only when a removal empties the list; if no particle was
					// ever spawned, it stays unset here.
					if (particles.size() == 0) {
						finished = true;
					}
				}
			}
		}
	}

	public void onTarget(final int n, final int n2) {
		state = 5;
	}

	private void spawnParticle() {
		if (spawnCount < 15) {
			++spawnCount;
			final Random random = new Random(System.currentTimeMillis());
			// abs(nextInt() % 25) is 0..24, so x spans this.x-12..x+12 and y spans
			// this.y-30..y+4. At most 15 particles are spawned over the object's life.
			particles.addElement(new AnimatedSprite(this.x - 12 + MathUtil.abs(random.nextInt() % 25), this.y - 30 + MathUtil.abs(random.nextInt() % 35), 0));
		}
	}

	public void update() {
		elapsed();
		this.updateEffects();
		if (airTimer < 0) {
			// fallSpeed grows by one each tick, so the rise speeds up. Clamping at 0 stops it from
			// overshooting.
			airTimer += fallSpeed;
			++fallSpeed;
			if (airTimer > 0) {
				airTimer = 0;
			}
		}
		// Knockback adds to the offset while each knock speed moves one step toward zero; once
		// both are zero the offset halves back. With knockX 3, offsetX goes 3, 5, 6, then 3, 1, 0.
		offsetX += knockX;
		offsetY += knockY;
		if (knockX > 0) {
			--knockX;
		}
		if (knockX < 0) {
			++knockX;
		}
		if (knockY > 0) {
			--knockY;
		}
		if (knockY < 0) {
			++knockY;
		}
		if (knockX == 0 && knockY == 0) {
			// A negative offset fails the > 1 test and snaps straight to 0 instead of halving.
			if (offsetX > 1) {
				offsetX >>= 1;
			}
			else {
				offsetX = 0;
			}
			if (offsetY > 1) {
				offsetY >>= 1;
			}
			else {
				offsetY = 0;
			}
		}
		if (hurtTimer > 0) {
			--hurtTimer;
			// When the hurt timer runs out, facing (clamped to at least 0) replaces hp if it is
			// lower or zero, and an hp of 0 moves to state 4.
			if (hurtTimer == 0) {
				if (facing < 0) {
					facing = 0;
				}
				if (hp > facing || facing == 0) {
					hp = facing;
				}
				if (hp == 0) {
					state = 4;
				}
			}
		}
		switch (state) {
			case 0:
				kind = 0;
				break;
			case 2:
				// animTick cycles 0..6: kind 0 on ticks 0..2 and kind 1 on ticks 3..6, a two-frame
				// walk while following.
				++animTick;
				if (animTick > 6) {
					animTick = 0;
				}
				if (animTick > 2) {
					kind = 1;
				}
				else {
					kind = 0;
				}
				this.followTarget();
				break;
			case 3:
				kind = 2;
				++animTick;
				// Damage text and a HomingShot come whenever animTick % 6 is 3; starting from 0,
				// that is ticks 3 and 9, before the reset after 11.
				if (animTick % 6 == 3) {
					if (stateArg != 0) {
						Game.world.showText(new StringBuffer().append("-").append(stateArg).toString(), 0, owner.x, owner.y + owner.bodyHeight - 15, 1, -2);
					}
					else {
						Game.world.showText("MISS", 0, owner.x, owner.y + owner.bodyHeight - 15, 1, -2);
					}
					HomingShot homingShot;
					// Frame codes below 4 are unmirrored and give the HomingShot x - 20; mirrored
					// codes give it x + 20.
					if (Monster.frameTable[Assets.spriteEntries[spriteId].variant][width][kind] < 4) {
						homingShot = new HomingShot(owner, this.x - 20, this.y - 30);
					}
					else {
						homingShot = new HomingShot(owner, this.x + 20, this.y - 30);
					}
					EffectList.bgList.addElement(homingShot);
				}
				if (animTick > 10) {
					animTick = 0;
					state = 2;
				}
				break;
			case 5:
				kind = 3;
				++animTick;
				this.x += knockX2;
				this.y += knockY2;
				// Integer halving shrinks each slide; for example knockX2 8 moves the object 8, 4,
				// 2, 1, then 0.
				knockX2 /= 2;
				knockY2 /= 2;
				// Spawns one particle per tick while in state 5, until 15 have been made.
				this.spawnParticle();
				break;
			default:
				break;
		}
	}
}

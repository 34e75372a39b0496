/*
 * Runs a monster whose update() works as a state machine: enterVectorBehavior puts it in state 3,
 * which drops back to state 2 when its animation ends, and trace puts it in state 5, where it
 * slides under halving knockback and spawns hit effects. paint() draws the layered sprite with a
 * bobbing body, then the effects. The effects list is shared: spawnHitEffect fills it, tickEffects
 * advances and prunes it, and paintEffects draws it, even after the body is no longer drawn.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Monster drawn from sprite 39. While knocked back it spawns hit effects; when it
// attacks it either shows damage banners or sends projectiles at its targets.
public class BattleScene extends Monster {

	int rightTimer;
	int leftTimer;
	private byte hitMode;
	Vector effects;
	Vector targets;
	/**
	 * A value of -1 means no flash is running; enterVectorBehavior sets 0, and update counts it up
	 * to 8 before setting -1 again.
	 */
	int flashTick;
	byte spawnCount;
	int rightFrame;
	int leftFrame;
	private byte bodyFrame;
	private byte bobDirection;
	private byte bobOffset;
	int floatStep;
	long floatActive;
	long reloadTime;

	public BattleScene() {
		effects = new Vector();
		this.targets = new Vector();
		this.flashTick = -1;
		this.rightFrame = 2;
		this.leftFrame = 2;
		this.bodyFrame = 4;
		this.bobDirection = 1;
		this.spawnCount = 0;
		this.floatStep = -1;
		this.floatActive = 1L;
		this.reloadTime = System.currentTimeMillis();
	}

	public void elapsed() {
	}

	public void startStun() {
	}

	public void knockBackFrom(Sprite3 actor) {
		super.knockBackFrom(actor);
	}

	public void paint(Graphics graphics) {
		if (this.drawFull(graphics)) {
			return;
		}
		this.spriteId = 39;
		if (this.spawnCount < 15) {
			if (Assets.monsterData[this.spriteId].sprite != null) {
				// On odd ticks the offset steps by bobDirection and turns once its magnitude
				// passes 1, so it runs 0, 1, 2, 1, 0, -1, -2, -1 and repeats.
				if (Game.tick % 2 == 1) {
					this.bobOffset += this.bobDirection;
					if (MathUtil.abs(this.bobOffset) > 1) {
						this.bobDirection *= -1;
					}
				}
				// Debuffs paint before the sprite layers so they sit underneath, while buffs paint
				// after them, on top.
				if (this.debuffs != null) {
					for (int i = 0; i < this.debuffs.size(); ++i) {
						((Effect3) this.debuffs.elementAt(i)).paint(graphics, this.x, this.y);
					}
				}
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, 0, 0, 1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, 0, 2, -1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y + this.bobOffset, this.bodyFrame, 0,
						1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y + this.bobOffset, this.bodyFrame, 2,
						-1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, 1, 0, 1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, 1, 0, -1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, this.rightFrame, 0, 1, 1);
				Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, this.x, this.y, this.leftFrame, 2, -1, 1);
				if (this.buffs != null) {
					for (int i = 0; i < this.buffs.size(); ++i) {
						((Effect3) this.buffs.elementAt(i)).paint(graphics, this.x, this.y);
					}
				}
			} else if (System.currentTimeMillis() > this.reloadTime) {
				// sprite not loaded yet: retry at most every 10 seconds
				this.reloadTime = System.currentTimeMillis() + 10000L;
				Assets.monsterData[this.spriteId].loaded = false;
				Assets.monsterData[this.spriteId].load();
			}
		}
		this.paintEffects(graphics);
	}

	private void paintEffects(Graphics graphics) {
		int size = this.effects.size();
		for (int i = 0; i < size; ++i) {
			AnimatedSprite effect = (AnimatedSprite) this.effects.elementAt(i);
			if (effect != null) {
				effect.paint(graphics);
			}
		}
	}

	private void tickEffects() {
		// After a removal the index steps back, so the element shifted into slot i is not skipped.
		for (int i = 0; i < this.effects.size(); ++i) {
			AnimatedSprite effect = (AnimatedSprite) this.effects.elementAt(i);
			if (effect != null) {
				effect.advanceFrame();
				if (effect.finished) {
					this.effects.removeElement(effect);
					--i;
					// On this path finished is set only when a removal leaves the list empty.
					if (this.effects.size() == 0) {
						this.finished = true;
					}
				}
			}
		}
	}

	private void spawnHitEffect() {
		int offsetX = 0;
		if (this.spawnCount < 15) {
			++this.spawnCount;
			if (this.spawnCount == 15) {
				this.elapsed();
			}
			// A new Random is seeded from the clock on every call, so two spawns in the same
			// millisecond land on the same spot.
			Random random = new Random(System.currentTimeMillis());
			// nextInt() % 25 lies in -24..24 and its absolute value in 0..24, placing the effect
			// within x-12..x+12; the Y value 0..34 gives y-30..y+4.
			offsetX = random.nextInt() % 25;
			offsetX = MathUtil.abs(offsetX);
			int offsetY = random.nextInt() % 35;
			offsetY = MathUtil.abs(offsetY);
			AnimatedSprite effect = new AnimatedSprite(this.x - 12 + offsetX, this.y - 30 + offsetY, 0);
			this.effects.addElement(effect);
		}
	}

	public void trace(int posX, int posY) {
		this.state = 5;
	}

	public void drawLabel(Graphics graphics, int anchorX, int y) {
		if (!this.initialized) {
			return;
		}
		if (Assets.monsterData[this.spriteId].sprite == null) {
			return;
		}
		Assets.monsterData[this.spriteId].sprite.drawFrame(graphics, anchorX, y, 4, 0, 1, 1);
	}

	public void update() {
		this.updateEffects();
		this.spriteId = 39;
		this.tickEffects();
		// short vertical hop, repeated every 10 frames
		if (this.floatActive != 0L) {
			// Adds -1, then 0, then +1 over three updates, so airTimer ends where it began; the
			// next hop waits for a tick divisible by 10.
			this.airTimer += this.floatStep;
			++this.floatStep;
			if (this.floatStep > 1) {
				this.floatActive = 0L;
				this.floatStep = -1;
			}
		} else if (Game.tick % 10 == 0) {
			this.floatActive = 1L;
		}
		switch (this.state) {
		case 0: {
			this.bodyFrame = 4;
			this.kind = 0;
			break;
		}
		case 2: {
			this.bodyFrame = 4;
			++this.animTick;
			if (this.animTick > 6) {
				this.animTick = 0;
			}
			this.kind = 0;
			break;
		}
		case 3: {
			if (this.hitMode == 1) {
				this.bodyFrame = 4;
			} else {
				this.bodyFrame = 5;
			}
			++this.animTick;
			if (this.animTick > 6) {
				// Once animTick passes 15 (16 updates after entering state 3) it resets and the
				// state drops back to 2.
				if (this.animTick > 15) {
					this.animTick = 0;
					this.state = 2;
				}
			} else if (this.animTick == 2 && this.behavior != null) {
				this.behavior.onAttach(this);
			}
			break;
		}
		case 5: {
			this.bodyFrame = 4;
			this.kind = 2;
			++this.animTick;
			this.x += this.knockX2;
			this.y += this.knockY2;
			// Knockback halves each frame.
			this.knockX2 /= 2;
			this.knockY2 /= 2;
			this.spawnHitEffect();
			break;
		}
		}
		if (this.flashTick != -1) {
			++this.flashTick;
			if (this.flashTick < 8) {
				int white = this.flashTick % 2;
			}
			if (this.flashTick >= 8) {
				this.flashTick = -1;
			}
		}
		if (this.leftTimer > 0) {
			--this.leftTimer;
			// Expiry restores the side frame to 2 and fires that side's banners; -1 places them
			// left of the monster and +1 right.
			if (this.leftTimer == 0) {
				this.leftFrame = 2;
				this.spawnHitBanners(-1);
			}
		}
		if (this.rightTimer > 0) {
			--this.rightTimer;
			if (this.rightTimer == 0) {
				this.rightFrame = 2;
				this.spawnHitBanners(1);
			}
		}
	}

	private void spawnHitBanners(int side) {
		for (int i = 0; i < this.targets.size(); ++i) {
			Actor target = (Actor) this.targets.elementAt(i);
			// With side -1 the banner sits at x-40, y+30 and background effect 14 at x-50, y-30.
			HitBanner banner = new HitBanner(this.x + side * 40, this.y + 30, target, 1, true);
			// A zero spawnX leaves the banner's default label; otherwise the label reads as a
			// minus amount, such as "-25" for 25.
			if (target.spawnX != 0) {
				banner.labels[0] = new StringBuffer().append("-").append(target.spawnX).toString();
			}
			EffectList.addBg(this.x + side * 50, this.y - 30, 14);
			EffectList.bgList.addElement(banner);
		}
	}

	public void enterVectorBehavior(Vector list, byte type) {
		this.targets.removeAllElements();
		this.state = 3;
		this.knockY2 = 0;
		this.knockX2 = 0;
		this.animTick = 0;
		this.flashTick = 0;
		int roll = Assets.random(2);
		this.hitMode = 0;
		if (this.hitMode == 1) {
			if (roll == 0 && this.rightFrame != 3) {
				this.rightFrame = 3;
				this.rightTimer = 10;
				this.targets = list;
			} else {
				this.leftFrame = 3;
				this.leftTimer = 10;
				this.targets = list;
			}
		} else {
			this.kind = 1;
			for (int i = 0; i < list.size(); ++i) {
				Actor target = (Actor) list.elementAt(i);
				ArcProjectile projectile = new ArcProjectile(target.x, target.y, this.x, this.y,
						target.spawnX);
				EffectList.bgList.addElement(projectile);
			}
		}
	}

	public void init(SpawnData data) {
		super.init(data);
		Assets.monsterData[this.spriteId].delay = 50;
		this.reloadTime = System.currentTimeMillis() + 10000L;
		this.energy = 100;
	}
}

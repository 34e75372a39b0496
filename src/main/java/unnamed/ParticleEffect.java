/*
 * Runs a screen-wide particle effect (streaks, leaves, bubbles or flames), plus two particle-less
 * kinds that fade cloud and sun drawings in and out. The constructor picks a sprite and seeds the
 * particles. tick moves each particle by its depth and the shared wind and recycles any that leave
 * the area around the camera, and paint draws those in view. Positions are kept in world space, in
 * tenths of a pixel. Once the lifetime passes, recycled particles are dropped instead, and the
 * effect removes itself from the world's effect list when none remain or its fade ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ParticleEffect extends Effect {
	/**
	 * Kinds 4 and 5 are stored as 3 and differ from it only in sprite.
	 */
	private byte kind;

	/**
	 * Number of particles moved and painted; it drops as particles are removed after expiry.
	 */
	private int count;

	/**
	 * Seconds until the effect expires; zero or less means it never does.
	 */
	private int lifetime;

	public boolean expired;

	/**
	 * Wind is shared by every effect. windSpeed rests at 5 and rises during gusts, windDirection
	 * is fixed when the class loads, and windTimer counts down how long a gust holds.
	 */
	private static int windSpeed = 5;

	private static int windDirection = Game.randomBetween(1, -1);

	private static int windTimer;

	Vector particles;

	private int startTime;

	/**
	 * Opacity passed to the cloud and sun drawers for kinds 6 and 7; it rises to at most 256.
	 */
	private int fadeAlpha;

	private short spriteId;

	public void remove() {
		GameWorld.effects.removeElement(this);
	}

	/**
	 * Kinds 6 and 7 return early with no particles. Other kinds get a sprite and their particles,
	 * spread over a two-screen area around the camera when scattered, or else placed by
	 * respawnParticle.
	 */
	public ParticleEffect(byte kind, boolean scattered, int count, int lifetime) {
		this.particles = new Vector();
		this.startTime = (int) (System.currentTimeMillis() / 1000L);
		this.kind = 0;
		this.count = 0;
		this.lifetime = lifetime;
		this.kind = kind;
		this.count = count;
		if ((kind == 6) || (kind == 7)) {
			this.count = 0;
			return;
		}

		switch (kind) {
			case 1:
				this.spriteId = 801;

				break;
			case 2:
				this.spriteId = 805;

				break;
			case 5:
				this.spriteId = 804;
				this.kind = 3;

				break;
			case 3:
				this.spriteId = 802;
				this.kind = 3;

				break;
			case 4:
				this.spriteId = 803;
				this.kind = 3;
		}

		// particle coordinates are kept in tenths of a pixel
		Stats b;
		for (int i = 0; i < count; i++) {
			if (scattered) {
				b = new Stats(
						(GameWorld.cameraX - Game.centerX
								+ Assets.random(Game.screenWidth * 2)) * 10,
						(GameWorld.cameraY - Game.screenHeight * 2
								+ Assets.random(Game.screenHeight * 2)) * 10);
			} else {
				b = new Stats();
				this.respawnParticle(b);
			}

			// Depth is the particle's layer: bubbles and flames draw from 3 values, other kinds
			// from 4. It scales speed, sprite row and respawn limit.
			if (kind == 2 || this.kind == 3) {
				b.depth = Assets.random(3);
			} else {
				b.depth = Assets.random(4);
			}
			// weight sets the length of the leaf animation cycle, and flags starts at a random
			// point in it. height is the leaf's sideways drift step, and kind is the flame frame
			// counter.
			b.weight = (16 + 4 * Assets.random(3));
			b.height = Game.randomBetween(-1, 1);
			b.flags = Assets.random(b.weight);
			b.kind = (byte) Assets.random(20);
			this.particles.addElement(b);
		}
	}

	/**
	 * Shifting by the camera lets particle positions, divided by 10, be drawn directly in world
	 * coordinates.
	 */
	public void paint(Graphics g) {
		Game.resetGraphics(g);
		g.translate(-GameWorld.cameraX, -GameWorld.cameraY);
		switch (this.kind) {
			case 0:
				paintBars(g);

				break;
			case 1:
				paintSprites(g);

				break;
			case 2:
				paintBubbles(g);

				break;
			case 3:
				paintFlames(g);

				break;
			case 6:
				FishingEffects.drawClouds(g, this.fadeAlpha);

				break;
			case 7:
				FishingEffects.drawSun(g, this.fadeAlpha);
		}
	}

	private void paintBubbles(Graphics g) {
		Image bubbleImg = null;
		if (IconCache.getIcon(this.spriteId) != null) {
			bubbleImg = IconCache.getIcon(this.spriteId).image;
		}
		if (bubbleImg != null) {
			for (int i = 0; i < this.count; i++) {
				Stats b = (Stats) this.particles.elementAt(i);
				// A particle is drawn only when it is strictly inside the camera's horizontal span
				// and below its top edge; there is no bottom test.
				if (b.x / 10 > GameWorld.cameraX
						&& b.x / 10 < GameWorld.cameraX + Game.screenWidth
						&& b.y / 10 > GameWorld.cameraY
						&& IconCache.getIcon(this.spriteId) != null) {
					g.drawRegion(bubbleImg, 0, (2 - b.depth) * 5, 5, 5, 0,
							b.x / 10, b.y / 10, 3);
				}
			}
		}
	}

	private void paintFlames(Graphics g) {
		Image flameImg = null;
		if (IconCache.getIcon(this.spriteId) != null) {
			flameImg = IconCache.getIcon(this.spriteId).image;
		}
		if (flameImg != null) {
			for (int i = 0; i < this.count; i++) {
				Stats b = (Stats) this.particles.elementAt(i);
				if (b.x / 10 > GameWorld.cameraX
						&& b.x / 10 < GameWorld.cameraX + Game.screenWidth
						&& b.y / 10 > GameWorld.cameraY) {
					// Depth 0 and 1 use fixed rows 3 and 2. Depth 2 switches between rows 0 and 1
					// every 10 drawn frames as kind counts up to 20.
					int ft = 2 - b.depth + 1;
					if (ft < 2) {
						ft = b.kind / 10;
					}
					g.drawRegion(flameImg, 0, ft * 10, 10, 10, 0, b.x / 10,
							b.y / 10, 3);
					b.kind = (byte) (b.kind + 1);
					if (b.kind >= 20) {
						b.kind = 0;
					}
				}
			}
		}
	}

	private void paintSprites(Graphics g) {
		Image leafImg = null;
		if (IconCache.getIcon(this.spriteId) != null) {
			leafImg = IconCache.getIcon(this.spriteId).image;
		}
		if (leafImg != null) {
			for (int i = 0; i < this.count; i++) {
				Stats b = (Stats) this.particles.elementAt(i);
				if (b.x / 10 > GameWorld.cameraX
						&& b.x / 10 < GameWorld.cameraX + Game.screenWidth
						&& b.y / 10 > GameWorld.cameraY) {
					// Four 10-pixel frame rows. Example: with weight 20, flags 12 gives 12 / 5 =
					// row 2, at y 20.
					g.drawRegion(leafImg, 0, b.flags / (b.weight / 4) * 10, 16,
							10, 0, b.x / 10, b.y / 10, 3);
				}
			}
		}
	}

	private void paintBars(Graphics g) {
		g.setColor(14540253);
		for (int i = 0; i < this.count; i++) {
			Stats b = (Stats) this.particles.elementAt(i);
			if (b.x / 10 > GameWorld.cameraX
					&& b.x / 10 < GameWorld.cameraX + Game.screenWidth
					&& b.y / 10 > GameWorld.cameraY) {
				// Each particle is a streak 1 pixel wide that is longer at higher depth.
				g.fillRect(b.x / 10, b.y / 10, 1, b.depth + 2);
			}
		}
	}

	/**
	 * On one tick in six, a 1-in-15 draw can start a gust, but only while speed is at its resting
	 * 5. The gust sets a new speed and hold time. After the hold, the speed drops by one every
	 * fourth tick until it is back at 5.
	 */
	public static void updateWind() {
		int r = 1;
		if (Game.tick % 6 == 3) {
			r = Assets.random(15);
		}
		if ((r == 0) && (windSpeed == 5)) {
			windSpeed = 5 + Assets.random(20);
			windTimer = 50 + Assets.random(100);
		}
		if (windTimer > 0) {
			windTimer--;
		}
		if ((windTimer == 0) && (windSpeed > 5) && (Game.tick % 4 == 2)) {
			windSpeed--;
		}
	}

	/**
	 * Marks the effect expired once the whole seconds since creation exceed the lifetime.
	 */
	public void tick() {
		long timeNow = System.currentTimeMillis();
		if ((this.lifetime > 0)
				&& (timeNow / 1000L - this.startTime > this.lifetime)) {
			this.expired = true;
		}

		switch (this.kind) {
			case 0:
				moveKindZero();

				break;
			case 1:
				moveKindOne();

				break;
			case 2:
				moveKindTwo();

				break;
			case 3:
				moveKindThree();

				break;
			case 6:
			case 7:
				// Kinds 6 and 7 fade in by 10 per tick up to 256. After expiry they fade out by 16
				// per tick and remove the effect at 0 or below, which takes 16 ticks from 256.
				if (this.expired) {
					this.fadeAlpha -= 16;
					if (this.fadeAlpha <= 0) {
						remove();
					}
				} else if (this.fadeAlpha < 256) {
					this.fadeAlpha += 10;
					if (this.fadeAlpha > 256)
						this.fadeAlpha = 256;
				}
				break;
			case 4:
			case 5:
		}
	}

	/**
	 * Speeds are in tenths of a pixel per tick: depth 0 falls 12 (1.2 pixels) and depth 2 falls
	 * 18, and both drift by depth plus wind.
	 */
	private void moveKindTwo() {
		for (int i = 0; i < this.count; i++) {
			Stats b = (Stats) this.particles.elementAt(i);

			b.y += (b.depth + 4) * 3;
			b.x += (b.depth + 1) * 2 + windSpeed * windDirection;
			// A particle is recycled once it is more than half a screen width beyond the camera to
			// the sides or above, or past a lower limit that sits further down for larger depth.
			if ((b.y / 10 < GameWorld.cameraY - Game.centerX)
					|| (b.y / 10 > GameWorld.cameraY + Game.screenHeight
					+ Game.visibleHeight - (4 - b.depth) * 50)
					|| (b.x / 10 < GameWorld.cameraX - Game.centerX)
					|| (b.x / 10 > GameWorld.cameraX + Game.screenWidth
					+ Game.centerX)) {
				respawnParticle(b);
			}
		}
	}

	private void moveKindThree() {
		for (int i = 0; i < this.count; i++) {
			Stats b = (Stats) this.particles.elementAt(i);

			// Flames fall faster: depth 0 moves 10 and depth 2 moves 20 tenths per tick.
			b.y += (b.depth + 2) * 5;
			b.x += (b.depth + 1) * 2 + windSpeed * windDirection;
			if ((b.y / 10 < GameWorld.cameraY - Game.centerX)
					|| (b.y / 10 > GameWorld.cameraY + Game.screenHeight
					+ Game.visibleHeight - (4 - b.depth) * 50)
					|| (b.x / 10 < GameWorld.cameraX - Game.centerX)
					|| (b.x / 10 > GameWorld.cameraX + Game.screenWidth
					+ Game.centerX)) {
				respawnParticle(b);
			}
		}
	}

	private void moveKindOne() {
		for (int i = 0; i < this.count; i++) {
			Stats b = (Stats) this.particles.elementAt(i);

			// Leaves fall 1 pixel per tick, drift by their own step and advance their frame
			// counter, which wraps at weight.
			b.y += 10;
			b.x += b.height * 10 + windSpeed * windDirection;
			b.flags = (short) (b.flags + 1);
			if (b.flags >= b.weight) {
				b.flags = 0;
			}
			if ((b.y / 10 < GameWorld.cameraY - Game.centerX)
					|| (b.y / 10 > GameWorld.cameraY + Game.screenHeight
					+ Game.visibleHeight - (4 - b.depth) * 50)
					|| (b.x / 10 < GameWorld.cameraX - Game.centerX)
					|| (b.x / 10 > GameWorld.cameraX + Game.screenWidth
					+ Game.centerX)) {
				respawnParticle(b);
			}
		}
	}

	private void moveKindZero() {
		for (int i = 0; i < this.count; i++) {
			Stats b = (Stats) this.particles.elementAt(i);

			// Depth 0 falls 24 tenths per tick and depth 3 falls 60; sideways drift is larger at
			// lower depth.
			b.y += (b.depth + 1) * 15 + (3 - b.depth) * 3;
			b.width = (short) (b.width + 1);
			b.x += (3 - b.depth + 1) * 2 + windSpeed * windDirection;
			if ((b.y / 10 < GameWorld.cameraY - Game.centerX)
					|| (b.y / 10 > GameWorld.cameraY + Game.screenHeight
					+ Game.visibleHeight - (4 - b.depth) * 50)
					|| (b.x / 10 < GameWorld.cameraX - Game.centerX)
					|| (b.x / 10 > GameWorld.cameraX + Game.screenWidth
					+ Game.centerX)) {
				respawnParticle(b);
			}
		}
	}

	/**
	 * After expiry, a particle leaving the area is dropped instead of moved, and the effect
	 * removes itself once none remain. Otherwise the particle reappears at a random spot in a
	 * two-screen area around the camera with a new depth.
	 */
	private void respawnParticle(Stats b) {
		if (this.expired) {
			this.particles.removeElement(b);
			this.count = this.particles.size();
			if (this.particles.size() == 0) {
				remove();
			}
			return;
		}
		b.y = ((GameWorld.cameraY - Game.visibleHeight + Assets.random(Game.screenHeight * 2)) * 10);

		b.x = ((GameWorld.cameraX - Game.centerX
				+ Assets.random(Game.screenWidth * 2)) * 10);
		if (this.kind == 2 || this.kind == 3) {
			b.depth = Assets.random(3);
		} else {
			b.depth = Assets.random(4);
		}
	}
}

package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The HUD GameCanvas paints over the stage: the hero's label (y 2) and bar (row 15), the last damaged enemy's
 * label (y 26) and bar (row 39), bars 100 pixels from x 6, one pixel per World.healthToBar unit of the
 * fighter's shownHealth, which Fighter.updatePhysics moves toward healthToBar(health). Read off a painted frame.
 */
public class HudTest {
	/**
	 * Plain RGB colours; paint() strips the alpha byte so pixels compare against these.
	 */
	private static final int BAR = 0xffd000, EMPTY = 0x600000, SECOND = 0xff6000, LABEL = 0xffffff;

	private static int[] paint() {
		Image image = Image.createImage(320, 240);
		Play.canvas.paint(image.getGraphics());
		int[] px = new int[320 * 240];
		image.getRGB(px, 0, 320, 0, 0, 320, 240);
		for (int i = 0; i < px.length; i++) {
			// getRGB returns ARGB, so the alpha byte is dropped before any comparison.
			px[i] &= 0xffffff;
		}
		return px;
	}

	/** The bar's length on row y: pixels of the colour from x 6 on; -1 if no bar there (neither colour at x 6). */
	private static int bar(int[] px, int y, int colour) {
		int x = 6;
		// Any bar colour at x 6 counts as a bar, even one of another colour than asked, which then
		// reads as length 0.
		if (px[y * 320 + x] != colour && px[y * 320 + x] != EMPTY && px[y * 320 + x] != BAR) {
			return -1;
		}
		// The scan stops at x 106, so a length never exceeds 100.
		while (x < 106 && px[y * 320 + x] == colour) {
			x++;
		}
		return x - 6;
	}

	/** Whether a label is written at y (white pixels in rows y..y+11, x 6..60). */
	private static boolean label(int[] px, int y) {
		for (int r = y; r < y + 12; r++) {
			for (int x = 6; x < 60; x++) {
				if (px[r * 320 + x] == LABEL) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void hudShowsTheHeroAndTheLastDamagedEnemyBarsFollowingHealth() {
		Fighter hero = Play.game(1);
		int[] px = paint();
		assertTrue("hero's label", label(px, 2));
		assertEquals("hero's full bar", 100, bar(px, 15, BAR));
		assertFalse("no enemy label yet", label(px, 26));
		assertEquals("no enemy bar yet", -1, bar(px, 39, BAR));

		Fighter m = World.spawn(10, hero.pos.x + (11 << 12), hero.pos.y, 0, 1, 0, 0);
		m.freezeTimer = 60;
		Play.frames(1);
		Play.tap(Canvas.KEY_NUM5);
		Play.frames(10);
		// 2500 less a 300 punch.
		assertEquals("the punch", 2200, m.health);
		px = paint();
		assertTrue("enemy's label", label(px, 26));
		// One pixel per 100 health: 2200 shows as 22.
		assertEquals("enemy's bar: 2200 health", 22, bar(px, 39, BAR));
		assertEquals(EMPTY, px[39 * 320 + 6 + 22]);

		hero.strike(m, 0, 1, 1, 2000);
		Play.frames(5);
		// 2000 damage takes the hero to 8000; the bar trails by one pixel a frame, 100 to 95 in 5
		// frames.
		assertEquals("the hero's bar falls a pixel a frame", 95, bar(paint(), 15, BAR));
		Play.frames(20);
		assertEquals("down to 8000 health", 80, bar(paint(), 15, BAR));
		assertEquals(EMPTY, paint()[15 * 320 + 6 + 80]);
	}

	@Test
	public void barRisesAtMostEightAFrameTheEnemyBarGoesAndABossHasASecondBar() {
		Fighter hero = Play.game(1);
		hero.health = 5000;
		Play.frames(60);
		// 60 frames at one pixel a frame are enough to fall the 50 pixels from 100 to 50.
		assertEquals(50, hero.shownHealth);
		World.spawnItem(6, hero.pos.x, hero.pos.y, 0, 2);
		for (int i = 0; i < 20 && hero.health == 5000; i++) {
			Play.frames(1);
		}
		assertEquals("food: 3000 more", 8000, hero.health);
		int shown = hero.shownHealth;
		for (int i = 0; i < 3; i++) {
			Play.frames(1);
			// 50, 58, 66, 74: it rises 8 a frame while the health is far above it.
			assertEquals("rises 8 a frame", shown + 8, hero.shownHealth);
			shown = hero.shownHealth;
		}
		Play.frames(2);
		// Two more frames would pass 80 at 82, so the bar stops at the health's 80.
		assertEquals("and stops at the health", 80, bar(paint(), 15, BAR));

		Fighter m = World.spawn(10, hero.pos.x + (100 << 12), hero.pos.y, 0, 1, 0, 0);
		Fighter boss = World.spawn(60, hero.pos.x + (150 << 12), hero.pos.y, 0, 1, 0, 0);
		// takeDamage makes the damaged fighter the shown enemy.
		m.takeDamage(1000);
		assertEquals(m, World.shownEnemy);
		boss.takeDamage(3000);
		assertEquals("the last damaged enemy is shown", boss, World.shownEnemy);
		Play.frames(40);
		int[] px = paint();
		// 17000 is 170 bar units: the first bar is full at 100 and the second colour draws the
		// other 70 over it.
		assertEquals("STITCH 17000: the second bar over the first", 70, bar(px, 39, SECOND));
		assertEquals(BAR, px[39 * 320 + 6 + 70]);
		Play.frames(60);
		// 40 + 60 = 100 frames since the boss was hit, more than the 90.
		assertNull("gone 90 frames after the last damage", World.shownEnemy);
		assertFalse(label(paint(), 26));
	}
}

/*
 * Rendering tests under Robolectric's native graphics. frame draws a view into an ARGB bitmap, and
 * shows searches it for the colour at the centre of one frame of a strip. Covered: the start
 * window's buildings, a status icon that expires, a construction site drawn in place of its
 * building, the completion sound depending on option 3, and buildings kept across a pause and a
 * new activity, compared through state.
 */
package com.hg.townsmen6.game.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.hg.j2me.R;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.Main;
import com.hg.townsmen6.sound.Sound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Native mode makes Canvas really paint pixels, so getPixel and getPixels return drawn colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {

	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	private Bitmap frame(View view) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	// Whether the screen holds the colour of that frame of the image
	private static boolean shows(Bitmap screen, String image, int frame) {
		Bitmap strip = BitmapFactory.decodeStream(GameViewTest.class.getResourceAsStream("/img/" + image + ".png"));
		// For a 16-pixel strip, frame 2 is probed at (40, 8): its left edge 32 plus half the
		// height.
		int colour = strip.getPixel(frame * strip.getHeight() + strip.getHeight() / 2, strip.getHeight() / 2);
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		// Any exact match counts, so a colour shared with other artwork also gives true.
		for (int p : pixels) if (p == colour) return true;
		return false;
	}

	private static Bldg place(Bldg b, int x, int y) {
		assertTrue(b.validate(x, y));
		b.place();
		return b;
	}

	@Test
	public void windowShowsTheBuildings() throws Exception {
		Bitmap window = frame(main.getWindow().getDecorView());
		// The window is saved as a PNG for inspection; FileOutputStream fails if the target
		// directory doesn't exist.
		window.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/main-window.png"));
		assertTrue(shows(window, "IMG_DETAIL_BARRACKS", 0));
		assertTrue(shows(window, "IMG_DETAIL_FARM", 0));
		assertTrue(shows(window, "IMG_DETAIL_FARM_EXT", 0));
		assertTrue(shows(window, "IMG_DETAIL_FARM_EXT", 1));
		assertTrue(shows(window, "IMG_GUI_CROWN", 0));
	}

	@Test
	public void statusIconsZzAndConstructionSite() {
		Bldg farm = (Bldg)Bldg.neutrals.firstElement();
		farm.addStatusIcon(Eco.carryIcon[1], HG.getImageFrame("FRM_STATUS_QUEST_WARN"));
		assertTrue(shows(frame(main.getView()), "IMG_STATUS_ICONS", 0));
		// Advancing the main looper six seconds lets the status icon expire, leaving iconStates
		// empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(shows(frame(main.getView()), "IMG_STATUS_ICONS", 0));
		assertEquals(0, farm.iconStates.size());

		// A fresh site is drawn with the construction image instead of the bakery, plus status
		// icon frame 2.
		place(Bldg.make(Bldg.BAKERY, 0, 0, true), 8, 9);
		Bitmap screen = frame(main.getView());
		assertTrue(shows(screen, "IMG_DETAIL_CONSITE", 0));
		assertFalse(shows(screen, "IMG_DETAIL_BAKERY", 0));
		assertTrue(shows(screen, "IMG_STATUS_ICONS", 2));
	}

	@Test
	public void finishedConstructionPlaysItsSoundWhileSoundIsOn() {
		// With option 3 off, finishing a fountain plays no effect; effects may not even exist yet.
		HG.setOption(3, 0);
		Bldg site = place(Bldg.make(Bldg.FOUNTAIN, 0, 0, true), 8, 9);
		site.construct(site.construction);
		// The sound is checked only after a frame has been drawn.
		frame(main.getView());
		assertTrue(Sound.effects == null || !shadowOf(Sound.effects).wasResourcePlayed(R.raw.effect));
		HG.setOption(3, 1);
		site = place(Bldg.make(Bldg.FOUNTAIN, 0, 0, true), 9, 8);
		site.construct(site.construction);
		frame(main.getView());
		assertTrue(shadowOf(Sound.effects).wasResourcePlayed(R.raw.effect));
	}

	@Test
	public void pauseAndRestartRestoresTheBuildings() {
		Bldg site = place(Bldg.make(Bldg.WAREHOUSE, 0, 0, true), 8, 9);
		site.costs[0] -= 2;	// Two wood delivered
		// A partly built site is recorded, the activity paused, and a new activity built; the
		// state strings must match.
		site.construct(2);
		String before = state();
		controller.pause();
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(before, state());
	}

	// Every building's type, tech, faction, place, construction and outstanding costs
	private static String state() {
		// One line for each building in the pool, in pool order.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Bldg.pool.size(); i++) {
			Bldg b = (Bldg)Bldg.pool.elementAt(i);
			s.append(b.type).append(' ').append(b.tech).append(' ').append(b.faction).append(' ').append(b.x).append(',').append(b.y)
				.append(' ').append(b.construction).append('/').append(b.constructionInitial).append(' ').append(Arrays.toString(b.costs)).append('\n');
		}
		return s.toString();
	}
}

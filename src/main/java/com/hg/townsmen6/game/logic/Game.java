package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.Settings;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;

public class Game {

	private static final String LEVEL = "/level/level0.txt";
	private static final int DAY_LENGTH = 60000;	// ms

	public static Level level;
	public static int day;
	public static int time;		// ms of game time
	public static boolean buildingAllowed;
	private static int lastTick;	// HG.NOW at the last tick

	/** Starts a new game, or restores the saved one from save if it is not null. */
	public static void start(DataInputStream save) {
		Bldg.clearPools();
		Townie.reset();
		Eco.reset();
		Path.water.clear();
		Scripts.reset();
		day = 0;
		time = 0;
		buildingAllowed = false;
		lastTick = HG.NOW;
		level = new Level();
		level.restored = save != null;
		try {
			level.load(LEVEL);
			if (save != null) {
				Bldg.restorePool(save);
				// The town hall's hook ran when it was first placed
				if (Bldg.townhall != null) buildingAllowed = true;
			}
		}
		catch (IOException e) {
			// A broken save: a new game instead
			if (save != null) {
				start(null);
				return;
			}
			throw new RuntimeException("Cannot read " + LEVEL, e);
		}
		level.restored = false;
		// -1 first, so that a group left from an earlier start plays again
		Sound.setBackgroundLoopGroup(-1);
		Sound.setBackgroundLoopGroup(Settings.activeLoopGroup = 0);
	}

	public static void tick() {
		time += HG.NOW - lastTick;
		lastTick = HG.NOW;
		day = time / DAY_LENGTH;
		level.animate();
		FX.playDueSounds();
	}
}

package com.hg.townsmen6.sound;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.R;
import com.hg.townsmen6.HG;

/**
 * Background loops by group, and the effects.
 * Every effect id plays the one placeholder effect in res/raw.
 */
public class Sound {

	private static final int[] LOOPS = { R.raw.loop0 };	// Loop of each group

	private static int loopGroup = -1;
	public static MediaPlayer loop;	// The playing loop, or null
	public static SoundPool effects;	// Made at the first effect
	private static int effect;

	public static void setBackgroundLoopGroup(final int group) {
		if (group == loopGroup) return;
		loopGroup = group;
		stopLoop();
		// Option 2: music
		if (group == -1 || HG.getOption(2) == 0) return;
		loop = MediaPlayer.create(J2MEActivity.getInstance(), LOOPS[group]);
		if (loop == null) return;
		loop.setLooping(true);
		loop.start();
	}

	/** Stops the loop and the effects; the loop group is kept. */
	public static void stopAll() {
		stopLoop();
		if (effects != null) effects.autoPause();
	}

	public static void play(final int id) {
		// Option 3: effects
		if (HG.getOption(3) == 0) return;
		if (effects == null) {
			effects = new SoundPool.Builder().setMaxStreams(4).build();
			effect = effects.load(J2MEActivity.getInstance(), R.raw.effect, 1);
		}
		effects.play(effect, 1f, 1f, 1, 0, 1f);
	}

	private static void stopLoop() {
		if (loop == null) return;
		loop.stop();
		loop.release();
		loop = null;
	}
}

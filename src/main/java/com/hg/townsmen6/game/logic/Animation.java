/*
 * Frame counter for a detail. advance, called on each tick through Level.animate, steps the frame
 * and wraps it at the frame count of its kind.
 */
package com.hg.townsmen6.game.logic;

public class Animation {

	public static final int CONTINUOUS = 0;
	public static final int WINDMILL = 1;
	public static final int CHIMNEY = 2;
	public static final int RESEARCH = 3;
	/**
	 * Indexed by kind, so kind must be 0 to 3.
	 */
	private static final int[] FRAMES = { 4, 4, 6, 3 };	// Frames of each kind

	public int kind;
	public int frame;
	public boolean running;

	/**
	 * Leaves kind at 0 (CONTINUOUS) and frame at 0.
	 */
	public Animation(final boolean running) {
		this.running = running;
	}

	public Animation(final int kind) {
		this(true);
		load(kind);
	}

	public void load(final int kind) {
		this.kind = kind;
		frame = 0;
	}

	public void stop() {
		running = false;
		frame = 0;
	}

	/** One tick. */
	public void advance() {
		// For example, WINDMILL has 4 frames and cycles 0, 1, 2, 3, 0. A stopped animation stays
		// at 0.
		if (running) frame = (frame + 1) % FRAMES[kind];
	}
}

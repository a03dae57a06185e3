package com.hg.townsmen6.game.logic;

/**
 * Something that takes tiles of the level.
 */
public interface Placeable {
	/** Sets the position; true if it may be placed there. */
	boolean validate(int x, int y);

	boolean place();
}

package com.hg.townsmen6.game.gui;

import com.hg.townsmen6.game.logic.Bldg;

/**
 * The state of the game screen; the screen itself is drawn by the game view.
 */
public class Gui {

	public static final int STATE_GAME = 0;
	public static final int STATE_MANAGEMENT = 1;	// Managing Gui.clickBldg

	public static int state = STATE_GAME;
	public static Bldg clickBldg;
	public static int camX;
	public static int camY;

	public static void setState(final int s) {
		state = s;
	}

	public static void enterManagementState() {
		state = STATE_MANAGEMENT;
	}

	public static void enterManagementState(Bldg b) {
		clickBldg = b;
		state = STATE_MANAGEMENT;
	}

	public static boolean isManaging(Bldg b) {
		return state == STATE_MANAGEMENT && clickBldg == b;
	}
}

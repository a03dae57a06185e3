package com.hg.townsmen6.game.content;

import android.widget.Toast;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.util.Language;

/**
 * The level's script: tips and hooks.
 */
public class Scripts {

	private static final int TIP_TEXTS = 280;	// Language id of tip 0
	private static boolean[] tipShown = new boolean[8];

	/** Shows tip n once a game. */
	public static void showTip(final int n) {
		if (tipShown[n]) return;
		tipShown[n] = true;
		Toast.makeText(J2MEActivity.getInstance(), Language.get(TIP_TEXTS + n), Toast.LENGTH_LONG).show();
	}

	/** The user's town hall stands: building is allowed from now on. */
	public static void hookTownhallPlaced() {
		Game.buildingAllowed = true;
	}

	public static void reset() {
		tipShown = new boolean[8];
	}
}

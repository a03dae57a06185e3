package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.game.content.Data;

/**
 * The royals.
 */
public class Ai {

	/** Moves a royal into a royal barracks with room, or onto the street. */
	public static void findHome(Townie t) {
		for (int i = 0; i < Bldg.royalbarracks.size(); i++) {
			Bldg b = (Bldg)Bldg.royalbarracks.elementAt(i);
			if (b.garrison < Data.getMaxGarrison(b.type, b.tech)) {
				t.setHome(b);
				return;
			}
		}
		t.setHome(null);
	}
}

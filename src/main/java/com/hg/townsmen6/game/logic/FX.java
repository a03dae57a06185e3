package com.hg.townsmen6.game.logic;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Vectir;

/**
 * Effects due at a time of the HG.NOW clock.
 */
public class FX {

	private static Vectir sounds = new Vectir(8);	// Pairs of due time and sound id

	public static void enqueueSound(final int time, final int id) {
		sounds.addElement(time);
		sounds.addElement(id);
	}

	public static void playDueSounds() {
		for (int i = 0; i < sounds.size(); i += 2) {
			if (sounds.elementAt(i) > HG.NOW) continue;
			Sound.play(sounds.elementAt(i + 1));
			sounds.removeElementAt(i);
			sounds.removeElementAt(i);
			i -= 2;
		}
	}
}

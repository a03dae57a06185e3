package com.hg.townsmen6.game.logic;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Nearest buildings and water by tile distance.
 */
public class Path {

	public static Hashtable water = new Hashtable();	// Fisher Bldg -> its water tile, y * width + x

	public static Bldg findNearestDepot(Bldg b) {
		return findNearest(Bldg.depots, b);
	}

	public static Bldg findNearestFountain(Bldg b) {
		return findNearest(Bldg.fountains, b);
	}

	private static Bldg findNearest(Vector v, Bldg b) {
		Bldg best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < v.size(); i++) {
			Bldg o = (Bldg)v.elementAt(i);
			final int d = Math.abs(o.x - b.x) + Math.abs(o.y - b.y);
			if (d < bestDistance) {
				best = o;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Gives the fisher the nearest water tile that no other fisher has. */
	public static void allocateNearestWater(Bldg b) {
		water.remove(b);
		final Level l = Game.level;
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int y = 0; y < l.height; y++) {
			for (int x = 0; x < l.width; x++) {
				final int d = Math.abs(x - b.x) + Math.abs(y - b.y);
				if (d < bestDistance && l.isWater(x, y) && !water.contains(new Integer(y * l.width + x))) {
					best = y * l.width + x;
					bestDistance = d;
				}
			}
		}
		if (best != -1) water.put(b, new Integer(best));
	}

	/** Drops the depots and fountains found so far; they are looked up again. */
	public static void invalidateAll() {
		Bldg.resetDepots();
		Bldg.resetFountains();
	}
}

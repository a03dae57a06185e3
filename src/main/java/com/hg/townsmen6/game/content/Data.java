package com.hg.townsmen6.game.content;

import com.hg.townsmen6.game.logic.Bldg;

/**
 * Content tables. A stock is type << 16 | amount. Stock types: 0 gold, 1 wood, 2 stone, 3 tools,
 * 4 grain, 5 flour, 6 bread, 7 fish, 8 pork, 9 weapons, 10 ore, 11 books, 12 propagandies,
 * 13 soldiers, 14 water, 15 iron, 16 research, 17 workers.
 */
public class Data {

	public static final boolean[] ALLOWED = {
		true, true, true, true, true, true, true, true, true, true, true, true, true, true, true
	};
	public static final int[] STORAGE_DEPOT = { 20, 40, 60 };	// Storage added by a warehouse of each tech
	public static final int[] TOWNIES_HOUSES = { 2, 3, 4 };	// Men moving into houses of each tech

	// Workers by type and tech; houses: their women; town hall, warehouse, fountain, market: construction only
	private static final int[][] MAX_WORKERS = {
		{ 4, 4, 4 }, { 2, 3, 4 }, { 2, 2, 2 }, { 1, 2, 3 }, { 1, 2, 2 }, { 2, 4, 6 }, { 1, 2, 3 }, { 1, 2, 3 },
		{ 1, 2, 3 }, { 2, 3, 4 }, { 2, 3, 4 }, { 2, 2, 2 }, { 1, 2, 3 }, { 1, 1, 1 }, { 1, 1, 1 }
	};
	// Wood, stone and tools for each construction step, by type and tech
	private static final int[][][] COSTS = {
		{ { 10, 10, 0 }, { 12, 12, 4 }, { 16, 16, 8 } },	// Town hall
		{ { 6, 2, 0 }, { 8, 6, 0 }, { 10, 8, 2 } },	// Warehouse
		{ { 0, 4, 0 }, { 0, 6, 1 }, { 0, 8, 2 } },	// Fountain
		{ { 5, 0, 0 }, { 6, 4, 0 }, { 8, 6, 2 } },	// Houses
		{ { 6, 2, 0 }, { 6, 4, 1 }, { 8, 6, 2 } },	// Windmill
		{ { 6, 0, 0 }, { 6, 4, 0 }, { 8, 6, 2 } },	// Farm
		{ { 4, 3, 0 }, { 6, 4, 1 }, { 8, 6, 2 } },	// Bakery
		{ { 4, 4, 0 }, { 6, 6, 2 }, { 8, 8, 4 } },	// Forge
		{ { 4, 0, 0 }, { 6, 2, 0 }, { 8, 4, 2 } },	// Fisher
		{ { 3, 0, 0 }, { 4, 2, 0 }, { 6, 4, 2 } },	// Woodchuck
		{ { 4, 0, 0 }, { 6, 2, 1 }, { 8, 4, 2 } },	// Quarry
		{ { 6, 4, 0 }, { 8, 6, 1 }, { 10, 8, 2 } },	// Market
		{ { 8, 8, 2 }, { 10, 10, 4 }, { 12, 12, 6 } },	// University
		{ { 6, 4, 0 }, { 8, 6, 2 }, { 10, 8, 4 } },	// Coffeehouse
		{ { 6, 6, 2 }, { 8, 8, 4 }, { 10, 10, 6 } }	// Barracks
	};
	// Product stock type of the primary and secondary project, -1 for none
	private static final int[][] PRODUCTS = {
		{ -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 5, -1 }, { 8, 4 }, { 6, -1 }, { 3, 9 },
		{ 7, -1 }, { 1, -1 }, { 2, 15 }, { -1, -1 }, { 16, -1 }, { 12, -1 }, { 13, -1 }
	};

	public static int getMaxWorkers(final int type, final int tech) {
		return MAX_WORKERS[type][tech];
	}

	public static int getMaxGarrison(final int type, final int tech) {
		switch (type) {
			case Bldg.BARRACKS: return 4 + tech * 2;
			case Bldg.COFFEEHOUSE: return 3 + tech;
			default: return 0;
		}
	}

	/** Cost of the construction step to tech. */
	public static int[] getConstructionCost(final int type, final int tech) {
		return getCosts(type, tech, tech);
	}

	/** Cost of all construction steps up to tech. */
	public static int[] getCumulativeConstructionCost(final int type, final int tech) {
		return getCosts(type, 0, tech);
	}

	// Wood, stone, tools and one spare slot; -1 slots are free
	private static int[] getCosts(final int type, final int from, final int to) {
		int[] costs = { -1, -1, -1, -1 };
		for (int i = 0; i < 3; i++) {
			int amount = 0;
			for (int t = from; t <= to; t++) amount += COSTS[type][t][i];
			if (amount > 0) costs[i] = (i + 1) << 16 | amount;
		}
		return costs;
	}

	/** Element 0 is the product stock; null where the building has no such project. */
	public static int[] getTaskList(final int type, final int tech, final int project) {
		final int product = PRODUCTS[type][project];
		// A tech 0 quarry has no secondary project
		if (product == -1 || (type == Bldg.QUARRY && project == Bldg.PROJECT_SECONDARY && tech == 0)) return null;
		return new int[] { product << 16 };
	}

	public static int[] getConstructionTasklist() {
		return new int[] { -1 };	// Carries the materials from the depot
	}

	public static int[] getConstructionWoodchuckTasklist() {
		return new int[] { 1 << 16 };	// Cuts its own wood on the spot
	}
}

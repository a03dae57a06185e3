/*
 * Tests of Bldg placement, construction, workers, upgrades, demolition and factions on the level
 * that Main loads. setUp builds Main, so the royal barracks and a neutral farm already exist.
 * place asserts that validate accepts the tile before place claims it, and at reads the detail on
 * a tile from Game.level.taken. Costs are packed with the resource index in the upper 16 bits and
 * the amount in the lower 16.
 */
package com.hg.townsmen6.game.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.Main;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Language;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BldgTest {

	/**
	 * Resource 1 in the high half; OR in an amount, so WOOD | 10 is ten of resource 1, which
	 * Eco.stockpile[1] holds.
	 */
	private static final int WOOD = 1 << 16;
	private static final int STONE = 2 << 16;
	private Main main;
	private Bldg royal;
	private Bldg farm;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// The first royal barracks and the first neutral farm that Main's setup created.
		royal = (Bldg)Bldg.royalbarracks.firstElement();
		farm = (Bldg)Bldg.neutrals.firstElement();
	}

	private static Bldg place(Bldg b, int x, int y) {
		assertTrue(b.validate(x, y));
		b.place();
		return b;
	}

	private static Bldg build(int type, int tech, int x, int y) {
		return place(Bldg.make(type, tech, 0), x, y);
	}

	private static Detail at(int x, int y) {
		// taken is a flat row-major grid, so tile (x, y) is at index y * width + x.
		return (Detail)Game.level.taken[y * Game.level.width + x];
	}

	/**
	 * Adds n townies made with Townie.make(0), used here as free workers.
	 */
	private static void men(int n) {
		while (n-- > 0) Townie.make(0);
	}

	@Test
	public void makingEachType() {
		// Expected number of daughters for each type index from 0 to 14.
		int[] daughters = { 2, 2, 1, 1, 1, 3, 1, 1, 1, 1, 1, 4, 1, 1, 1 };
		for (int type = 0; type < Bldg.TYPES; type++) {
			// The flagged make gives a construction site; only the town hall is finished at once,
			// and every other site shows the construction image on its first daughter.
			Bldg site = Bldg.make(type, 0, 0, true);
			assertEquals(daughters[type], site.daughters.length);
			assertEquals(type == Bldg.TOWNHALL, site.constructionFinished());
			if (type != Bldg.TOWNHALL) assertEquals(HG.getImage("IMG_DETAIL_CONSITE"), site.daughters[0].data);
			// Without the flag, the first daughter's data is 0.
			assertEquals(0, Bldg.make(type, 0, 0).daughters[0].data);
		}
		// A fresh farm has an empty slot at index 1, while the neutral farm already holds
		// extension type 112 at index 2.
		assertNull(Bldg.make(Bldg.FARM, 0, 0).daughters[1]);
		assertEquals(112, farm.daughters[2].type);
		assertFalse(Bldg.make(Bldg.WINDMILL, 0, 0).daughters[0].animation.running);
		assertEquals(Animation.CHIMNEY, Bldg.make(Bldg.HOUSES, 0, 0).daughters[0].animation.kind);
		assertEquals(Animation.RESEARCH, Bldg.make(Bldg.UNIVERSITY, 0, 0).daughters[0].animation.kind);
		assertTrue(Bldg.make(Bldg.FOUNTAIN, 0, 0).hasPermaAnim);
	}

	@Test
	public void placing() {
		Bldg warehouse = build(Bldg.WAREHOUSE, 0, 5, 5);
		// The warehouse's second part sits one tile left of its anchor (5, 5).
		assertSame(warehouse.daughters[1], at(4, 5));
		Bldg market = build(Bldg.MARKET, 0, 5, 12);
		assertSame(market.daughters[2], at(4, 13));
		assertFalse(Bldg.make(Bldg.HOUSES, 0, 0).validate(4, 5));	// Taken
		assertFalse(Bldg.make(Bldg.HOUSES, 0, 0).validate(10, 7));	// Rock
		assertFalse(Bldg.make(Bldg.HOUSES, 0, 0).validate(1, 1));	// Water
		assertFalse(Bldg.make(Bldg.BARRACKS, 0, 1).validate(0, 6));	// Royal at the border
		assertTrue(Bldg.make(Bldg.HOUSES, 0, 0).validate(0, 6));
		// The neutral farm placed its extensions next to it
		for (int i = 1; i < 3; i++) assertEquals(1, Math.abs(farm.daughters[i].getX() - 7) + Math.abs(farm.daughters[i].getY() - 7));
	}

	@Test
	public void townhallConvertsNeutralsAndRunsTheHook() {
		// Building is locked until a town hall stands.
		assertFalse(Game.buildingAllowed);
		Bldg townhall = build(Bldg.TOWNHALL, 0, 4, 10);
		assertSame(townhall, Bldg.townhall);
		assertSame(townhall.daughters[1], at(4, 11));
		assertTrue(Game.buildingAllowed);
		// The town hall moves every neutral into faction 0, so the neutral farm now counts as one
		// committed player farm.
		assertTrue(Bldg.neutrals.isEmpty());
		assertEquals(0, farm.faction);
		assertEquals(1, Bldg.committed[Bldg.FARM][0]);
	}

	@Test
	public void constructionSite() {
		Bldg site = place(Bldg.make(Bldg.BAKERY, 1, 0, true), 3, 4);
		// Bakery tech 1 costs ten wood, seven stone and one of resource 3, ending with -1; its
		// construction is 18.
		assertArrayEquals(new int[] { WOOD | 10, STONE | 7, 3 << 16 | 1, -1 }, site.costs);
		assertEquals(18, site.construction);
		// A new site opens in the management GUI and stays idle until workers arrive.
		assertTrue(Gui.isManaging(site));
		assertTrue(Bldg.idles.contains(site));

		Bldg fisher = place(Bldg.make(Bldg.FISHER, 0, 0, true), 4, 1);
		// With three wood in stock, getMaterial gives 2 and then 1, warning as stock drains, then
		// 0 with a critical icon while one wood is still owed.
		Eco.stockpile[1] = 3;
		assertEquals(WOOD | 2, fisher.getMaterial());
		assertEquals(WOOD | 1, fisher.getMaterial());
		assertEquals(HG.getImageFrame("FRM_STATUS_QUEST_WARN"), fisher.iconStates.elementAt(0));
		assertEquals(0, fisher.getMaterial());
		assertEquals(HG.getImageFrame("FRM_STATUS_QUEST_CRIT"), fisher.iconStates.elementAt(0));
		assertEquals(WOOD | 1, fisher.costs[0]);
		// The first construct(3) leaves the fisher unfinished and uncommitted; the second finishes
		// it, counting and committing one fisher and clearing the site image.
		fisher.construct(3);
		assertEquals(0, Bldg.committed[Bldg.FISHER][0]);
		fisher.construct(3);
		assertTrue(fisher.constructionFinished());
		assertEquals(1, Bldg.counts[Bldg.FISHER][0]);
		assertEquals(1, Bldg.committed[Bldg.FISHER][0]);
		assertEquals(0, fisher.daughters[0].data);
		assertEquals(Integer.valueOf(0 * 16 + 4), Path.water.get(fisher));	// The nearest water
	}

	@Test
	public void commitEffects() {
		Bldg warehouse = build(Bldg.WAREHOUSE, 0, 5, 5);
		// A warehouse raises storage to 50 and becomes a depot, which the fountain then takes as
		// its own.
		assertEquals(50, Eco.maxstorage);
		assertTrue(Bldg.depots.contains(warehouse));
		Bldg fountain = build(Bldg.FOUNTAIN, 0, 3, 3);
		fountain.allocateDepot();
		assertSame(warehouse, fountain.depot);
		assertTrue(Bldg.fountains.contains(fountain));

		// One townie waiting for a home.
		men(1);
		Bldg houses = build(Bldg.HOUSES, 0, 3, 5);
		assertSame(houses, houses.workers[0].home);
		// The houses take in the homeless man and add one woman.
		assertEquals(1, Townie.women.size());
		assertTrue(Townie.homeless.isEmpty());
		int inhabitants = 0;
		for (int i = 0; i < Townie.townies.size(); i++) if (((Townie)Townie.townies.elementAt(i)).home == houses) inhabitants++;
		// Inhabitants are Data.TOWNIES_HOUSES[0] plus the one who moved in.
		assertEquals(Data.TOWNIES_HOUSES[0] + 1, inhabitants);

		// Five soldiers meet a barracks for four, so one stays in soldiers_homeless.
		for (int i = 0; i < 5; i++) Townie.make(2);
		Bldg barracks = build(Bldg.BARRACKS, 0, 12, 7);
		assertEquals(4, barracks.garrison);
		assertEquals(1, Townie.soldiers_homeless.size());
		assertTrue(Bldg.barracks.contains(barracks));

		men(2);
		// A player farm gets both extension types from getExtensions, placed to its right; place
		// is called again once they are added.
		Bldg userFarm = Bldg.make(Bldg.FARM, 0, 0);
		assertTrue(userFarm.validate(3, 11));
		userFarm.place();
		for (int i = 0; i < 2; i++) {
			Detail d = (Detail)userFarm.makeExtension(userFarm.getExtensions()[i]);
			assertTrue(d.validate(4 + i, 11));
			userFarm.addExtension(d);
			d.place();
		}
		userFarm.place();
		// The first worker goes to the type-96 extension and the second to the type-112 one, whose
		// tasklist starts with 4 << 16.
		userFarm.addWorker();
		userFarm.assignTasklists();
		assertEquals(1, userFarm.getPrimaryProjectWorkers());
		assertEquals(1, userFarm.getSecondaryProjectWorkers());
		assertEquals(96, userFarm.workers[0].resource.type);
		assertEquals(112, userFarm.workers[1].resource.type);
		assertEquals(4 << 16, userFarm.workers[1].tasklist[0]);

		// Placing a second town hall shows text 283 as a toast; a third adds no toast, so the
		// count stays 1.
		build(Bldg.TOWNHALL, 1, 13, 12);
		assertEquals(Language.get(283), ShadowToast.getTextOfLatestToast());
		build(Bldg.TOWNHALL, 1, 13, 14);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void workers() {
		Bldg bakery = build(Bldg.BAKERY, 1, 3, 4);
		men(3);
		// A bakery with two places keeps two of the three offered workers, and the third stays a
		// slacker.
		bakery.addWorker();
		bakery.addWorker();
		bakery.addWorker();
		assertEquals(2, bakery.getWorkers());
		assertEquals(1, Townie.slackers.size());
		// The bakery stays off the idle list while any worker remains; removing the last makes it
		// idle and returns all three townies to slackers.
		bakery.removeWorker();
		assertFalse(Bldg.idles.contains(bakery));
		bakery.removeWorker();
		assertTrue(Bldg.idles.contains(bakery));
		assertEquals(3, Townie.slackers.size());
		assertEquals(2, bakery.getPrimaryProjectCapacity());
		assertEquals(0, bakery.getSecondaryProjectCapacity());
		// A quarry's secondary capacity is 0 at tech 0 and 3 at tech 1.
		assertEquals(0, build(Bldg.QUARRY, 0, 3, 5).getSecondaryProjectCapacity());
		assertEquals(3, build(Bldg.QUARRY, 1, 3, 6).getSecondaryProjectCapacity());
		// A warehouse has no workers to manage.
		assertFalse(build(Bldg.WAREHOUSE, 0, 5, 5).workersManageable());
		// A site takes a slacker at once
		Bldg site = place(Bldg.make(Bldg.FORGE, 0, 0, true), 13, 7);
		assertEquals(1, site.getWorkers());
		assertEquals(1, site.getPrimaryProjectCapacity());
		assertFalse(Bldg.idles.contains(site));
	}

	@Test
	public void upgradeAndDowngrade() {
		Bldg bakery = build(Bldg.BAKERY, 0, 3, 4);
		// Upgrading to tech 1 restarts construction at 11 and takes the bakery out of committed.
		bakery.upgrade();
		assertEquals(1, bakery.tech);
		assertEquals(11, bakery.construction);
		assertEquals(0, Bldg.committed[Bldg.BAKERY][0]);
		bakery.costs[0] -= 2;	// Two wood delivered
		// Downgrading mid-upgrade refunds the two delivered wood but no stone, since none came,
		// and restores tech 0, finished and committed.
		bakery.downgrade();
		assertEquals(0, bakery.tech);
		assertTrue(bakery.constructionFinished());
		assertEquals(2, Eco.stockpile[1]);
		assertEquals(0, Eco.stockpile[2]);
		assertEquals(1, Bldg.committed[Bldg.BAKERY][0]);

		Bldg userFarm = Bldg.make(Bldg.FARM, 0, 0);
		assertTrue(userFarm.validate(3, 11));
		userFarm.place();
		for (int i = 1; i < 5; i++) {
			// The farm is upgraded before its third field is added.
			if (i == 3) userFarm.upgrade();
			Detail d = Detail.makeField(userFarm);
			assertTrue(d.validate(3 + i, 11));
			userFarm.addExtension(d);
			d.place();
		}
		userFarm.place();
		assertEquals(10, userFarm.construction);
		// Downgrading drops the fields added after the upgrade: three daughters remain, and tiles
		// (6, 11) and (7, 11) are free.
		userFarm.downgrade();
		assertEquals(3, userFarm.daughters.length);
		assertFalse(at(6, 11) != null || at(7, 11) != null);
		// Below the initial tech it is pulled down
		bakery.downgrade();
		assertFalse(Bldg.pool.contains(bakery));
	}

	@Test
	public void demolition() {
		Bldg site = place(Bldg.make(Bldg.WAREHOUSE, 0, 0, true), 5, 5);
		site.costs[0] -= 2;	// Two of six wood delivered
		// Destroying a site refunds only what was delivered, leaves a ruin of type 32, removes the
		// site from the pool and vibrates.
		site.destroy();
		assertEquals(2, Eco.stockpile[1]);
		assertEquals(0, Eco.stockpile[2]);
		assertEquals(32, at(4, 5).type);
		assertFalse(Bldg.pool.contains(site));
		assertTrue(shadowOf((Vibrator)main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// A destroyed quarry leaves type 16 on its tile instead.
		build(Bldg.QUARRY, 0, 3, 4).destroy();
		assertEquals(16, at(3, 4).type);

		for (int i = 0; i < 4; i++) Townie.make(2);
		Bldg first = build(Bldg.BARRACKS, 0, 12, 7);
		Bldg second = build(Bldg.BARRACKS, 0, 12, 9);
		// The four soldiers move to the remaining barracks, so the soldier at index 3 now lives
		// there.
		first.destroy();
		assertEquals(4, second.garrison);
		assertSame(second, ((Townie)Townie.soldiers.elementAt(3)).home);
		for (int i = 0; i < 3; i++) Townie.make(3);
		// The three townies made with kind 3 lose their home with the coffeehouse.
		build(Bldg.COFFEEHOUSE, 0, 3, 6).destroy();
		assertEquals(3, Townie.propagandies_homeless.size());

		// A second barracks in faction 1 takes in the royal soldier once the first royal barracks
		// is destroyed.
		Bldg other = place(Bldg.make(Bldg.BARRACKS, 0, 1), 13, 13);
		Townie r = Townie.make(4);
		r.setHome(royal);
		royal.destroy();
		assertSame(other, r.home);
		assertEquals(1, other.garrison);
		assertFalse(Bldg.royalbarracks.contains(royal));
	}

	@Test
	public void factionsNamesGarrisonsExtensions() {
		// revoke and then setFaction move a building between faction lists: the farm becomes a
		// committed player farm, and the barracks joins royalbarracks.
		farm.revoke();
		farm.setFaction(0);
		assertFalse(Bldg.neutrals.contains(farm));
		assertEquals(1, Bldg.committed[Bldg.FARM][0]);
		Bldg barracks = build(Bldg.BARRACKS, 0, 12, 7);
		barracks.revoke();
		barracks.setFaction(1);
		assertTrue(Bldg.royalbarracks.contains(barracks));

		// getName adds tech numerals, also names detail types 96 and 32, and gives null for an
		// unknown type.
		assertEquals("Farm II", Bldg.getName(Bldg.FARM, 1));
		assertEquals("Pigsty", Bldg.getName(96, 0));
		assertEquals("Ruin", Bldg.getName(32, 0));
		assertNull(Bldg.getName(200, 0));
		royal.garrison = 3;
		// 13 in the upper 16 bits and the garrison count, 3, in the lower; a farm has no garrison,
		// so -1.
		assertEquals(13 << 16 | 3, royal.getGarrison());
		assertEquals(-1, farm.getGarrison());
		assertArrayEquals(new int[] { 96, 112 }, farm.getExtensions());
		assertNull(royal.getExtensions());

		Bldg userFarm = Bldg.make(Bldg.FARM, 0, 0);
		// A new farm accepts a pigsty but refuses both fields.
		assertTrue(userFarm.addExtension(Detail.makePigsty(userFarm)));
		assertFalse(userFarm.addExtension(Detail.makeField(userFarm)));
		assertFalse(userFarm.addExtension(Detail.makeField(userFarm)));

		// The neutral farm can't be demolished until the town hall converts it, and a building
		// from makeCrucial can't be demolished at all.
		assertFalse(farm.demolishable());
		build(Bldg.TOWNHALL, 0, 4, 10);
		assertTrue(farm.demolishable());
		assertFalse(Bldg.makeCrucial(Bldg.HOUSES, 0, 0).demolishable());
	}
}

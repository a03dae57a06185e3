/*
 * Keeps the game's buildings: each Bldg is one building made of Detail daughters, with daughter 0
 * as its entrance and main image. A building goes make → validate → place; place either commits a
 * finished building or starts construction, and construct() commits it once the remaining material
 * count reaches zero. Static vectors (pool, depots, fountains, barracks, coffeehouses,
 * royalbarracks, neutrals, idles) and the counts/committed tables are shared by every instance and
 * kept in step by commit() and revoke(), which must stay paired. Workers, project split,
 * construction materials, status icons and save-game serialization are all handled per instance.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.game.content.Scripts;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.Vectir;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** 
 * Buildings.
 * Each building consists of one or more daughters.
 * All members are (package) public for easy access - *use with care*
 */
public class Bldg implements Placeable {

	// WARNING: Don't change the order of the building types - the type is written to saved games!
	public static final int TOWNHALL	= 0;
	/**
	 * Each type constant doubles as a row index into counts/committed, as an index into bldgnames,
	 * and as the byte written by serialize(), so the values must stay 0..TYPES-1.
	 */
	public static final int WAREHOUSE	= 1;
	public static final int FOUNTAIN	= 2;
	public static final int HOUSES		= 3;
	public static final int WINDMILL	= 4;
	public static final int FARM		= 5;	// ATTN: Acts as a project manager for two projects at a time (primary/secondary)
	public static final int BAKERY		= 6;
	public static final int FORGE		= 7;
	public static final int FISHER		= 8;
	public static final int WOODCHUCK	= 9;
	public static final int QUARRY		= 10;
	public static final int MARKET		= 11;
	public static final int UNIVERSITY	= 12;
	public static final int COFFEEHOUSE	= 13;
	public static final int BARRACKS	= 14;
	
	// Construction states
	public static final int CONSTRUCTION_NEW = -1;	// Init for new construction
	/**
	 * Both values are negative so constructionFinished() (construction == 0) is false for them;
	 * initConstruction() treats any value other than CONSTRUCTION_NEW as an upgrade.
	 */
	public static final int CONSTRUCTION_UPGRADE = -2;	// Init for upgrading construction
	/**
	 * getMaterial() requests at most this many units of an ordinary material per call, e.g. an
	 * entry with 5 wood yields 2, then 2, then 1.
	 */
	private static final int CONSTRUCTION_RATE = 2;	// Maximum amount of a material taken at once

	/**
	 * Radius handed to Game.level.place() when a non-player farm auto-places its pigsties and
	 * fields.
	 */
	private static final int FARM_AUTO_PROXIMITY = 128;
	/**
	 * Age in Game.time units after which pruneIcons() drops a status icon that has not been
	 * refreshed by addStatusIcon().
	 */
	private static final int ICON_PRUNE_TIME = 5000;
	private static final int MAX_ICONS_PER_LINE = 3;
	/**
	 * Initial capacity and growth step of the pool and idles vectors; the INFRASTRUCTURE pair does
	 * the same for the smaller lists.
	 */
	private static final int REGISTRY_SIZE = 32;
	private static final int REGISTRY_GROW = 16;
	private static final int INFRASTRUCTURE_SIZE = 8;
	private static final int INFRASTRUCTURE_GROW = 4;

	public static final int LEVEL0 = 0;
	public static final int LEVEL1 = 1;
	public static final int LEVEL2 = 2;
	/**
	 * Number of building types; sizes counts/committed and bounds getName()'s lookup into
	 * bldgnames.
	 */
	public static final int TYPES = 15;
	public static final int[] BUILD_MENU_ORDER = {
		TOWNHALL, HOUSES, FISHER, FARM, FOUNTAIN, WINDMILL, BAKERY, MARKET, UNIVERSITY, COFFEEHOUSE, BARRACKS, WAREHOUSE, FORGE, QUARRY, WOODCHUCK
	};
	/**
	 * Base language string id for each type; getName() adds tech to it, so the three tech levels
	 * of a type use consecutive ids.
	 */
	public static int [] bldgnames = {
		29, 33, 36, 21, 39, 11, 2, 18, 15, 40, 26, 24, 32, 8, 5
	};
	/**
	 * Every placed building, whatever its faction; place() adds it once, destroy() removes it, and
	 * the save game writes this list in order.
	 */
	protected static Vector pool = new Vector(REGISTRY_SIZE, REGISTRY_GROW);	// Bldg pool - keeps all buildings in one list!
	// Auxiliary lists for faster acessing
	public static Vector depots      = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);		// Points to depots in Bldg.pool[]
	public static Vector fountains   = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);
	public static Vector barracks    = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);
	public static Vector coffeehouses = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);
	public static Vector royalbarracks = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);
	public static Vector neutrals    = new Vector(INFRASTRUCTURE_SIZE, INFRASTRUCTURE_GROW);
	/**
	 * A building may appear here more than once, which is why removals loop with while
	 * (idles.removeElement(this)) until none remain.
	 */
	public static Vector idles       = new Vector(REGISTRY_SIZE, REGISTRY_GROW);	// Idle buildings, that is, buildings that need at least one worker assigned
	// Fast-Access
	public static int[][] counts      = new int[TYPES][3];	// Includes construction sites
	/**
	 * Raised only when commit() sees a finished building and lowered by revoke() only for a
	 * finished one.
	 */
	public static int[][] committed   = new int[TYPES][3];	// Exclude construction sites
	/**
	 * Set by place() to the first player-faction town hall placed; clearPools() resets it.
	 */
	public static Bldg townhall;
	
	// Chimney positions
	public static final int[] CHIMNEYS_BAKERY_X      = { HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH0_X"),      HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH1_X"),      HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH2_X") };
	public static final int[] CHIMNEYS_BAKERY_Y      = { HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH0_Y"),      HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH1_Y"),      HG.getOffset("OFFSET_CHIMNEY_BAKERY_TECH2_Y") };
	public static final int[] CHIMNEYS_FORGE_X       = { HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH0_X"),       HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH1_X"),       HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH2_X") };
	public static final int[] CHIMNEYS_FORGE_Y       = { HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH0_Y"),       HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH1_Y"),       HG.getOffset("OFFSET_CHIMNEY_FORGE_TECH2_Y") };
	public static final int[] CHIMNEYS_HOUSES_X      = { HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH0_X"),      HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH1_X"),      HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH2_X") };
	public static final int[] CHIMNEYS_HOUSES_Y      = { HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH0_Y"),      HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH1_Y"),      HG.getOffset("OFFSET_CHIMNEY_HOUSES_TECH2_Y") };
	public static final int[] CHIMNEYS_COFFEEHOUSE_X = { HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH0_X"), HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH1_X"), HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH2_X") };
	public static final int[] CHIMNEYS_COFFEEHOUSE_Y = { HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH0_Y"), HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH1_Y"), HG.getOffset("OFFSET_CHIMNEY_COFFEEHOUSE_TECH2_Y") };
	// Projects
	public static final int PROJECT_PRIMARY   = 0;
	public static final int PROJECT_SECONDARY = 1;

	// Instance specific members
	public int x = Integer.MIN_VALUE;
	/**
	 * MIN_VALUE marks a building that has not yet been validated; validate() always overwrites
	 * both, even when it returns false.
	 */
	public int y = Integer.MIN_VALUE;
	public int type;
	public int tech;
	public int techInitial;
	public int faction;
	/**
	 * Material units still to be delivered; 0 means finished, CONSTRUCTION_NEW/UPGRADE are the
	 * start markers that initConstruction() replaces with the real total.
	 */
	public int construction;
	public int constructionInitial;
	/**
	 * Packed stock entries; -1 marks an empty slot, which addMaterial() and getMaterial() both
	 * rely on.
	 */
	public int[] costs;				// To keep track of undeleverd materials while the building is still being constructed
	public boolean crucial = false;	// Crucial Bldg may not be demolished at any time
	public Bldg fountain;
	public Bldg depot;
	/**
	 * Filled from index 0 with no gaps: addWorker() takes the first null slot and removeWorker()
	 * clears the last occupied one, so getWorkers() can stop at the first null.
	 */
	public Townie[] workers;
	/**
	 * For FARM, slot 0 is the farmhouse and slots 1.. hold pigsties and fields; MARKET and
	 * TOWNHALL/WAREHOUSE use several footprint tiles.
	 */
	public Detail[] daughters;
	public int garrison;		// Used by BARRACKS and COFFEEHOUSE
	public Fight fight;			// Fight declaration - needed for animation etc.
	/**
	 * Set elsewhere during rendering and cleared by clearRenderFlags(); paintOverlays() only draws
	 * overlays of buildings with the flag set.
	 */
	public boolean rendered;
	public boolean hasDetailAnim;
	public boolean hasPermaAnim;	// Animate Bldg at all times...
	public boolean animated;		// ...or only when occupied (false by default).
	/**
	 * The three icon lists are parallel: the same index holds the carry-icon frame, the status
	 * frame and the Game.time of the last refresh.
	 */
	public int iconLastUpdate;
	public Vectir iconStocks = new Vectir(5);
	public Vectir iconStates = new Vectir(5);
	public Vectir iconTimes  = new Vectir(5);
	/**
	 * Frame of the bobbing location marker, or -1 for none; paint() resets it to -1 once Game.time
	 * passes markerNext.
	 */
	public int marker = -1;		// Animated location marker
	public int markerNext = 0;

	/**
	 * Instances are only created through make(), which sets up the daughters for the type.
	 */
	private Bldg() {}

	/**
	 * Gives each worker the task list for its state: finished buildings use the type/tech/project
	 * list from Data, construction sites use the construction list. For a finished FARM it also
	 * pairs workers with extension patches, so project fields must already be set, as
	 * assignProjects() does before calling this.
	 */
	public void assignTasklists() {
		if (workers == null) return;
		int i, j;
		if (constructionFinished()) {
			for (i = 0; i < workers.length; i++) {
				if (workers[i] != null) workers[i].assignTasklist(Data.getTaskList(type, tech, workers[i].project));
			}
			// The sort and the capacity checks read daughters[i].type for every slot from 1, so
			// every extension slot is expected to hold a Detail here.
			if (type == FARM) {
				// Sort Farm daughters by type so primary project daughters (pigsties) precede secondary project daughters (fields).
				for (;;) {
					// Bubble sort over slots 1..end, leaving slot 0 (the farmhouse) in place; j
					// records whether a swap happened and the outer loop ends after a pass with
					// none.
					for (i = 1, j = 0; i < daughters.length - 1; i++) {
						if (daughters[i].type <= daughters[i + 1].type) continue;
						Detail tmp = daughters[i];
						daughters[i] = daughters[i + 1];
						daughters[i + 1] = tmp;
						j = 1;
					}
					if (j == 0) break;
				}
				// Assign primary workers to resource patches in order
				for (i = 1, j = 0; j < workers.length; j++) {
					if (workers[j] == null) break;
					if (workers[j].project == Bldg.PROJECT_PRIMARY) {
						workers[j].resource = daughters[i];
						i++;
					}
				}
				// Assign secondary workers to resource patches in reverse order
				for (i = daughters.length - 1, j = workers.length - 1; j >= 0; j--) {
					if (workers[j] != null && workers[j].project == Bldg.PROJECT_SECONDARY) {
						workers[j].resource = daughters[i];
						i--;
					}
				}
			}
			return;
		}
		// Construction
		if (type != WOODCHUCK) {
			for (i = 0; i < workers.length; i++) {
				if (workers[i] == null) return;
				workers[i].project = Bldg.PROJECT_PRIMARY;
				logMessage("Assigning a Construction Tasklist");
				workers[i].assignTasklist(Data.getConstructionTasklist());
			}
		}
		else {
			for (i = 0; i < workers.length; i++) {
				if (workers[i] == null) break;
				workers[i].project = Bldg.PROJECT_PRIMARY;
				// A tech 0 woodchuck site gets its own construction list; serialize() likewise
				// skips material accounting for that case.
				if (this.tech == 0) {
					logMessage("Assigning a Woodchuck Construction Tasklist");
					workers[i].assignTasklist(Data.getConstructionWoodchuckTasklist());
				}
				else {
					logMessage("Assigning a Construction Tasklist");
					workers[i].assignTasklist(Data.getConstructionTasklist());
				}
			}
		}
	}

	/**
	 * Marks the first p workers primary and the next s secondary, stopping at the first empty
	 * slot, then rebuilds task lists. When every slot is filled, p + s must not exceed
	 * workers.length.
	 */
	public void assignProjects(final int p, final int s) {
		for (int i = 0; i < p; i++) {
			if (workers[i] == null) return;
			workers[i].project = Bldg.PROJECT_PRIMARY;
		}
		for (int i = p; i < p + s; i++) {
			if (workers[i] == null) return;
			workers[i].project = Bldg.PROJECT_SECONDARY;
		}
		assignTasklists();
	}

	/**
	 * Counts the leading occupied slots, which equals the worker count because workers are kept
	 * packed from index 0.
	 */
	public int getWorkers() {
		int i;
		if (workers == null) return 0;
		for (i = 0; i < workers.length; i++) {
			if (workers[i] == null) return i;
		}
		return workers.length;
	}

	public int getMaxWorkers() {
		if (workers == null) return 0;
		return workers.length;
	}

	/**
	 * Sizes the worker array to Data.getMaxWorkers(type, tech), keeping the occupied prefix, then
	 * may pull one slacker in. Growing copies all current workers; shrinking keeps the first cap
	 * and releases the rest with setWork(null).
	 */
	public void initWorkers() {
		Townie[] t;
		int i;
		int cap = Data.getMaxWorkers(type, tech);
		// Resize
		if (workers == null) workers = new Townie[cap];
		else {
			// Houses rebuild their worker list from scratch: every worker is released and women
			// are also taken off the women list and the drawing order, since commit() creates new
			// ones.
			if (type == HOUSES) {
				// Reset all workers and drop the women
				for (i = 0; i < workers.length; i++) {
					if (workers[i] != null) {
						workers[i].setWork(null);
						if (workers[i].type == 1) {	// Woman
							Townie.women.removeElement(workers[i]);
							workers[i].removeFromDrawingOrder();
						}
						workers[i] = null;
					}
				}
			}
			t = workers;
			if (cap > t.length) {
				System.arraycopy(t, 0, workers = new Townie[cap], 0, t.length);
			}
			else if (cap < t.length) {
				workers = new Townie[cap];
				System.arraycopy(t, 0, workers, 0, workers.length);
				for (i = workers.length; i < t.length; i++) {
					if (t[i] != null) t[i].setWork(null);
				}
			}
		}
		// No auto-assignment on the first day for these buildings while the given stocks are present
		if (Game.level.restored) return;
		// On day 0, barracks and the coffeehouse/university are not staffed while the given
		// stockpile entries are above zero.
		if (Game.day == 0) {
			if (Eco.getStockpile(589824) > 0 && type == Bldg.BARRACKS) return;
		}
		if (Game.day == 0) {
			if (Eco.getStockpile(720896) > 0 && (type == Bldg.COFFEEHOUSE || type == Bldg.UNIVERSITY)) return;
		}
		// Only fills slot 0, i.e. only a building with no workers at all gets the automatic first
		// worker.
		if (Townie.slackers.size() > 0 && workers != null && workers.length > 0 && workers[0] == null) {
			logMessage("Auto-Assigning a worker from Townie.slackers");
			addWorker();
		}
	}

	/**
	 * Takes the first slacker into the first free slot and removes the building from idles. The
	 * project is primary while fewer primary workers exist than getPrimaryProjectCapacity(),
	 * otherwise secondary; e.g. a farm with 2 pigsties and 2 primary workers sends the next one to
	 * the fields.
	 */
	public void addWorker() {
		Townie t;
		int i, pws, sws;
		if (Townie.slackers.size() > 0) {
			t = (Townie)Townie.slackers.firstElement();
			pws = getPrimaryProjectWorkers();
			sws = getSecondaryProjectWorkers();
			for (i = 0; i < workers.length; i++) {
				if (workers[i] == null) {
					while (idles.removeElement(this));
					workers[i] = t;
					workers[i].setWork(this);
					if (pws < getPrimaryProjectCapacity()) workers[i].project = Bldg.PROJECT_PRIMARY;
					else workers[i].project = Bldg.PROJECT_SECONDARY;
					break;
				}
			}
		}
	}

	/**
	 * Seats the given Townie in the first free slot without setting its project; the slot search
	 * only runs while Townie.slackers is non-empty.
	 */
	public void addWorker(final Townie t) {
		int i;
		if (Townie.slackers.size() > 0) {
			for (i = 0; i < workers.length; i++) {
				if (workers[i] == null) {
					while (idles.removeElement(this));
					workers[i] = t;
					workers[i].setWork(this);
					break;
				}
			}
		}
	}

	/**
	 * Releases the highest-indexed worker, keeping the array packed; when that was slot 0 the
	 * building has no workers left and goes back on idles.
	 */
	public void removeWorker() {
		int i;
		for (i = workers.length - 1; i >= 0; i--) {
			if (workers[i] != null) {
				workers[i].setWork(null);
				workers[i] = null;
				if (i == 0 && !idles.contains(this)) idles.addElement(this);
				return;
			}
		}
	}

	public void removeAllWorkers() {
		int i;
		// The count is read once, then removeWorker() is called that many times, each call taking
		// the current last worker.
		for (i = getWorkers(); i > 0; i--) {
			removeWorker();
		}
	}

	/**
	 * The town hall never lets the player manage workers; warehouse and houses allow it only while
	 * they are construction sites.
	 */
	public boolean workersManageable() {
		switch (type) {
			case TOWNHALL: return false;
			case WAREHOUSE:
			case HOUSES: return !constructionFinished();
			default: return true;
		}
	}

	/**
	 * While under construction every slot counts as primary because all workers build; a finished
	 * FARM counts its pigsty extensions, others use the full slot count.
	 */
	public int getPrimaryProjectCapacity() {
		int count;
		int i;
		if (!constructionFinished()) return workers.length;
		switch (type) {
			case FARM:
				for (count = 0, i = 1; i < this.daughters.length; i++) {
					if (this.daughters[i].type == 96) count++;	// Pigsty
				}
				return count;
			default:
				return workers.length;
		}
	}

	/**
	 * Sites have no secondary capacity; a finished FORGE may put all slots on it, a FARM one per
	 * field, a QUARRY all slots from tech 1 on.
	 */
	public int getSecondaryProjectCapacity() {
		int count;
		int i;
		if (!constructionFinished()) return 0;
		switch (type) {
			case FORGE:
				return workers.length;
			case FARM:
				for (count = 0, i = 1; i < this.daughters.length; i++) {
					if (this.daughters[i].type == 112) count++;	// Field
				}
				return count;
			case QUARRY:
				return tech == 0 ? 0 : workers.length;
			default:
				return 0;
		}
	}

	public int getPrimaryProjectWorkers() {
		int i;
		int count;
		if (workers == null) return 0;
		for (i = count = 0; i < workers.length; i++) {
			if (workers[i] != null && workers[i].project == Bldg.PROJECT_PRIMARY) count++;
		}
		return count;
	}

	public int getSecondaryProjectWorkers() {
		int i;
		int count;
		if (workers == null) return 0;
		for (i = count = 0; i < workers.length; i++) {
			if (workers[i] != null && workers[i].project == Bldg.PROJECT_SECONDARY) count++;
		}
		return count;

	}

	/**
	 * Reads the stock id kept in the first entry of the primary task list; -1 when Data has no
	 * list for this type/tech.
	 */
	public int getPrimaryProjectStock() {
		int[] tasklist = Data.getTaskList(type, tech, Bldg.PROJECT_PRIMARY);
		if (tasklist == null) return -1;
		return tasklist[0];
	}

	public int getSecondaryProjectStock() {
		int[] tasklist = Data.getTaskList(type, tech, Bldg.PROJECT_SECONDARY);
		if (tasklist == null) return -1;
		return tasklist[0];
	}

	/**
	 * Books a delivered stock back into costs: an entry of the same stock type grows by the
	 * stock's amount, otherwise the first -1 slot takes it; with neither, the stock is dropped.
	 */
	public void addMaterial(int stock) {
		int i;
		// Check if stock already handled
		for (i = 0; i < costs.length; i++) {
			if (costs[i] != -1 && Eco.stockType(costs[i]) == Eco.stockType(stock)) {
				costs[i] += Eco.stockData(stock);
				return;
			}
		}
		// Find free slot
		for (i = 0; i < costs.length; i++) {
			if (costs[i] == -1) {
				costs[i] = stock;
				return;
			}
		}
		// No free slot found - stock lost
	}

	/**
	 * Takes up to one portion of an outstanding material for a builder and returns it packed as
	 * stock type plus amount, or 0. The scan starts after a random slot and wraps around, turning
	 * zero-amount entries into -1 on the way, so repeated calls spread across materials.
	 */
	public int getMaterial() {
		int i = Util.random(costs.length);
		int start = i;
		int stocktype;
		do {
			i = (i + 1) % costs.length;
			// Quick cleanup
			if (Eco.stockData(costs[i]) == 0) costs[i] = -1;
		}
		while (costs[i] == -1 && i != start);
		// No material found
		if (costs[i] == -1) return 0;
		// Init
		stocktype = costs[i];
		// Check availability
		int a, b;
		// For this stock type the full outstanding amount is requested at once; every other type
		// is capped at CONSTRUCTION_RATE.
		if (Eco.stockType(stocktype) == 1114112) {
			a = Eco.stockData(stocktype);	// Maximum amount of workers
			a = Eco.getStockYield(stocktype, a);
			if (a < Eco.stockData(stocktype)) {
				addStatusIcon(Eco.carryIcon[stocktype >> 16], HG.getImageFrame("FRM_STATUS_QUEST_WARN"));
			}
		}
		else {
			a = CONSTRUCTION_RATE;	// Maximum amount of (other) materials needed
			// Example: 5 units outstanding gives b = min(5, 2) = 2; if the stockpile yields only
			// 1, a = 1 and a warning icon is shown for that material.
			b = Math.min(Eco.stockData(stocktype), a);
			a = Eco.getStockYield(stocktype, b);
			if (a < b) {
				addStatusIcon(Eco.carryIcon[stocktype >> 16], HG.getImageFrame("FRM_STATUS_QUEST_WARN"));
			}
		}
		// Flag icon if no material is left
		if (a == 0) {
			addStatusIcon(Eco.carryIcon[stocktype >> 16], HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
			if (depot != null) depot.addStatusIcon(Eco.carryIcon[stocktype >> 16], HG.getImageFrame("FRM_STATUS_QUEST_CRIT"));
		}
		// Render stock obsolete
		if (a != 0) {
			// Subtracting a reduces only the amount part of the packed entry because a never
			// exceeds it; e.g. amount 5 taken 2 leaves the same type with 3, and the caller
			// receives that type with amount 2.
			stocktype -= a;
			if (Eco.stockData(stocktype) == 0) costs[i] = -1;
			else costs[i] = stocktype;
			return a | Eco.stockType(stocktype);
		}
		return 0;
	}

	/**
	 * Packs the garrison size with the stock id used for this building's occupants; -1 for types
	 * without a garrison.
	 */
	public int getGarrison() {
		switch (type) {
			case BARRACKS: return garrison | 851968;
			case COFFEEHOUSE: return garrison | 786432;
			default: return -1;
		}
	}

	/**
	 * Caches the nearest depot; resetDepots() clears these caches when the set of warehouses
	 * changes.
	 */
	public void allocateDepot() {
		depot = Path.findNearestDepot(this);
	}

	public void allocateFountain() {
		fountain = Path.findNearestFountain(this);
	}

	/**
	 * Turns the building into a construction site: a new building owes the cumulative cost of
	 * reaching its tech, an upgrade only the cost of this tech step. construction becomes the sum
	 * of all amounts, e.g. costs of 6 and 4 units give construction = constructionInitial = 10,
	 * and construct() counts it down.
	 */
	public void initConstruction() {
		logMessage("Bldg.initConstruction");
		int i;
		if (construction == CONSTRUCTION_NEW) {
			// New construction
			costs = Data.getCumulativeConstructionCost(type, tech);
			
			for (i = 0, construction = 0; i < costs.length; i++) {
				construction += Eco.stockData(costs[i]);
			}
			constructionInitial = construction;
		}
		else {
			// Upgrade
			costs = Data.getConstructionCost(type, tech);
			for (i = 0, construction = 0; i < costs.length; i++) {
				construction += Eco.stockData(costs[i]);
			}
			constructionInitial = construction;
		}
		// A site needs workers, so it is listed as idle before initWorkers() possibly assigns the
		// first one.
		if (!idles.contains(this)) idles.addElement(this);
        initWorkers();
        assignTasklists();
        counts[type][tech]++;
		// Enter construction state
		Gui.clickBldg = this;
		Gui.enterManagementState();
	}

	/**
	 * Used instead of initConstruction() when a saved level is restored: costs and construction
	 * come from the save, so only the lists, workers and counts are rebuilt.
	 */
	public void restoreConstruction() {
		if (!idles.contains(this)) idles.addElement(this);
		initWorkers();
        assignTasklists();
        counts[type][tech]++;
	}

	public boolean constructionFinished() {
		return construction == 0;
	}

	/**
	 * Lowers the outstanding material count, never below 0. On reaching 0 it lowers counts first
	 * because commit() raises it again together with committed, then refreshes the management
	 * screen if this building is open there.
	 */
	public void construct(final int amount) {
		logMessage("Bldg.construct(" + amount + "/" + construction + ")");
		construction = Math.max(construction - amount, 0);
		if (construction == 0) {
			counts[type][tech]--;
			commit();
			FX.enqueueSound(HG.NOW, 32);
			// Update Management State
			if (Gui.isManaging(this)) Gui.enterManagementState(this);
		}
	}

	/**
	 * Undoes the registrations made by commit() and initConstruction() for the building's faction,
	 * leaving the building object and its daughters in place. upgrade(), downgrade() and destroy()
	 * call it before changing or removing the building.
	 */
	public void revoke() {
		logMessage("Bldg.revoke()");
		animated = false;
		int i;
		Townie t;
		garrison = 0;
		if (Gui.clickBldg == this) Gui.setState(Gui.STATE_GAME);
		// Any faction other than 1 and 2 uses the default branch with full bookkeeping.
		switch (faction) {
			default:
				counts[type][tech]--;
				if (constructionFinished()) committed[type][tech]--;
				removeAllWorkers();
				while (idles.removeElement(this));
				switch (type) {
					case FOUNTAIN:
						Bldg.fountains.removeElement(this);
					    // Clears every building's cached fountain so each one looks up a fountain
					    // again without this one.
					    Bldg.resetFountains();
						break;
					case HOUSES:
						for (i = 0; i < Townie.townies.size(); i++) {
							t = (Townie)Townie.townies.elementAt(i);
							if (t.home == this) t.setHome(null);
						}
						break;
					case WAREHOUSE:
						// Only a finished warehouse was registered as a depot and added storage,
						// so only then is that undone and the stockpile clamped to the lower
						// limit.
						if (constructionFinished()) {
							Bldg.depots.removeElement(this);
							Bldg.resetDepots();
							Eco.maxstorage -= Data.STORAGE_DEPOT[tech];
							Eco.clampStockpile();
						}
						break;
					case COFFEEHOUSE:
						Bldg.coffeehouses.removeElement(this);
						for (i = 0; i < Townie.propagandies.size(); i++) {
							t = (Townie)Townie.propagandies.elementAt(i);
							if (t.home == this) t.setHome(null);
						}
						garrison = 0;
						// After evicting the residents, findPropagandieHomes() gives them a chance
						// to move into the remaining coffeehouses; barracks do the same for
						// soldiers.
						Townie.findPropagandieHomes();
						break;
					case BARRACKS:
						Bldg.barracks.removeElement(this);
						for (i = 0; i < Townie.soldiers.size(); i++) {
							t = (Townie)Townie.soldiers.elementAt(i);
							if (t.home == this) t.setHome(null);
						}
						garrison = 0;
						Townie.findSoldierHomes();
						break;
				}
				break;
			case 1:	// Royal
				logMessage("Revoked Royal Building.");
				if (type == BARRACKS) {
					logMessage("Actually, Royal Barracks. :)");
					Bldg.royalbarracks.removeElement(this);
				}
				break;
			case 2:	// Neutral
				Bldg.neutrals.removeElement(this);
				logMessage("Revoked NEUTRAL Building (NOP for now).");
				break;
		}
	}

	/**
	 * Registers a placed building for its faction: royal barracks and neutral buildings only join
	 * their lists, while other factions get workers sized and, once construction is finished,
	 * their counts and type-specific setup. Task lists are rebuilt at the end, so worker changes
	 * above must come first.
	 */
	public void commit() {
		logMessage("Bldg.commit()");
		int i, j, t;
		Townie tw;
		// Switches the images from construction site to finished building when construction is 0.
		applyDaughterImages();
		switch (faction) {
			default:
				break;
			case 1:	// Royal
				logMessage("Committed Royal Building.");
				if (type == BARRACKS) {
					logMessage("Royal Barracks, for that matter.");
					Bldg.royalbarracks.addElement(this);
				}
				return;
			case 2:	// Neutral
				Bldg.neutrals.addElement(this);
				logMessage("Committed NEUTRAL Building (NOP for now).");
				return;
		}
		initWorkers();
		if (constructionFinished()) {
			counts[type][tech]++;
			committed[type][tech]++;
			switch (type) {
				// Town hall, warehouse, fountain and market keep no workers: the worker array
				// becomes empty and the building leaves idles.
				case TOWNHALL:
					if (tech == 1) Scripts.showTip(3);
					removeAllWorkers();
					workers = new Townie[0];
					while (idles.removeElement(this));
					break;
				case WAREHOUSE:
					removeAllWorkers();
					workers = new Townie[0];
					while (idles.removeElement(this));
					Bldg.depots.addElement(this);
                    Bldg.resetDepots();
					Eco.maxstorage += Data.STORAGE_DEPOT[tech];
					break;
				case FOUNTAIN:
					removeAllWorkers();
					workers = new Townie[0];
					while (idles.removeElement(this));
                    // Cached fountains are cleared before this fountain is listed so every
                    // building searches again and can find the new one.
                    Bldg.resetFountains();
                    Bldg.fountains.addElement(this);
					break;
				case HOUSES:
					removeAllWorkers();
					while (idles.removeElement(this));
					// Collects women already working here into the worker slots, e.g. after a
					// restore, before the loop below fills every slot.
					for (t = 0, i = 0; i < Townie.women.size() && t < workers.length; i++) {
						tw = (Townie)Townie.women.elementAt(i);
						if (tw.work == this) workers[t++] = tw;
					}
					for (i = 0; i < workers.length; i++) {
						workers[i] = Townie.make(1);	// Woman
						workers[i].setHome(this);
						workers[i].setWork(this);
						workers[i].setPosition(x, y);
						workers[i].assignTasklist(Data.getTaskList(type, tech, Bldg.PROJECT_PRIMARY));
						// Each woman starts with a small random delay plus 50 per slot so they do
						// not leave the house together.
						workers[i].wait = Util.random(2, 15) + i * 50;
					}
					// Move in the inhabitants
					if (!Game.level.restored) {
						// On a fresh game the house takes in TOWNIES_HOUSES[tech] inhabitants,
						// using homeless townies first and creating new men once none are left.
						for (j = Data.TOWNIES_HOUSES[tech], i = 0; i < j; i++) {
							if (!Townie.homeless.isEmpty()) {
								tw = (Townie)Townie.homeless.firstElement();
								logMessage("Homeless removed from the streets.");
							}
							else {
								tw = Townie.make(0);	// Man
							}
							tw.setHome(this);
						}
					}
					break;
				case BARRACKS:
					// Remembers whether the barracks had a worker so the single slot can be
					// refilled from the slackers after the reset.
					i = getWorkers() > 0 ? 1 : 0;
					removeAllWorkers();
					workers = new Townie[1];
					if (i != 0) addWorker();
					i = 0;
					// Up to Data.getMaxGarrison soldiers move in, each taken from the front of the
					// homeless soldiers list.
					for (j = Data.getMaxGarrison(type, tech); i < j; i++) {
						if (!Townie.soldiers_homeless.isEmpty()) {
							tw = (Townie)Townie.soldiers_homeless.firstElement();
							tw.setHome(this);
							logMessage("Soldier assigned to garrison.");
							tw.wait = Util.random(2, 15) + i * 50;
						}
					}
					Bldg.barracks.addElement(this);
					break;
				case MARKET:
					removeAllWorkers();
					workers = new Townie[0];
					while (idles.removeElement(this));
					break;
				case COFFEEHOUSE:
					i = getWorkers() > 0 ? 1 : 0;
					removeAllWorkers();
					workers = new Townie[1];
					if (i != 0) addWorker();
					// Assign propagandies
					i = 0;
					for (j = Data.getMaxGarrison(type, tech); i < j; i++) {
						if (!Townie.propagandies_homeless.isEmpty()) {
							tw = (Townie)Townie.propagandies_homeless.firstElement();
							tw.setHome(this);
							logMessage("Popagandie assigned to coffeehouse.");
							tw.wait = Util.random(2, 15) + i * 50;
						}
					}
					Bldg.coffeehouses.addElement(this);
					break;
				case FARM:
					// Splits farm workers between pigsties and fields by current extension counts
					// before task lists are assigned.
					assignProjects(getPrimaryProjectCapacity(), getSecondaryProjectCapacity());
					break;
				case FISHER:
					Path.allocateNearestWater(this);
					break;
				case UNIVERSITY:
					break;
			}
		}
		assignTasklists();
	}

	/**
	 * Revokes the current registrations, raises tech and marks the building as an upgrade site,
	 * then places it again so place() runs initConstruction() with the cost of the new tech step
	 * only.
	 */
	public boolean upgrade() {
		revoke();
		tech++;
		// Init construction
		construction = CONSTRUCTION_UPGRADE;
		// Resize the Farm daughters to the new capacity
        if (type == FARM) {
			Detail[] d = daughters;
			daughters = new Detail[Data.getMaxWorkers(type, tech) + 1];
			System.arraycopy(d, 0, daughters, 0, d.length);
		}
		applyDaughterImages();
		return place();
	}

	/**
	 * Creates a building with the daughters its type needs and their images; construction stays 0,
	 * so the result counts as finished unless the caller changes it. FOUNTAIN and BARRACKS animate
	 * at all times, the chimney types only when animated is set.
	 */
	public static Bldg make(final int type, final int tech, final int faction) {
		Bldg b;
		b = new Bldg();
		b.faction = faction;
		b.tech = tech;
		b.techInitial = tech;
		b.type = type;
		switch (b.type) {
			case Bldg.TOWNHALL:
				b.daughters = new Detail[2];
				b.daughters[0] =  Detail.makeBldg(b);
				b.daughters[1] =  Detail.makeBldg(b);
				b.daughters[0].flags |= 8;
				break;
			case Bldg.WAREHOUSE:
				b.daughters = new Detail[2];
				b.daughters[0] =  Detail.makeBldg(b);
				b.daughters[1] =  Detail.makeBldg(b);
				b.daughters[0].flags |= 0x10;
				break;
			case Bldg.FOUNTAIN:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.hasPermaAnim = true;
				b.animated = true;
				b.daughters[0].animation = new Animation(true);
				b.daughters[0].animation.load(Animation.CONTINUOUS);
				break;
			case Bldg.WINDMILL:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.daughters[0].animation = new Animation(Animation.WINDMILL);
				b.daughters[0].animation.stop();
				break;
			case Bldg.HOUSES:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation(Animation.CHIMNEY);
				break;
			case Bldg.COFFEEHOUSE:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation(Animation.CHIMNEY);
				break;
			case Bldg.UNIVERSITY:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation(true);
				b.daughters[0].animation.load(Animation.RESEARCH);
				break;
			case Bldg.BARRACKS:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.hasPermaAnim = true;
				b.animated = true;
				b.daughters[0].animation = new Animation(true);
				b.daughters[0].animation.load(Animation.CONTINUOUS);
				break;
			case Bldg.MARKET:
				b.daughters = new Detail[4];
				b.daughters[0] = Detail.makeMarket(b);
				b.daughters[1] = Detail.makeMarket(b);
				b.daughters[2] = Detail.makeMarket(b);
				b.daughters[3] = Detail.makeMarket(b);
				break;
			case Bldg.FARM:
				// One extension slot per worker plus the farmhouse; non-player farms get them
				// right away, alternating pigsty (odd slots) and field (even slots), e.g. 4
				// workers give [farm, pigsty, field, pigsty, field].
				b.daughters = new Detail[Data.getMaxWorkers(b.type, b.tech) + 1];
				b.daughters[0] = Detail.makeFarm(b);
				if (faction != 0) for (int i = 1; i < b.daughters.length; i++) 
					b.daughters[i] = (i % 2 == 0 ? Detail.makeField(b) : Detail.makePigsty(b));
				break;
			case Bldg.FISHER:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeFisher(b);
				break;
			case Bldg.BAKERY:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation(Animation.CHIMNEY);
				break;
			case Bldg.WOODCHUCK:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				break;
			case Bldg.FORGE:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeBldg(b);
				b.hasDetailAnim = true;
				b.daughters[0].animation = new Animation(Animation.CHIMNEY);
				break;
			case Bldg.QUARRY:
				b.daughters = new Detail[1];
				b.daughters[0] = Detail.makeQuarry(b);
				break;
			default:
				break;
		}
		b.applyDaughterImages();
		return b;
	}

	/**
	 * With newConstruction the building becomes a new site, except a town hall, which is always
	 * made finished; the images are reapplied so the site graphic shows.
	 */
	public static Bldg make(final int type, final int tech, final int faction, final boolean newConstruction) {
		Bldg b;
		b = Bldg.make(type, tech, faction);
		if (type != Bldg.TOWNHALL && newConstruction) {
			b.construction = CONSTRUCTION_NEW;
			b.applyDaughterImages();
		}
		return b;
	}

	public static Bldg makeCrucial(final int type, final int tech, final int faction) {
		Bldg b;
		b = Bldg.make(type, tech, faction);
		b.crucial = true;
		return b;
	}

	/**
	 * Removes the building for good. For the player faction the full cumulative cost is returned
	 * minus what is still undelivered: a 10-unit cost with 4 units outstanding gives back 6. A
	 * quarry leaves a rock behind, every other type leaves a ruin on each daughter's tile.
	 */
	public void destroy() {
		// Return construction costs to stockpile if this is a user structure
		if (faction == 0) {
			Eco.addStockpile(Data.getCumulativeConstructionCost(type, tech));
			// If we destroy a site there are already some materials invested
			if (!constructionFinished() && costs != null) Eco.subStockpile(costs);
			Eco.clampStockpile();
		}
		Device.vibrate(1000);
		revoke();
		switch (type) {
			case QUARRY:
				daughters[0].revoke();
				// The rock is validated at the building's anchor, which is also where the quarry's
				// single daughter sits.
				Detail t = Detail.makeRock();
				t.validate(x, y);
				t.place();
				Bldg.pool.removeElement(this);
				break;
			default:
				// Royals living here look for a new home
				if (type == BARRACKS) {
					for (int i = 0; i < Townie.royals.size(); i++) {
						Townie tw = (Townie)Townie.royals.elementAt(i);
						if (tw.home == this) Ai.findHome(tw);
					}
				}
				for (int i = 0; i < daughters.length; i++) {
					if (daughters[i] != null) {
						// Init
						int x = daughters[i].getX();
						int y = daughters[i].getY();
						// Replace the old daughter with a ruin
						daughters[i].revoke();
						daughters[i] = Detail.makeRuin(false);
						daughters[i].validate(x, y);
						daughters[i].place();
					}
				}
				Bldg.pool.removeElement(this);
		}
	}

	public static void clearRenderFlags() {
		for (int i = 0; i < Bldg.pool.size(); i++) ((Bldg)Bldg.pool.elementAt(i)).rendered = false;
	}

	/**
	 * Empties every shared list and zeroes both count tables, e.g. before a level is loaded or
	 * restored.
	 */
	public static void clearPools() {
		townhall = null;
		Bldg.fountains.removeAllElements();
		Bldg.depots.removeAllElements();
		Bldg.pool.removeAllElements();
		Bldg.barracks.removeAllElements();
		Bldg.coffeehouses.removeAllElements();
		Bldg.royalbarracks.removeAllElements();
		Bldg.neutrals.removeAllElements();
		Bldg.idles.removeAllElements();
		for (int i = 0; i < counts.length; i++) {
			counts[i][0] = 0;
			counts[i][1] = 0;
			counts[i][2] = 0;
		}
		for (int i = 0; i < committed.length; i++) {
			committed[i][0] = 0;
			committed[i][1] = 0;
			committed[i][2] = 0;
		}
	}

	/**
	 * Clears each building's cached depot so the next lookup finds the nearest one among the
	 * current warehouses.
	 */
	public static void resetDepots() {
		for (int i = 0; i < Bldg.pool.size(); i++) ((Bldg)Bldg.pool.elementAt(i)).depot = null;
	}

	public static void resetFountains() {
		for (int i = 0; i < Bldg.pool.size(); i++) ((Bldg)Bldg.pool.elementAt(i)).fountain = null;
	}

	public Detail getEntrance() {
		return daughters[0];
	}

	/**
	 * Creates the extension detail for a pigsty or field id from getExtensions(); other ids give
	 * null.
	 */
	public Placeable makeExtension(int type) {
		switch (type) {
			case 96:	// Pigsty
				return Detail.makePigsty(this);
			case 112:	// Field
				return Detail.makeField(this);
			default:
				return null;
		}
	}

	public int[] getExtensions() {
		switch (type) {
			case FARM:
				return new int[] { 96, 112 };
			default:
				return null;
		}
	}

	/**
	 * Steps the building back one tech level, or destroys it when it is already at its initial
	 * tech. The worker count is saved before revoke() so that many slackers can be taken on again,
	 * bounded by the lower tech's capacity.
	 */
	public void downgrade() {
		int workers;

		if (this.tech == techInitial) {
			// Raised first because destroy() calls revoke(), which lowers committed for a finished
			// building.
			committed[type][tech]++;
			this.destroy();
			return;
		}

		workers = this.getWorkers();
		this.revoke();
		// Deliver additional costs
		if (costs != null) {
			// Refunds the cost of the current tech step; an unfinished upgrade first loses the
			// amount still undelivered, as in destroy().
			Eco.addStockpile(Data.getConstructionCost(type, tech));
			// If we downgrade a non-operative stockpile there are already some materials invested
			if (!this.constructionFinished()) Eco.subStockpile(costs);
			Eco.clampStockpile();
		}
		this.tech--;
		this.construction = 0;
		this.costs = null;
		switch (type) {
			case Bldg.FARM:
				Detail[] d = this.daughters;
				this.daughters = new Detail[Data.getMaxWorkers(type, tech) + 1];
				// The copy keeps the leading slots that fit the smaller capacity; extensions
				// beyond it are revoked from the map.
				System.arraycopy(d, 0, this.daughters, 0, this.daughters.length);
				for (int i = this.daughters.length; i < d.length; i++) {
					if (d[i] != null) d[i].revoke();
				}
				this.applyDaughterImages();
				break;
			case Bldg.FISHER:
				this.applyDaughterImages();
				Path.allocateNearestWater(this);
				break;
			default:
				this.applyDaughterImages();
				break;
		}

		// construction was set to 0 above, so commit() registers the building as finished at its
		// lower tech.
		this.commit();
		// Fill up workers - new capacity might be lower than the old one!
		for (int i = 0; i < workers && i < Data.getMaxWorkers(this.type, this.tech); i++) {
			this.addWorker();
		}
	}

	/**
	 * Puts an extension into the first free slot after the farmhouse and returns whether another
	 * free slot remains; e.g. with slots 1..4, filling slot 4 returns false.
	 */
	public boolean addExtension(Detail d) {
		int i;
		for (i = 1; i < daughters.length; i++) {
			if (daughters[i] == null) {
				daughters[i] = d;
				// Return true if there are still free extensions
				return i >= daughters.length - 1 ? false : true;
			}
		}
		// No free extensions available
		return false;
	}

	// Sets the building images, with the construction site image kept in data/aux until construction is finished
	public void applyDaughterImages() {
		// setImage() gives each daughter its finished image, with tech added to the frame for most
		// types; data/aux get the construction site image.
		switch (type) {
			case TOWNHALL:
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				daughters[1].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[1].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				if (tech != 2)	{
					daughters[0].setImage(HG.getImage("IMG_DETAIL_TOWNHALL0"), HG.getImageFrame("FRM_TOWNHALL0A") + tech);
					daughters[1].setImage(HG.getImage("IMG_DETAIL_TOWNHALL0"), HG.getImageFrame("FRM_TOWNHALL0B") + tech);
				}
				else {
					daughters[0].setImage(HG.getImage("IMG_DETAIL_TOWNHALL2"), HG.getImageFrame("FRM_TOWNHALL2A"));
					daughters[1].setImage(HG.getImage("IMG_DETAIL_TOWNHALL2"), HG.getImageFrame("FRM_TOWNHALL2B"));
				}
				break;
			case WAREHOUSE:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_WAREHOUSE"), HG.getImageFrame("FRM_WAREHOUSE0A") + tech);
				daughters[1].setImage(HG.getImage("IMG_DETAIL_WAREHOUSE"), HG.getImageFrame("FRM_WAREHOUSE0B") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				daughters[1].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[1].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case FOUNTAIN:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_FOUNTAIN"), HG.getImageFrame("FRM_FOUNTAIN0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				break;
			case HOUSES:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_HOUSES"), HG.getImageFrame("FRM_HOUSES0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case WINDMILL:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_WINDMILL"), 0);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case FARM:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_FARM"), HG.getImageFrame("FRM_FARM0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case FISHER:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_FISHER"), HG.getImageFrame("FRM_FISHER0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case QUARRY:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_QUARRY"), HG.getImageFrame("FRM_QUARRY0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case WOODCHUCK:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_WOODCHUCK"), HG.getImageFrame("FRM_WOODCHUCK0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				break;
			case MARKET:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0A"));
				daughters[1].setImage(HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0C"));
				daughters[2].setImage(HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0D"));
				daughters[3].setImage(HG.getImage("IMG_DETAIL_MARKET_STALLS"), HG.getImageFrame("FRM_MARKTSTAND0B"));
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				daughters[1].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[1].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				daughters[2].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[2].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				daughters[3].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[3].aux = HG.getImageFrame("FRM_CONSITE_SMALL");
				break;
			case UNIVERSITY:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_UNIVERSITY"), HG.getImageFrame("FRM_UNIVERSITY0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case COFFEEHOUSE:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_COFFEEHOUSE"), HG.getImageFrame("FRM_COFFEEHOUSE0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case FORGE:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_FORGE"), HG.getImageFrame("FRM_FORGE0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case BAKERY:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_BAKERY"), HG.getImageFrame("FRM_BAKERY0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
			case BARRACKS:
				daughters[0].setImage(HG.getImage("IMG_DETAIL_BARRACKS"), HG.getImageFrame("FRM_BARRACKS0") + tech);
				daughters[0].data = HG.getImage("IMG_DETAIL_CONSITE");
				daughters[0].aux = tech == 0 ? HG.getImageFrame("FRM_CONSITE_SMALL") : HG.getImageFrame("FRM_CONSITE_LARGE");
				break;
		}
		// A finished building drops the site image so only the real image remains.
		if (constructionFinished()) {
			daughters[0].data = 0;
			daughters[0].aux = 0;
		}
	}

	/**
	 * Hands the building to another faction after a fight; garrison resets only on a real change,
	 * and commit() registers it for the new owner.
	 */
	public void setFaction(final int f) {
		if (faction != f) garrison = 0;
		faction = f;
		commit();
		switch (faction) {
			case 1:
				logMessage("Royals won a fight!");
				break;
			case 0:
				logMessage("Rebels won a fight!");
				break;
		}		
	}

	// --------------------------------------------------------------------------------- //
	// Placeable

	public boolean place() {
		// Daughters
		switch (type) {
			// Invalidates all paths before the warehouse tiles are placed, since the new depot
			// changes them.
			case WAREHOUSE:
				Path.invalidateAll();
				for (int i = 0; i < daughters.length; i++) daughters[i].place();
				break;
			case FARM:
				daughters[0].place();
				// Non-player farms auto-place their extensions around the building; if any
				// daughter ends up unplaced, all daughters are removed again and false is
				// returned.
				if (faction != 0) {
					for (int i = 1; i < daughters.length; i++) Game.level.place(daughters[i], FARM_AUTO_PROXIMITY, this);
					for (int i = 0; i < daughters.length; i++) if (!daughters[i].isPlaced()) {
						for (int j = 0; j < daughters.length; j++) daughters[j].revoke();
						return false;
					}
				}
				else {
					// A player farm returns true at once when any extension slot is still empty,
					// so the construction steps and pool registration below run only once every
					// slot is filled.
					for (int i = 0; i < daughters.length; i++) {
						if (daughters[i] == null) return true;
					}
				}
				break;
			case TOWNHALL:
				for (int i = 0; i < daughters.length; i++) daughters[i].place();
				// The first player town hall placed becomes Bldg.townhall and turns every neutral
				// building into a player building through revoke() and setFaction(0).
				if (faction == 0 && townhall != this) {
					townhall = this;
					if (!Game.level.restored) Scripts.hookTownhallPlaced();
					// Convert neutral buildings to user buildings
					while (Bldg.neutrals.size() > 0) {
						Bldg b = (Bldg)Bldg.neutrals.firstElement();
						b.revoke();
						b.setFaction(0);
					}
				}
				break;
			default:
				for (int i = 0; i < daughters.length; i++) daughters[i].place();
		}
		// Manage construction
		if (constructionFinished()) {
			commit();
		}
		else {
			if (!Game.level.restored) initConstruction();
			else restoreConstruction();
		}
		// Reflect in Pool
		if (!Bldg.pool.contains(this)) Bldg.pool.addElement(this);
		return false;
	}

	/**
	 * Moves the building to (x, y) and checks that every footprint tile is valid for its daughter.
	 * Each daughter's validate() is called before the && so all daughters get their new position
	 * even after an earlier failure. Royal buildings are also refused on the outer one-tile
	 * border.
	 */
	public boolean validate(final int x, final int y) {
		this.x = x;
		this.y = y;
		boolean result = true;
		switch (faction) {
			case 1:
				// Royal structures must keep off the level border
				if (x < 1 || x >= Game.level.width - 1 || y < 1 || y >= Game.level.height - 1) {
					return false;
				}
		}
		switch (type) {
			case WAREHOUSE:
				// Multi-tile footprints extend to x - 1 and y + 1 from the anchor; the market
				// covers the full 2x2 block.
				result = daughters[0].validate(x, y) && result;
				result = daughters[1].validate(x - 1, y) && result;
				break;
			case TOWNHALL:
				result = daughters[0].validate(x, y) && result;
				result = daughters[1].validate(x, y + 1) && result;
				break;
			case MARKET:
				result = daughters[0].validate(x, y) && result;
				result = daughters[1].validate(x, y + 1) && result;
				result = daughters[2].validate(x - 1, y + 1) && result;
				result = daughters[3].validate(x - 1, y) && result;
				break;
			default:
				result = daughters[0].validate(x, y);
				break;
		}
		return result;
	}

	/**
	 * Draws the building's overlay at screen position (x, y) shifted by a per-type anchor: the
	 * marker, then either a fight, a royal crown, a sleep icon for an unstaffed building, or the
	 * stack of status icons.
	 */
	public void paint(Graphics g, int x, int y) {
		final int bx;
		final int by;
		switch (type) {
			case TOWNHALL:
				bx = HG.getOffset("OFFSET_TOWNHALL_STATUS_ICON_X");
				by = HG.getOffset("OFFSET_TOWNHALL_STATUS_ICON_Y");
				break;
			case WAREHOUSE:
				bx = HG.getOffset("OFFSET_WAREHOUSE_STATUS_ICON_X");
				by = HG.getOffset("OFFSET_WAREHOUSE_STATUS_ICON_Y");
				break;
			case MARKET:
				bx = HG.getOffset("OFFSET_MARKET_STATUS_ICON_X");
				by = HG.getOffset("OFFSET_MARKET_STATUS_ICON_Y");
				break;
			default:
				bx = HG.getOffset("OFFSET_BLDG_STATUS_ICON_X");
				by = HG.getOffset("OFFSET_BLDG_STATUS_ICON_Y");
				break;
		}
		x += bx;
		y += by;
		if (marker != -1) {
			// The marker bobs with a sine lookup scaled by 65536; the phase comes from the map
			// position so neighbouring markers are out of step.
			Gfx.drawImage(g, x, y + HG.getOffset("OFFSET_GUI_MARKER_AMPLITUDE_Y") * (Util.sinLook(HG.NOW / 2 + this.x * 205887 / 5 + this.y * 205887 / 3) - 65536) / 65536, HG.getImage("IMG_GUI_MARKER"), marker, Graphics.BOTTOM | Graphics.HCENTER);
			if (markerNext < Game.time) marker = -1;
		}
		if (fight != null) {
			fight.paint(g, x, y);
			return;
		}
		// Royal buildings only show a crown
		if (faction == 1) {
			Gfx.drawImage(g, x + HG.getOffset("OFFSET_GUI_CROWN_SHAKE_X") * (Util.sinLook(HG.NOW / 4) - 65536) / 65536, y, HG.getImage("IMG_GUI_CROWN"), 0, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		// "Random" movement
		int phase = this.x * 205887 / 5 + this.y * 205887 / 3;
		final int ay = Util.sinLook(HG.NOW + phase);
		final int ax = Util.cosLook(HG.NOW + phase);
		x += HG.getOffset("OFFSET_BLDG_STATUS_ICON_SHAKE_X") * ax / 65536;
		y += HG.getOffset("OFFSET_BLDG_STATUS_ICON_SHAKE_Y") * ay / 65536;

		// Building needs workers but has none assigned
		if (getMaxWorkers() != 0 && getWorkers() == 0) {
			animated = false;
			Gfx.drawImage(g, x, y, HG.getImage("IMG_STATUS_ICONS"), HG.getImageFrame("FRM_STATUS_ZZ"));
			return;
		}
		// Rows are the ceiling of icons / 3; e.g. 4 icons give 2 rows, and y is moved up by that
		// many row heights so the stack ends at the anchor.
		int numRows = (iconStates.size() / MAX_ICONS_PER_LINE) + (iconStates.size() % MAX_ICONS_PER_LINE == 0 ? 0 : 1);
		y -= numRows * Gfx.getImageHeight(HG.getImage("IMG_STATUS_ICONS")) + (numRows * HG.getOffset("OFFSET_BLDG_STATUS_ICON_SPACING_Y"));
		// Show it!
		for (int ii = 0, i = 0; i < numRows; i++) {
			int rx = x;
			int numIcons = Math.min(MAX_ICONS_PER_LINE, iconStates.size() - ii);
			// Each row is centred by moving left half its width; the last row may hold fewer than
			// three icons.
			rx -= numIcons * (Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS")) + HG.getOffset("OFFSET_BLDG_STATUS_ICON_SPACING_X")) / 2;
			int iii;
			for (iii = ii; iii < ii + numIcons; iii++) {
				int stockframe = iconStocks.elementAt(iii);
				int stateframe = iconStates.elementAt(iii);
				if (stockframe != -1) Gfx.drawImage(g, rx, y, HG.getImage("IMG_CARRY_ICONS"), stockframe);
				Gfx.drawImage(g, rx, y, HG.getImage("IMG_STATUS_ICONS"), stateframe);
				rx += Gfx.getImageWidth(HG.getImage("IMG_STATUS_ICONS")) + HG.getOffset("OFFSET_BLDG_STATUS_ICON_SPACING_X");
			}
			y += Gfx.getImageHeight(HG.getImage("IMG_STATUS_ICONS")) + HG.getOffset("OFFSET_BLDG_STATUS_ICON_SPACING_Y");
			ii = iii;
		}
	}

	public void paintDetailAnimation(Graphics g, int x, int y) {
		// Chimney types only animate while animated is set; FOUNTAIN and BARRACKS have
		// hasPermaAnim and always pass.
		if (!(animated || hasPermaAnim)) return;
		switch (type) {
			case FOUNTAIN:
				if (tech == 1) Gfx.drawImage(g, x + HG.getOffset("OFFSET_WATERFONT_X"), y + HG.getOffset("OFFSET_WATERFONT_Y"), HG.getImage("IMG_WATERFONT"), daughters[0].animation.frame);
				break;
			case BARRACKS:
				if (tech == 0) {
					if (garrison > 0) Gfx.drawImage(g, x + HG.getOffset("OFFSET_CAMPFIRE_X"), y + HG.getOffset("OFFSET_CAMPFIRE_Y"), HG.getImage("IMG_CAMPFIRE"), daughters[0].animation.frame);
				}
				break;
			case UNIVERSITY:
				Gfx.drawImage(g, x, y, HG.getImage("IMG_UNI_LIGHTS"), daughters[0].animation.frame);
				break;
			case HOUSES:
				Gfx.drawImage(g, x + CHIMNEYS_HOUSES_X[tech], y + CHIMNEYS_HOUSES_Y[tech], HG.getImage("IMG_CHIMNEY_SMOKE"), daughters[0].animation.frame);
				break;
			case BAKERY:
				Gfx.drawImage(g, x + CHIMNEYS_BAKERY_X[tech], y + CHIMNEYS_BAKERY_Y[tech], HG.getImage("IMG_CHIMNEY_SMOKE"), daughters[0].animation.frame);
				break;
			case FORGE:
				Gfx.drawImage(g, x + CHIMNEYS_FORGE_X[tech], y + CHIMNEYS_FORGE_Y[tech], HG.getImage("IMG_CHIMNEY_SMOKE"), daughters[0].animation.frame);
				break;
			case COFFEEHOUSE:
				Gfx.drawImage(g, x + CHIMNEYS_COFFEEHOUSE_X[tech], y + CHIMNEYS_COFFEEHOUSE_Y[tech], HG.getImage("IMG_CHIMNEY_SMOKE"), daughters[0].animation.frame);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the overlays of buildings rendered this frame, pruning old icons first. The map uses
	 * an isometric projection: screen x = (x + y) * tilewidth / 2, screen y = (y - x) * tileheight
	 * / 2, minus the camera.
	 */
	public static void paintOverlays(Graphics g) {
		final int ox = Level.tilewidth / 2;
		final int oy = Level.tileheight / 2;
		for (int i = 0; i < pool.size(); i++) {
			Bldg b = (Bldg)Bldg.pool.elementAt(i);
			if (!b.rendered) continue; 
			b.pruneIcons();
			b.paint(g, b.x * ox + b.y * ox - Gui.camX, b.y * oy - b.x * oy - Gui.camY);
		}
	}
	
	public void paintPreview(Graphics g) {
		for (int i = 0; i < daughters.length; i++) if (daughters[i] != null) daughters[i].paintPreview(g);
	}
	// --------------------------------------------------------------------- //
	// Animated Location Markers
	// 
	public void setMarker(int frame, int duration) {
		// The marker disappears in paint() once Game.time passes markerNext.
		this.markerNext = Game.time + duration;
		this.marker = frame;
	}

	// --------------------------------------------------------------------- //
	// Icons
	//
	// Three Vectirs used as parallel lists (stock frame, state frame, time)

	public void addStatusIcon(int stockframe, int stateframe) {
		// Icons are keyed by their stock frame: an existing one gets the new state and a fresh
		// time stamp, otherwise one new entry is appended to each of the three lists.
		int i = iconStocks.indexOf(stockframe);
		if (i != -1) {
			iconStates.setElementAt(stateframe, i);
			iconTimes.setElementAt(Game.time, i);
		}
		else {
			iconStocks.addElement(stockframe);
			iconStates.addElement(stateframe);
			iconTimes.addElement(Game.time);
		}
	}

	public void pruneIcons() {
		if (!(iconStates.size() > 0)) return;
		for (int i = 0; i < iconTimes.size(); i++) {
			// After removing an entry, i steps back so the element that moved into this index is
			// checked too.
			if (Game.time - iconTimes.elementAt(i) > ICON_PRUNE_TIME) {
				iconStocks.removeElementAt(i);
				iconStates.removeElementAt(i);
				iconTimes.removeElementAt(i);
				i--;
			}
		}
	}

	public void clearStatusIcons() {
		iconStates.removeAllElements();
		iconStocks.removeAllElements();
		iconTimes.removeAllElements();
	}

	// --------------------------------------------------------------------- //
	// Accessors
	//
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getTech() {
		return tech;
	}

	/**
	 * Also false when any daughter slot is still empty, such as an unfilled farm extension.
	 */
	public boolean isPlaced() {
		for (int i = 0; i < daughters.length; i++) if (daughters[i] == null || !daughters[i].isPlaced()) return false;
		return true;
	}

	/**
	 * Crucial buildings can never be demolished; otherwise building must be allowed in the game
	 * and for this type.
	 */
	public boolean demolishable() {
		return !crucial && Game.buildingAllowed && Data.ALLOWED[type];
	}

	// --------------------------------------------------------------------- //
	//
	public static String getName(final int type, final int tech) {
		// Building types map to their base name id plus tech; the ids 16, 32, 96 and 112 name
		// other placeables such as pigsty and field; anything else gives null.
		switch (type) {
			case 16: return Language.get(75);
			case 32: return Language.get(89);
			case 96: return Language.get(25);	// Pigsty
			case 112: return Language.get(14);	// Field
			default: if (type < TYPES) return Language.get(Bldg.bldgnames[type] + tech);
		}
		return null;
	}

	public static int getAmbientSound(final int type) {
		switch (type) {
			case FARM:
					// Util.random(3) gives one of three farm sounds; barracks always return the
					// same one.
					switch (Util.random(3)) {
						case 0: return 14;
						case 1: return 15;
						case 2: return 20;
					}
			case BARRACKS:
				return 38;
		}
		return -1;
	}

	// --------------------------------------------------------------------- //
	// Serialization
	//
	public static Bldg restore(DataInputStream in) throws IOException {
		final int t = in.readByte();
		final int tech = in.readByte();
		final int techInitial = in.readByte();
		final int faction = in.readByte();
		Bldg b = Bldg.make(t, tech, faction);
		b.techInitial = techInitial;
		// Position, like the other byte fields, comes back as a signed byte, so it only survives
		// the round trip in the range -128..127.
		b.validate(in.readByte(), in.readByte());
		if (b.type == FARM) {
			for (int i = 1; i < b.daughters.length; i++) {
				// Each farm extension is rebuilt from its stored type: 112 gives a field, any
				// other value a pigsty, replacing those make() created; its stored data/aux are
				// restored after place().
				b.daughters[i] = (in.readShort() == 112 ? Detail.makeField(b) : Detail.makePigsty(b));
				b.daughters[i].validate(in.readByte(), in.readByte());
				b.daughters[i].place();
                b.daughters[i].data = in.readInt();
				b.daughters[i].aux = in.readInt();
			}
		}
		b.construction = in.readByte();
		b.constructionInitial = in.readByte();
		// Only sites store costs; a finished building comes back with costs null.
		if (!b.constructionFinished()) b.costs = Util.readArray(in);
		b.place();
		// Reapplied after place() so the images match the restored construction state.
		b.applyDaughterImages();
		return b;
	}

	/**
	 * Writes type, tech, initial tech, faction and position as bytes, then the farm extensions and
	 * the construction state; restore() reads them in exactly this order.
	 */
	public void serialize(DataOutputStream out) throws IOException {
		out.writeByte(type);
		out.writeByte(tech);
		out.writeByte(techInitial);
		out.writeByte(faction);
		out.writeByte(x);
		out.writeByte(y);
		if (type == FARM) {
			// Reads daughters[i].type for every extension slot, so each slot is expected to hold a
			// Detail.
			for (int i = 1; i < daughters.length; i++) {
				out.writeShort(daughters[i].type);
				out.writeByte(daughters[i].getX());
				out.writeByte(daughters[i].getY());
                out.writeInt(daughters[i].data);
				out.writeInt(daughters[i].aux);
			}
		}
		out.writeByte(construction);
		out.writeByte(constructionInitial);
        if (!constructionFinished()) {
            // Deliver materials that are undelivered atm
            // This does _not_ affect stockpile! (It's still in the hands of the carriers, so this is no adulteration!)
            // Nothing is delivered to a tech 0 Woodchuck site, so skip it
            if (!(type == WOODCHUCK && tech == 0)) {
                // Folds each worker's current haul back into costs, so goods in transit are saved
                // as still undelivered; this changes costs on the live building as well.
                for (int i = 0; i < workers.length; i++) if (workers[i] != null) addMaterial(workers[i].haul);
            }
			Util.writeArray(out, costs);
		}
	}

	/**
	 * Writes the building count first so restorePool() knows how many records follow.
	 */
	public static void serializePool(DataOutputStream out) throws IOException {
		out.writeInt(Bldg.pool.size());
		for (int i = 0; i < Bldg.pool.size(); i++) ((Bldg)Bldg.pool.elementAt(i)).serialize(out);
	}

	public static void restorePool(DataInputStream in) throws IOException {
		int i = in.readInt();
		while (i-- > 0) Bldg.restore(in);
	}

	private final static void logMessage(String msg) {
	}

	public void assignDaughterImages() {
	}

}

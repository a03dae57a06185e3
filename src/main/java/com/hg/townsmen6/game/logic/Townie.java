/*
 * Inhabitants, plus static vectors grouping them by role. make adds a townie to townies and to its
 * role's vectors. setWork and setHome keep the slackers and homeless vectors in step, and setHome
 * also keeps the home's garrison count. setPosition re-inserts the townie into Level.order, and
 * reset empties every vector.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.content.Data;
import com.hg.townsmen6.util.Gfx;

import java.util.Vector;

/**
 * Inhabitants. type: 0 man, 1 woman, 2 soldier, 3 propagandie, 4 royal.
 */
public class Townie {

	public static Vector townies = new Vector();
	public static Vector women = new Vector();
	public static Vector slackers = new Vector();		// Men without work
	public static Vector homeless = new Vector();		// Men without a home
	public static Vector soldiers = new Vector();
	public static Vector soldiers_homeless = new Vector();
	public static Vector propagandies = new Vector();
	public static Vector propagandies_homeless = new Vector();
	public static Vector royals = new Vector();

	public int type;
	public Bldg home;
	public Bldg work;
	public int project;
	public Detail resource;
	public int[] tasklist;
	public int wait;
	public int haul = -1;	// Stock carried, -1 for none
	/**
	 * Integer.MIN_VALUE until setPosition places the townie.
	 */
	public int x = Integer.MIN_VALUE;
	public int y = Integer.MIN_VALUE;

	public static Townie make(final int type) {
		Townie t = new Townie();
		t.type = type;
		townies.addElement(t);
		switch (type) {
			case 0:
				slackers.addElement(t);
				homeless.addElement(t);
				break;
			case 1:
				women.addElement(t);
				break;
			case 2:
				soldiers.addElement(t);
				soldiers_homeless.addElement(t);
				break;
			case 3:
				propagandies.addElement(t);
				propagandies_homeless.addElement(t);
				break;
			case 4:
				royals.addElement(t);
				break;
		}
		return t;
	}

	public static void reset() {
		townies.removeAllElements();
		women.removeAllElements();
		slackers.removeAllElements();
		homeless.removeAllElements();
		soldiers.removeAllElements();
		soldiers_homeless.removeAllElements();
		propagandies.removeAllElements();
		propagandies_homeless.removeAllElements();
		royals.removeAllElements();
	}

	public void setWork(Bldg b) {
		work = b;
		// Only men are tracked as slackers.
		if (type != 0) return;
		slackers.removeElement(this);
		// Removing first means a man is never listed twice, whatever his previous work was.
		if (b == null) slackers.addElement(this);
	}

	/** Soldiers, propagandies and royals count in their home's garrison. */
	public void setHome(Bldg b) {
		// Types 2 to 4 count in their home's garrison; the check keeps the count from dropping
		// below 0.
		if (type > 1 && home != null && home.garrison > 0) home.garrison--;
		home = b;
		if (type > 1 && b != null) b.garrison++;
		// Women and royals have no homeless vector, so for them only the home and the garrison
		// change.
		Vector v = type == 0 ? homeless : type == 2 ? soldiers_homeless : type == 3 ? propagandies_homeless : null;
		if (v == null) return;
		v.removeElement(this);
		if (b == null) v.addElement(this);
	}

	public void assignTasklist(int[] tasklist) {
		this.tasklist = tasklist;
	}

	public void setPosition(final int x, final int y) {
		// Removed first because addToDrawingOrder sorts by y - x at insertion, so a moved townie
		// must be inserted again at its new depth.
		removeFromDrawingOrder();
		this.x = x;
		this.y = y;
		Game.level.addToDrawingOrder(this);
	}

	public void removeFromDrawingOrder() {
		Game.level.order.removeElement(this);
	}

	public void paint(Graphics g, final int x, final int y) {
		// The frame is the townie's type, one picture per role.
		Gfx.drawImage(g, x + Level.tilewidth / 2, y + Level.tileheight / 2, HG.getImage("IMG_TOWNIES"), type, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public static void findSoldierHomes() {
		findHomes(soldiers_homeless, Bldg.barracks);
	}

	public static void findPropagandieHomes() {
		findHomes(propagandies_homeless, Bldg.coffeehouses);
	}

	// Fills each home up to its garrison
	private static void findHomes(Vector homeless, Vector homes) {
		// setHome with a building removes the townie from its homeless vector, so firstElement
		// moves on each time. For example, a tech 1 barracks holds up to 6; with 4 in its
		// garrison, two are moved in.
		for (int i = 0; i < homes.size(); i++) {
			Bldg b = (Bldg)homes.elementAt(i);
			while (!homeless.isEmpty() && b.garrison < Data.getMaxGarrison(b.type, b.tech)) ((Townie)homeless.firstElement()).setHome(b);
		}
	}
}

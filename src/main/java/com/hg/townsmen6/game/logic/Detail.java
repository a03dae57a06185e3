/*
 * A single-tile object, such as a rock, a ruin, a building tile or a farm extension, recorded in
 * Level.taken and Level.order. validate stores the position and asks Level.isFree. place uses that
 * stored position, so it must follow validate, and revoke undoes it. paint draws either the
 * construction-site image or the detail's own image, and marks the owning building as rendered.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Gfx;

/**
 * One tile's worth of a building, an extension, a rock or a ruin.
 */
public class Detail implements Placeable {

	public int type;		// 16 rock, 32 ruin, 48 building, 64 market stall, 80 farm, 96 pigsty, 112 field, 128 fisher, 144 quarry
	public int flags;
	public Animation animation;
	public int data;		// Construction-site image while not 0...
	public int aux;			// ...and its frame
	public Bldg owner;
	/**
	 * Integer.MIN_VALUE until the first validate.
	 */
	private int x = Integer.MIN_VALUE;
	private int y = Integer.MIN_VALUE;
	private int image;
	private int frame;
	/**
	 * -1 means not placed; isPlaced and revoke rely on it.
	 */
	private int tile = -1;	// Tile taken while placed

	private static Detail make(final int type, Bldg owner) {
		Detail d = new Detail();
		d.type = type;
		d.owner = owner;
		return d;
	}

	public static Detail makeBldg(Bldg b) {
		return make(48, b);
	}

	public static Detail makeMarket(Bldg b) {
		return make(64, b);
	}

	public static Detail makeFarm(Bldg b) {
		return make(80, b);
	}

	public static Detail makePigsty(Bldg b) {
		Detail d = make(96, b);
		d.setImage(HG.getImage("IMG_DETAIL_FARM_EXT"), HG.getImageFrame("FRM_PIGSTY"));
		return d;
	}

	public static Detail makeField(Bldg b) {
		Detail d = make(112, b);
		d.setImage(HG.getImage("IMG_DETAIL_FARM_EXT"), HG.getImageFrame("FRM_FIELD"));
		return d;
	}

	public static Detail makeFisher(Bldg b) {
		return make(128, b);
	}

	public static Detail makeQuarry(Bldg b) {
		return make(144, b);
	}

	public static Detail makeRock() {
		Detail d = make(16, null);
		d.setImage(HG.getImage("IMG_DETAIL_ROCK"), 0);
		return d;
	}

	public static Detail makeRuin(final boolean large) {
		Detail d = make(32, null);
		d.setImage(HG.getImage("IMG_DETAIL_RUIN"), large ? 1 : 0);
		return d;
	}

	public void setImage(final int image, final int frame) {
		this.image = image;
		this.frame = frame;
	}

	public boolean validate(final int x, final int y) {
		this.x = x;
		this.y = y;
		// isFree accepts a tile already held by this detail, so a placed detail validates again at
		// its own tile.
		return Game.level.isFree(x, y, this);
	}

	public boolean place() {
		// Revoking first frees the old tile and removes the old entry from the drawing order, so a
		// moved detail is never listed twice.
		revoke();
		// Row-major index; for example, with width 40, (3, 2) gives 83.
		tile = y * Game.level.width + x;
		Game.level.taken[tile] = this;
		Game.level.addToDrawingOrder(this);
		return true;
	}

	public void revoke() {
		if (tile == -1) return;
		// Clears the tile only while it still holds this detail, leaving any other occupant in
		// place.
		if (Game.level.taken[tile] == this) Game.level.taken[tile] = null;
		Game.level.order.removeElement(this);
		tile = -1;
	}

	public boolean isPlaced() {
		return tile != -1;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** Draws the detail with the tile's left corner at (x, y). */
	public void paint(Graphics g, final int x, final int y) {
		// Anchors at the tile's middle, and the image hangs bottom-centred from it.
		final int ax = x + Level.tilewidth / 2;
		final int ay = y + Level.tileheight / 2;
		// A nonzero data replaces the detail's own image while a construction site is shown.
		if (data != 0) Gfx.drawImage(g, ax, ay, data, aux, Graphics.BOTTOM | Graphics.HCENTER);
		// A windmill's sails turn with its animation
		else Gfx.drawImage(g, ax, ay, image, animation != null && animation.kind == Animation.WINDMILL ? animation.frame : frame, Graphics.BOTTOM | Graphics.HCENTER);
		if (owner == null) return;
		owner.rendered = true;
		// Only the first daughter draws the building's animation, so a building spread over
		// several details draws it once per frame.
		if (owner.hasDetailAnim && owner.daughters[0] == this) owner.paintDetailAnimation(g, x, y);
	}

	public void paintPreview(Graphics g) {
		// Uses the same projection as Level.paint plus half a tile. For (3, 2): 5 * 16 + 16 - camX
		// and (-1) * 8 + 8 - camY.
		Gfx.drawImage(g, (x + y) * Level.tilewidth / 2 + Level.tilewidth / 2 - Gui.camX, (y - x) * Level.tileheight / 2 + Level.tileheight / 2 - Gui.camY, image, frame, Graphics.BOTTOM | Graphics.HCENTER);
	}
}

/*
 * Draws a fight marker whose frame switches between 0 and 1 every 250 ms of HG.NOW.
 */
package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.util.Gfx;

/**
 * A fight at a building.
 */
public class Fight {

	public void paint(Graphics g, final int x, final int y) {
		Gfx.drawImage(g, x, y, HG.getImage("IMG_FIGHT"), HG.NOW / 250 % 2, Graphics.BOTTOM | Graphics.HCENTER);
	}
}

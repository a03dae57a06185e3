package com.hg.townsmen6.game.logic;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The map: terrain, which tile is taken, and the drawing order.
 */
public class Level {

	public static final int tilewidth = 32;
	public static final int tileheight = 16;
	private static final byte WATER = 1;

	public int width;
	public int height;
	public boolean restored;	// Set while a saved game is restored
	public byte[] terrain;
	public Object[] taken;		// The Detail on each tile
	public Vector order = new Vector();	// Details and townies, back to front

	/** Reads the terrain and, unless restored, makes the buildings the level starts with. */
	public void load(final String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(Util.class.getResourceAsStream(file), "UTF-8"));
		StringTokenizer size = new StringTokenizer(readLine(in));
		width = Integer.parseInt(size.nextToken());
		height = Integer.parseInt(size.nextToken());
		terrain = new byte[width * height];
		taken = new Object[width * height];
		for (int y = 0; y < height; y++) {
			String row = readLine(in);
			for (int x = 0; x < width; x++) {
				switch (row.charAt(x)) {
					case '~':
						terrain[y * width + x] = WATER;
						break;
					case '^':
						Detail rock = Detail.makeRock();
						rock.validate(x, y);
						rock.place();
						break;
				}
			}
		}
		String line;
		while (!restored && (line = readLine(in)) != null) {
			StringTokenizer t = new StringTokenizer(line);
			Bldg b = Bldg.make(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
			if (!b.validate(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()))) throw new IOException("Building off its tiles: " + line);
			b.place();
		}
		in.close();
	}

	// The next line that is not a comment
	private static String readLine(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null && line.startsWith("#"));
		return line;
	}

	public boolean isWater(final int x, final int y) {
		return terrain[y * width + x] == WATER;
	}

	/** A tile inside the level, not water and not taken by another than o. */
	public boolean isFree(final int x, final int y, Object o) {
		if (x < 0 || y < 0 || x >= width || y >= height || isWater(x, y)) return false;
		return taken[y * width + x] == null || taken[y * width + x] == o;
	}

	/** Places p on the free tile nearest to b within proximity tiles. */
	public void place(Placeable p, final int proximity, Bldg b) {
		int best = -1;
		int bestDistance = proximity + 1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int d = Math.abs(x - b.x) + Math.abs(y - b.y);
				if (d < bestDistance && p.validate(x, y)) {
					best = y * width + x;
					bestDistance = d;
				}
			}
		}
		if (best == -1) return;
		p.validate(best % width, best / width);
		p.place();
	}

	public void addToDrawingOrder(Object o) {
		int i = 0;
		while (i < order.size() && depth(order.elementAt(i)) <= depth(o)) i++;
		order.insertElementAt(o, i);
	}

	// Screen row of a detail or townie: further down is drawn later
	private static int depth(Object o) {
		if (o instanceof Detail) return ((Detail)o).getY() - ((Detail)o).getX();
		return ((Townie)o).y - ((Townie)o).x;
	}

	public void animate() {
		for (int i = 0; i < order.size(); i++) {
			Object o = order.elementAt(i);
			if (o instanceof Detail && ((Detail)o).animation != null) ((Detail)o).animation.advance();
		}
	}

	public void paint(Graphics g) {
		final int ox = tilewidth / 2;
		final int oy = tileheight / 2;
		for (int i = 0; i < order.size(); i++) {
			Object o = order.elementAt(i);
			if (o instanceof Detail) {
				Detail d = (Detail)o;
				d.paint(g, d.getX() * ox + d.getY() * ox - Gui.camX, d.getY() * oy - d.getX() * oy - Gui.camY);
			}
			else {
				Townie t = (Townie)o;
				t.paint(g, t.x * ox + t.y * ox - Gui.camX, t.y * oy - t.x * oy - Gui.camY);
			}
		}
	}
}

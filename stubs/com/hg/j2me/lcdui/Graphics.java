// Stand-in for the J2ME host library's Graphics (outside code that can't be had): J2ME's anchor
// constants over an android.graphics.Canvas, with the one draw call that the game needs.
package com.hg.j2me.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final Canvas canvas;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
	}

	/** Draws the w x h region at (xs, ys) of img with its anchor point at (x, y). */
	public void drawRegion(Bitmap img, int xs, int ys, int w, int h, int x, int y, int anchor) {
		if ((anchor & HCENTER) != 0) x -= w / 2;
		else if ((anchor & RIGHT) != 0) x -= w;
		if ((anchor & VCENTER) != 0) y -= h / 2;
		else if ((anchor & BOTTOM) != 0) y -= h;
		canvas.drawBitmap(img, new Rect(xs, ys, xs + w, ys + h), new Rect(x, y, x + w, y + h), null);
	}
}

/*
 * Loads PNG strips lazily by handle from /img/ on the class path and caches each decoded bitmap in
 * its slot of images. Frames are square, so every size comes from the strip's height, and frame n
 * starts at x = n × height.
 */
package com.hg.townsmen6.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;

/**
 * An image is a strip of square frames, loaded by handle from the class path.
 */
public class Gfx {

	private static Bitmap[] images = new Bitmap[HG.imageNames.length];

	private static Bitmap get(final int img) {
		if (images[img] == null) images[img] = BitmapFactory.decodeStream(Gfx.class.getResourceAsStream("/img/" + HG.imageNames[img] + ".png"));
		return images[img];
	}

	public static int getImageWidth(final int img) {
		return get(img).getHeight();	// Square frames
	}

	public static int getImageHeight(final int img) {
		return get(img).getHeight();
	}

	public static void drawImage(Graphics g, final int x, final int y, final int img, final int frame) {
		drawImage(g, x, y, img, frame, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImage(Graphics g, final int x, final int y, final int img, final int frame, final int anchor) {
		Bitmap b = get(img);
		final int size = b.getHeight();
		// Frame 3 of a strip 16 pixels high is the 16 by 16 region starting at x 48, placed at (x,
		// y) by anchor.
		g.drawRegion(b, frame * size, 0, size, size, x, y, anchor);
	}
}

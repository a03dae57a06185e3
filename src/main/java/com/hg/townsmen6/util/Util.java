/*
 * Small shared helpers: one random source, 16.16 fixed-point sine and cosine computed in floating
 * point, length-prefixed int arrays on data streams, and a loader that turns a UTF-8 class-path
 * text file into a key-to-value table.
 */
package com.hg.townsmen6.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

public class Util {

	private static Random random = new Random();

	/** 0 to n - 1 */
	public static int random(final int n) {
		return random.nextInt(n);
	}

	/** a to b */
	public static int random(final int a, final int b) {
		// random(2, 5) draws nextInt(4), which is 0 to 3, so the result is 2 to 5; b must not be
		// below a.
		return a + random.nextInt(b - a + 1);
	}

	// 16.16 fixed point; angle 205887 is pi
	public static int sinLook(final int angle) {
		// Angle 0 gives 0 here and 65536, which is 1.0, from cosLook; the cast truncates toward
		// zero.
		return (int)(Math.sin(angle / 65536.0) * 65536);
	}

	public static int cosLook(final int angle) {
		return (int)(Math.cos(angle / 65536.0) * 65536);
	}

	public static int[] readArray(DataInputStream in) throws IOException {
		// The count that writeArray puts first is read first, then that many ints.
		int[] a = new int[in.readInt()];
		for (int i = 0; i < a.length; i++) a[i] = in.readInt();
		return a;
	}

	public static void writeArray(DataOutputStream out, int[] a) throws IOException {
		out.writeInt(a.length);
		for (int i = 0; i < a.length; i++) out.writeInt(a[i]);
	}

	/** Reads a class path text file of "key value" lines; lines starting with # are skipped. */
	public static Hashtable readTable(final String file) {
		Hashtable table = new Hashtable();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(Util.class.getResourceAsStream(file), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Only the first space splits, so "a b c" maps "a" to "b c"; lines without a space
				// are dropped, and a later duplicate key replaces the earlier one.
				int i = line.indexOf(' ');
				if (line.startsWith("#") || i == -1) continue;
				table.put(line.substring(0, i), line.substring(i + 1).trim());
			}
			in.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Cannot read " + file, e);
		}
		return table;
	}
}

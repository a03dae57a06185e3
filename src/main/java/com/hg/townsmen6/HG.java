/*
 * Keeps the game's shared static state: the clock read once per frame, the eight stored options,
 * and the name-to-number table read from /data/table.txt when the class loads. init must run
 * before writeOptions, because it sets prefs. paint drives each frame in a fixed order.
 */
package com.hg.townsmen6;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.hg.android.mg.MoreGames;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.util.Util;
import com.hg.townsmen6.util.moregames.MGListener;

import java.util.Enumeration;
import java.util.Hashtable;

public class HG
{
	/**
	 * The clock in ms, read once per frame.
	 */
	public static int NOW;
	/**
	 * Set true once Main has added the ad strip.
	 */
	public static boolean adViewsVisible;
	/**
	 * Image file names by handle; handle 0 is never used.
	 */
	public static String[] imageNames = new String[64];

	// 1 sound, 2 music, 3 effects, 6 vibration, 7 backlight
	private static int[] options = new int[8];
	private static SharedPreferences prefs;
	private static Hashtable table = readTable();


	public static void init(Activity activity)
	{
		prefs = activity.getSharedPreferences("options", Context.MODE_PRIVATE);
		for (int i = 0; i < options.length; i++)
		{
			// An option never stored reads as 1, so on a first run every option holds a nonzero
			// value.
			options[i] = prefs.getInt("option" + i, 1);
		}
	}


	public static int getOption(int i)
	{
		return options[i];
	}


	public static void setOption(int i, int value)
	{
		// Changes only the array; the value is stored when writeOptions runs.
		options[i] = value;
	}


	public static void writeOptions()
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < options.length; i++)
		{
			editor.putInt("option" + i, options[i]);
		}
		// apply writes the preferences in the background and does not report failure.
		editor.apply();
	}


	public static void onMoreGamesClicked()
	{
		MoreGames.displayMoreGames(Main.getInstance(), new MGListener());
	}


	public static int getImage(String name)
	{
		// The table holds Integer values, so an unknown name gets null from get and the unboxing
		// throws a NullPointerException.
		return ((Integer)table.get(name)).intValue();
	}


	public static int getImageFrame(String name)
	{
		return ((Integer)table.get(name)).intValue();
	}


	public static int getOffset(String name)
	{
		return ((Integer)table.get(name)).intValue();
	}


	/**
	 * One frame of the game: the clock, the game's tick, then the level and the building overlays.
	 */
	public static void paint(Graphics g)
	{
		// Set before Game.tick, which measures elapsed game time from NOW.
		NOW = (int)SystemClock.uptimeMillis();
		Game.tick();
		// Cleared before the level paints, because Detail.paint sets each drawn owner's rendered
		// flag, so the flags mark only this frame's buildings.
		Bldg.clearRenderFlags();
		Game.level.paint(g);
		Bldg.paintOverlays(g);
	}


	// The IMG_, FRM_ and OFFSET_ numbers
	private static Hashtable readTable()
	{
		Hashtable text = Util.readTable("/data/table.txt");
		Hashtable numbers = new Hashtable();
		for (Enumeration e = text.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			int value = Integer.parseInt((String)text.get(name));
			numbers.put(name, new Integer(value));
			if (name.startsWith("IMG_"))
			{
				// An IMG_ value indexes imageNames, so it must lie in 0 to 63.
				imageNames[value] = name;
			}
		}
		return numbers;
	}
}

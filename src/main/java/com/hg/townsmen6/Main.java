/*
 * Android activity that hosts the game. onCreate loads the options, stacks the game view above a
 * fixed ad strip, then starts a new or saved game and centres the camera on the level. onPause
 * writes the building pool to game.sav, paint hands every frame to HG.paint, and menu events go to
 * Settings first.
 */
package com.hg.townsmen6;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.game.gui.Gui;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Game;
import com.hg.townsmen6.game.logic.Level;
import com.hg.townsmen6.util.moregames.AdmobBackgroundClickListener;
import com.hg.townsmen6.util.moregames.SimpleAdListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Main extends J2MEActivity
{
	public static int gameOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	public static Class gameActivityClass = Main.class;

	private static final String SAVE_FILE = "game.sav";
	private static final int AD_HEIGHT = 50;	// px


	/**
	 * Brings the given activity to the front.
	 */
	public static void switchActivity(Class activityClass)
	{
		Activity current = getInstance();
		Intent intent = new Intent(current, activityClass);
		// With this flag a running instance of the activity is moved to the front instead of a new
		// one being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		current.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		HG.init(this);
		setRequestedOrientation(gameOrientation);

		// The game view, and below it the ad area: the backdrop shows while no ad is there
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the game view all the height left over after the 50 px ad
		// strip.
		layout.addView(getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		FrameLayout adArea = new FrameLayout(this);
		ImageView backdrop = new ImageView(this);
		backdrop.setBackgroundColor(0xff2a5d8f);
		// Starts hidden; it is handed to the ad's listener below.
		backdrop.setVisibility(View.INVISIBLE);
		backdrop.setOnClickListener(new AdmobBackgroundClickListener());
		AdView adView = new AdView(this);
		adView.setAdListener(new SimpleAdListener(backdrop));
		adArea.addView(backdrop);
		// Added after the backdrop, so the FrameLayout draws the ad over it.
		adArea.addView(adView);
		layout.addView(adArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AD_HEIGHT));
		setContentView(layout);
		getView().setKeepScreenOn(HG.getOption(7) != 0);
		HG.adViewsVisible = true;
		adView.loadAd(new AdRequest());

		// Stays null if the file cannot be opened, and Game.start then begins a new game.
		DataInputStream save = null;
		try
		{
			save = new DataInputStream(openFileInput(SAVE_FILE));
		}
		catch (IOException e)
		{
			// No saved game: a new one starts
		}
		Game.start(save);
		// The level's middle in the middle of the game view
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The level's middle tile (w/2, h/2) projects to ((w+h)/2) * tilewidth/2. For a 40 by 30
		// level on a 480 px wide screen: 70 * 32 / 4 - 240 = 320.
		Gui.camX = (Game.level.width + Game.level.height) * Level.tilewidth / 4 - dm.widthPixels / 2;
		// The ad strip is taken off the screen height because the game view is that much shorter.
		// For 40 by 30 on 800 px: (30 - 40) * 16 / 4 - 375 = -415.
		Gui.camY = (Game.level.height - Game.level.width) * Level.tileheight / 4 - (dm.heightPixels - AD_HEIGHT) / 2;
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// MODE_PRIVATE replaces the previous save on every pause.
			DataOutputStream out = new DataOutputStream(openFileOutput(SAVE_FILE, MODE_PRIVATE));
			// Only the building pool is written; Game.start reads it back through
			// Bldg.restorePool.
			Bldg.serializePool(out);
			out.close();
		}
		catch (IOException e)
		{
			Log.e("Townsmen6", "Saving the game", e);
		}
	}


	@Override
	protected void paint(Graphics g)
	{
		HG.paint(g);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return Settings.onCreateOptionsMenu(this, menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		return Settings.onPrepareOptionsMenu(this, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Settings gets the item first; the superclass sees it only when Settings returns false.
		return Settings.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}

/*
 * Static helpers that an activity calls from its options-menu callbacks. The menu is inflated
 * once, and each item's icon and title are refreshed from the stored options before the menu is
 * shown. Selecting an item flips the matching option, applies its effect and writes the options
 * back. Options 1, 6 and 7 drive the sound, vibration and backlight items, while the info item
 * opens an about dialog instead.
 */
package com.hg.townsmen6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.R;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Language;

public class Settings
{
	/**
	 * Loop group handed back to Sound when sound is switched on; it starts at -1 and is only read
	 * in this class.
	 */
	public static int activeLoopGroup = -1;


	public static boolean onCreateOptionsMenu(Activity caller, Menu menu)
	{
		MenuInflater inflater = caller.getMenuInflater();
		inflater.inflate(R.menu.settings, menu);
		return true;
	}


	public static boolean onPrepareOptionsMenu(Activity caller, Menu menu)
	{
		// Each title joins a label string with string 217 when the option is 0 and string 219
		// otherwise, matching the off or on icon.
		MenuItem item = menu.findItem(R.id.settings_sound);
		if (HG.getOption(1) == 0)
		{
			item.setIcon(R.drawable.settings_sound_off);
			item.setTitle(Language.get(222) + " " + Language.get(217));
		}
		else
		{
			item.setIcon(R.drawable.settings_sound_on);
			item.setTitle(Language.get(222) + " " + Language.get(219));
		}

		item = menu.findItem(R.id.settings_vibra);
		if (HG.getOption(6) == 0)
		{
			item.setIcon(R.drawable.settings_vibra_off);
			item.setTitle(Language.get(227) + " " + Language.get(217));
		}
		else
		{
			item.setIcon(R.drawable.settings_vibra_on);
			item.setTitle(Language.get(227) + " " + Language.get(219));
		}

		item = menu.findItem(R.id.settings_light);
		if (HG.getOption(7) == 0)
		{
			item.setIcon(R.drawable.settings_backlight_off);
			item.setTitle(Language.get(221) + " " + Language.get(217));
		}
		else
		{
			item.setIcon(R.drawable.settings_backlight_on);
			item.setTitle(Language.get(221) + " " + Language.get(219));
		}

		item = menu.findItem(R.id.settings_info);
		item.setTitle(Language.get(214));
		return true;
	}


	public static boolean onOptionsItemSelected(Activity caller, MenuItem item)
	{
		switch (item.getItemId())
		{

			case R.id.settings_sound:
			{
				// Options 1, 2 and 3 are always switched together, so turning sound on sets all
				// three to 1 and turning it off sets all three to 0.
				if (HG.getOption(1) == 0)
				{
					HG.setOption(2, 1);
					HG.setOption(1, 1);
					HG.setOption(3, 1);
					// The loop group is set to -1 first and then to activeLoopGroup; if
					// activeLoopGroup is still -1, the second call repeats the first.
					Sound.setBackgroundLoopGroup(-1);
					Sound.setBackgroundLoopGroup(activeLoopGroup);
				}
				else
				{
					HG.setOption(2, 0);
					HG.setOption(1, 0);
					HG.setOption(3, 0);
					Sound.stopAll();
				}
				HG.writeOptions();
			}
				return true;

			case R.id.settings_vibra:
			{
				if (HG.getOption(6) == 0)
				{
					HG.setOption(6, 1);
				}
				else
				{
					HG.setOption(6, 0);
				}
				HG.writeOptions();
			}
				return true;

			case R.id.settings_light:
			{
				if (HG.getOption(7) == 0)
				{
					HG.setOption(7, 1);
					// The keep-screen-on flag follows option 7 at once, but only when an activity
					// instance exists; the option is saved in either case.
					if (J2MEActivity.getInstance() != null)
					{
						J2MEActivity.getInstance().getView().setKeepScreenOn(true);
					}
				}
				else
				{
					HG.setOption(7, 0);
					if (J2MEActivity.getInstance() != null)
					{
						J2MEActivity.getInstance().getView().setKeepScreenOn(false);
					}
				}
				HG.writeOptions();
			}
				return true;

			case R.id.settings_info:
			{
				Resources res = caller.getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(caller);
				String appName = res.getString(R.string.T_APPNAME);
				// A package whose name contains "free" shows the free app name instead.
				if (caller.getPackageName().contains("free"))
				{
					appName = res.getString(R.string.T_APPNAME_FREE);
				}
				// This value is shown if the package lookup throws NameNotFoundException.
				String version = "1.0.0";
				try
				{
					PackageInfo pinfo = caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0);
					version = pinfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}

				builder.setMessage("\u00a9 2010 " + Language.get(262) + "\n" + appName + " v"
						+ version);

				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				builder.show();
			}
				return true;

		}
		// Unhandled item ids return false so the activity can process them as usual.
		return false;
	}

}

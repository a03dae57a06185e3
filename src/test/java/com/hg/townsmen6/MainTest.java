/*
 * Robolectric tests of Main's settings menu, info dialog and ad backdrop. setUp builds the
 * activity and fills a PopupMenu's menu through onCreateOptionsMenu and onPrepareOptionsMenu;
 * select taps an item and then prepares the menu again, so titles and icons follow the new option
 * values. Options are read through HG.getOption by index: 1 to 3 for sound, 6 for vibration, 7 for
 * backlight. Several tests build a second activity to check that an option survives a restart.
 */
package com.hg.townsmen6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.j2me.R;
import com.hg.townsmen6.sound.Sound;
import com.hg.townsmen6.util.Device;
import com.hg.townsmen6.util.moregames.SimpleAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Main main;
	private Menu menu;

	@Before
	public void setUp() {
		// Every media source gets a 1000 ms duration, so Sound's MediaPlayer can prepare and play
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = Robolectric.buildActivity(Main.class).setup().get();
		// PopupMenu supplies a Menu object that the activity's menu callbacks can fill without an
		// action bar.
		menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
	}

	private void select(int id) {
		assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
		// Preparing again is what refreshes titles and icons after the tap, so assertions read the
		// menu only after this.
		main.onPrepareOptionsMenu(menu);
	}

	/**
	 * Depth-first search of the view tree; it returns the first view of type, or null.
	 */
	private static View find(View v, Class type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View found = find(((ViewGroup)v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void menuFollowsTheOptions() {
		assertEquals(4, menu.size());
		assertEquals("Sound on", menu.findItem(R.id.settings_sound).getTitle().toString());
		assertEquals("Vibration on", menu.findItem(R.id.settings_vibra).getTitle().toString());
		assertEquals("Backlight on", menu.findItem(R.id.settings_light).getTitle().toString());
		assertEquals("Info", menu.findItem(R.id.settings_info).getTitle().toString());
		assertEquals(R.drawable.settings_sound_on, shadowOf(menu.findItem(R.id.settings_sound).getIcon()).getCreatedFromResId());
		// One tap turns sound off, and both the title and the icon flip.
		select(R.id.settings_sound);
		assertEquals("Sound off", menu.findItem(R.id.settings_sound).getTitle().toString());
		assertEquals(R.drawable.settings_sound_off, shadowOf(menu.findItem(R.id.settings_sound).getIcon()).getCreatedFromResId());
	}

	@Test
	public void soundItemFlipsSoundAndLoopAndIsKept() {
		assertTrue(Sound.loop.isPlaying());
		select(R.id.settings_sound);
		// All three sound options are cleared together, so their sum is 0, and the music loop is
		// released to null.
		assertEquals(0, HG.getOption(1) + HG.getOption(2) + HG.getOption(3));
		assertNull(Sound.loop);
		// Still off after a restart: no loop starts
		main = Robolectric.buildActivity(Main.class).setup().get();
		// The new activity reads the stored option, so sound stays off and no loop is created.
		assertEquals(0, HG.getOption(1));
		assertNull(Sound.loop);
		// The existing menu is filled again from the new activity before an item is selected on
		// it.
		main.onCreateOptionsMenu(menu);
		select(R.id.settings_sound);
		// Turning sound back on sets each of the three options to 1.
		assertEquals(3, HG.getOption(1) + HG.getOption(2) + HG.getOption(3));
		assertTrue(Sound.loop.isPlaying());
	}

	@Test
	public void vibrationItemFlipsOptionAndVibration() {
		Vibrator vibrator = (Vibrator)main.getSystemService(Context.VIBRATOR_SERVICE);
		select(R.id.settings_vibra);
		assertEquals(0, HG.getOption(6));
		Device.vibrate(300);
		// With option 6 at 0, Device.vibrate returns before it reaches the Vibrator.
		assertFalse(shadowOf(vibrator).isVibrating());
		select(R.id.settings_vibra);
		assertEquals(1, HG.getOption(6));
		Device.vibrate(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void backlightItemFlipsKeepScreenOn() {
		// Backlight starts on, which keeps the screen on through the game view.
		assertTrue(main.getView().getKeepScreenOn());
		select(R.id.settings_light);
		assertEquals(0, HG.getOption(7));
		assertFalse(main.getView().getKeepScreenOn());
		// Read at start
		main = Robolectric.buildActivity(Main.class).setup().get();
		// The new activity reads option 7 at start, so keep-screen-on stays off.
		assertFalse(main.getView().getKeepScreenOn());
	}

	@Test
	public void infoShowsFreeTitleAndVersion() {
		select(R.id.settings_info);
		// Robolectric records the last dialog shown, so it can be inspected without a handle from
		// Main.
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.endsWith("Town Free v1.4.2"));
		assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissal is posted to the main looper; idling runs it before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backdropFollowsTheAds() {
		ImageView backdrop = (ImageView)find(main.getWindow().getDecorView(), ImageView.class);
		AdView adView = (AdView)find(main.getWindow().getDecorView(), AdView.class);
		// The stand-in has no ad network: the first request fails
		assertEquals(View.VISIBLE, backdrop.getVisibility());
		SimpleAdListener listener = new SimpleAdListener(backdrop);
		adView.setAdListener(listener);
		// Calling onReceiveAd directly acts as a delivered ad, and the listener hides the
		// backdrop.
		listener.onReceiveAd(adView);
		assertEquals(View.INVISIBLE, backdrop.getVisibility());
		// loadAd reports NETWORK_ERROR to the listener, and after an earlier success the backdrop
		// stays hidden.
		adView.loadAd(new AdRequest());
		assertEquals(View.INVISIBLE, backdrop.getVisibility());
	}

	@Test
	public void backdropOpensMoreGamesAndButtonReturns() {
		ImageView backdrop = (ImageView)find(main.getWindow().getDecorView(), ImageView.class);
		// Tapping the backdrop starts MoreGamesWebActivity, which is read back from the activity's
		// queue of started intents.
		backdrop.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreGamesWebActivity.class.getName(), intent.getComponent().getClassName());
		MoreGamesWebActivity web = Robolectric.buildActivity(MoreGamesWebActivity.class, intent).setup().get();
		// Switching to landscape first lets the test see the Back handler restore
		// Main.gameOrientation.
		main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Back goes to the listener, which brings Main to the front with REORDER_TO_FRONT and
		// returns true, so the web screen does not finish.
		find(web.getWindow().getDecorView(), Button.class).performClick();
		// The intent is started from the application context, so it is read from the application's
		// shadow.
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(Main.gameOrientation, main.getRequestedOrientation());
		assertFalse(web.isFinishing());
	}
}

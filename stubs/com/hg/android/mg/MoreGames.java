// Stand-in for the publisher's more-games library (outside code that can't be had): opens the
// more-games screen.
package com.hg.android.mg;

import android.app.Activity;
import android.content.Intent;

public class MoreGames {

	static MoreGamesActivityListener listener;

	/** Starts the more-games screen from caller; listener may be null. */
	public static void displayMoreGames(Activity caller, MoreGamesActivityListener listener) {
		MoreGames.listener = listener;
		caller.startActivity(new Intent(caller, MoreGamesWebActivity.class));
	}
}

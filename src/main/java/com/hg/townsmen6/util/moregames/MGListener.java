/*
 * Listens to the more-games web activity: creation returns false and disposal does nothing, while
 * the webview button restores Main.gameOrientation, switches to the game activity class and
 * returns true.
 */
package com.hg.townsmen6.util.moregames;

import android.webkit.WebView;

import com.hg.android.mg.MoreGamesActivityListener;
import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.townsmen6.Main;

public class MGListener implements MoreGamesActivityListener {

	@Override
	public boolean onCreate(WebView webView) {
		return false;
	}

	@Override
	public void dispose() {}

	@Override
	public boolean onWebviewButton(final MoreGamesWebActivity webviewActivity) {
		Main.getInstance().setRequestedOrientation(Main.gameOrientation);
		Main.switchActivity(Main.gameActivityClass);
		return true;
	}
}

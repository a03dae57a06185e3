// Stand-in for the publisher's more-games library (outside code that can't be had): what the
// more-games screen tells its listener.
package com.hg.android.mg;

import android.webkit.WebView;

public interface MoreGamesActivityListener {
	boolean onCreate(WebView webView);

	/** True when the button was handled; false lets the screen finish. */
	boolean onWebviewButton(MoreGamesWebActivity webviewActivity);

	void dispose();
}

// Stand-in for the publisher's more-games library (outside code that can't be had): a web view
// showing a local page, and a button that hands back to the listener.
package com.hg.android.mg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class MoreGamesWebActivity extends Activity {

	private MoreGamesActivityListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = MoreGames.listener;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		WebView web = new WebView(this);
		web.loadData("<html><body><h3>More games</h3><p>No catalogue is reachable here.</p></body></html>", "text/html", "utf-8");
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null || !listener.onWebviewButton(MoreGamesWebActivity.this)) finish();
			}
		});
		layout.addView(back);
		layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		if (listener != null) listener.onCreate(web);
	}

	@Override
	protected void onDestroy() {
		if (listener != null) listener.dispose();
		super.onDestroy();
	}
}

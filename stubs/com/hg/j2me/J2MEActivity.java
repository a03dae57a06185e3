// Stand-in for the J2ME host library's activity (outside code that can't be had): it keeps the
// running instance and shows one game view whose every frame is handed to paint(Graphics).
package com.hg.j2me;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.hg.j2me.lcdui.Graphics;

public class J2MEActivity extends Activity {

	private static J2MEActivity instance;
	private static final int FRAME_TIME = 40;	// ms between frames

	private View view;

	public static J2MEActivity getInstance() {
		return instance;
	}

	public View getView() {
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				paint(new Graphics(canvas));
				postInvalidateDelayed(FRAME_TIME);
			}
		};
	}

	/** Draws one frame; the game's activity overrides it. */
	protected void paint(Graphics g) {
	}
}

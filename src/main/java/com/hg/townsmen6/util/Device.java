package com.hg.townsmen6.util;

import android.content.Context;
import android.os.Vibrator;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;

public class Device {

	/** Vibrates for ms milliseconds while option 6 (vibration) is on. */
	public static void vibrate(final int ms) {
		if (HG.getOption(6) == 0) return;
		Vibrator v = (Vibrator)J2MEActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) v.vibrate(ms);
	}
}

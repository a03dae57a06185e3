/*
 * Click handler that opens the more-games screen on the current activity, passing null as its
 * second argument.
 */
package com.hg.townsmen6;

import android.view.View;

import com.hg.android.mg.MoreGames;
import com.hg.j2me.J2MEActivity;

public class AdmobBackgroundClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		MoreGames.displayMoreGames(J2MEActivity.getInstance(), null);
	}
}

/*
 * Routes any click on the view it is set on to HG.onMoreGamesClicked.
 */
package com.hg.townsmen6.util.moregames;

import android.view.View;

import com.hg.townsmen6.HG;

public class AdmobBackgroundClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		HG.onMoreGamesClicked();
	}
}

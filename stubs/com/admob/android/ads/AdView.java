// Stand-in for the older ad network SDK (an ad service, not rebuilt), only so that the other
// version's com.hg.townsmen6.SimpleAdListener compiles. No ad network here: nothing to request.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void requestFreshAd() {
	}
}

// Stand-in for the older ad network SDK (an ad service, not rebuilt), only so that the other
// version's com.hg.townsmen6.SimpleAdListener compiles.
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView view);

	void onReceiveRefreshedAd(AdView view);

	void onFailedToReceiveAd(AdView view);

	void onFailedToReceiveRefreshedAd(AdView view);
}

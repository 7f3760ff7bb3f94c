// Stand-in for the ad service (com.google.ads), which no registry serves: it shows no ads.
package com.google.ads;

/** Told when an ad arrives, fails, opens, closes or sends the user out of the app. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}

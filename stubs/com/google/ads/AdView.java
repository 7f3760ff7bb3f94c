// Stand-in for the ad service (com.google.ads), which no registry serves: it shows no ads.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/** A banner that never loads, so it stays empty and measures to no height. */
public class AdView extends RelativeLayout implements Ad {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Fetches nothing, unlike the real banner.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

// Stand-in for the ad service (com.google.ads), which no registry serves: it shows no ads.
package com.google.ads;

/** The size of a banner. */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}

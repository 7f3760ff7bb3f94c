// Stand-in for the ad service (com.google.ads), which no registry serves: it shows no ads.
package com.google.ads;

/** A request for one ad. */
public class AdRequest {
	/** Why an ad was not received; this stand-in never fails. */
	public enum ErrorCode {
	}
}

// Stand-in for the ad service (com.google.ads), which no registry serves: it shows no ads.
package com.google.ads;

/** Any ad that reports to an AdListener. */
public interface Ad {
}

// Stand-in for the ad network's SDK (an ad service, not rebuilt): what an ad is to its listener.
package com.google.ads;

public interface Ad {
}

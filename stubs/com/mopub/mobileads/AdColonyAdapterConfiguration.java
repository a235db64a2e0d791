/*
 * Stand-in for MoPub's AdColony mediation adapter: the app only names this class.
 */
package com.mopub.mobileads;

public class AdColonyAdapterConfiguration {
}

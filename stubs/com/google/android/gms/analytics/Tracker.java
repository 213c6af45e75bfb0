// Stand-in for Google Play services' analytics Tracker (not served here): it sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}

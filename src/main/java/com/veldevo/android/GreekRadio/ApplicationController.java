package com.veldevo.android.GreekRadio;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 *
 * Used to keep references of fragments (like ListFragment, Player Fragment etc) so they can be reached
 * from the MainActivity
 *
 */

public class ApplicationController extends Application {
    /**
     * These fields are null until the fragments set them, so every reader must null-check before
     * use, as RadioMainActivity does.
     */
    FavoritesListFragment favoritesListFragment;
    ChannelsListFragment channelsListFragment;
    RadioPlayerFragment radioPlayerFragment;

    // ga user analytics tracker
    Tracker tracker;
    @Override
    public void onCreate() {
        super.onCreate();

        // read the xml with app ga tracking id
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);

        // enable advertising id collection
        tracker.enableAdvertisingIdCollection(true);

    }

    /**
     * Synchronized so callers on other threads see the tracker written in onCreate.
     */
    synchronized public Tracker getTracker(){
        return tracker;
    }

}

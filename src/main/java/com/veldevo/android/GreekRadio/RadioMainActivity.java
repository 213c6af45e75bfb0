package com.veldevo.android.GreekRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Main activity of the app. Hosts the favorites, radios and player tabs
 *
 */
public class RadioMainActivity extends AppCompatActivity {

    /**
     * Static so the adapters can read it without holding an activity; "" means nothing is playing.
     */
    public static String playingStationURL = "";
    public static MediaPlayer mp;
	public WifiManager.WifiLock wifiLock = null;
    public String mediaPlayerState;

    // the selected station to be played
    public String selectedToPlayStationLocation;
    public String selectedToPlayStationName;
    public String selectedToPlayStationStream;
    public String selectedToPlayStationContent;
    public String selectedToPlayStationId;

    // info for the more menu actions
    public Set<String> listOfFavoritesToDelete = new HashSet<String>();

    // ViewPager for the three pages
    public ViewPager viewPager;

    // variables for the sleep timer
    public boolean sleepTimerIsActive = false;
    /**
     * Counts down once a second; only reaching exactly zero stops playback, so it must be set
     * above zero before starting.
     */
    public int sleepTimerSecondsRemaining;
    public Timer sleepTimer;

    // for Admob
    public static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);


        TabLayout.Tab firstTab = tabLayout.newTab().setText("Favorites");
        firstTab.setIcon(R.drawable.ic_favorite_white_24dp);
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab().setText("Radios");
        secondTab.setIcon(R.drawable.ic_list_white_24dp);
        tabLayout.addTab(secondTab);

        TabLayout.Tab thirdTab = tabLayout.newTab().setText("Player");
        thirdTab.setIcon(R.drawable.ic_radio_white_24dp);
        tabLayout.addTab(thirdTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Create an ad.
        interstitial = new InterstitialAd(RadioMainActivity.this);
        interstitial.setAdUnitId(getString(R.string.admobVideoInterstitialAdId));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // to be able to control volume in the activity
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Create a mediaplayer to stream radio
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Wifi lock will hold a wireless connection alive, even when the screen is off. It will allow
        // the app to continue to stream music while screen is off.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");

        // Register for broadcasts on BatteryManager.EXTRA_PLUGGED state change
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        this.registerReceiver(batteryInfoReceiver, ifilter);

        // check battery status lines
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last battery broadcast, giving the charge state at once.
        Intent batteryStatus = this.registerReceiver(null, ifilter);

        // Are we charging / charged?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        // EXTRA_PLUGGED is 0 on battery, and any plug type counts as charging.
        if (chargePlug != 0) { // device is charging
            // Keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    // BroadcastReceiver to monitor battery state so we turn on/off keepScreenOn flag depending on the charging state
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            if(plugged != 0) {  // we are charging, keep the screen on
                RadioMainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else { // we are NOT charging, turn off the keep screen flag
                RadioMainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    private void deleteFavorites() {

        Context appContext = getApplicationContext();
        String preferencesFileName = getAppPreferencesFileName();
        SharedPreferences myPref = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        // The set is copied when written back below, so the edit is saved only by putStringSet.
        Set<String> stringSetFavorites = myPref.getStringSet("favorites", new HashSet<String>() );

        Iterator<String> itFavoritesToDelete = listOfFavoritesToDelete.iterator();
        while (itFavoritesToDelete.hasNext()) {
            stringSetFavorites.remove( itFavoritesToDelete.next() );
        }

        // save back the favorites
        SharedPreferences.Editor preferencesEditor;
        preferencesEditor = myPref.edit();
        // clear() also removes every other key in this preferences file, not just favorites.
        preferencesEditor.clear();
        preferencesEditor.putStringSet("favorites", stringSetFavorites);
        preferencesEditor.apply();

        // if fragment exists, update it
        if (((ApplicationController) getApplicationContext()).favoritesListFragment != null) {
            // notify favorites listener
            Log.i("RadioMainActivity", "notify favorites change");
            ((ApplicationController) getApplicationContext()).favoritesListFragment.adapter.getFilter().filter("");
        }



        // clear entries to delete
        listOfFavoritesToDelete.clear();
        // Rebuilds the menu, and onCreateOptionsMenu hides delete because the set is now empty.
        invalidateOptionsMenu();  // to rehide the delete option


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_menu, menu);


        if ( listOfFavoritesToDelete != null && listOfFavoritesToDelete.size() > 0 ) {
            menu.findItem(R.id.action_delete_favorites).setVisible(true);

        } else {
            menu.findItem(R.id.action_delete_favorites).setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete_favorites:
                deleteFavorites();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDestroy(){

        // unregister receiver for detecting charging
        unregisterReceiver(batteryInfoReceiver);

        // release the media player on exit
        mp.stop();
        mp.reset();
        mp.release();
        mp = null;

        playingStationURL = "";

        if ( wifiLock.isHeld() )
            wifiLock.release();

        // a running sleep timer would otherwise go on ticking against this destroyed activity
        stopSleepTimer();

        // Gives the volume keys back to the ringer once the activity is gone.
        setVolumeControlStream( AudioManager.STREAM_RING );

        super.onDestroy();
    }

    // get the app name + preference to use it to find the preference file
    public String getAppPreferencesFileName(){
        final Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // Builds the file name as the package name plus "_preferences", for example
        // "com.veldevo.android.GreekRadio_preferences".
        return packageName + "_preferences" ;
    }

    // method to initiate the sleep timer
    public synchronized void startSleepTimer(){
        if( !sleepTimerIsActive) { // timer has not started
            // A cancelled Timer cannot be reused, so a new one is created on each start.
            sleepTimer = new Timer("RadioSleepTimer");
            sleepTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    checkTimer(); // check every second the timer's value
                }
            }, 1000, 1000); // run first after 1 second
            sleepTimerIsActive = true;
        }

    }

    // stop the sleep timer
    public synchronized void stopSleepTimer(){
        if (sleepTimerIsActive) {
            sleepTimer.cancel();
            sleepTimerIsActive = false;
            // Resetting to 0 means a later start must set a new value first, or the first tick
            // goes to -1 and never stops.
            sleepTimerSecondsRemaining = 0;
        }
    }

    // to check state of the timer task, seconds remaining etc
    public synchronized void checkTimer(){
        // Runs on the timer thread, not the UI thread, so UI work below is posted with
        // runOnUiThread, and the count and flag are shared with the UI thread under this lock.
        // A tick that was already running when the timer was stopped leaves the count alone.
        if (!sleepTimerIsActive) return;
        sleepTimerSecondsRemaining--;

        if (sleepTimerSecondsRemaining == 0){ // no more seconds. Time to stop the music
            // call UI thread to do the stop
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // stop the player so we stop the music
                    if ( ((ApplicationController) getApplicationContext()).radioPlayerFragment != null )
                        ( (ApplicationController) getApplicationContext()).radioPlayerFragment.stop();
                }
            });

            // finish the task
            sleepTimer.cancel();
            sleepTimerIsActive = false;

        } else { // there is a next in time
            // call UI thread to update the value
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( ((ApplicationController) getApplicationContext()).radioPlayerFragment != null ){
                        // display new value
                        ( (ApplicationController) getApplicationContext()).radioPlayerFragment.sleepTimerTimeRemaining_TextView.setText(String.format( "%2d:%02d", sleepTimerSecondsRemaining/60, sleepTimerSecondsRemaining % 60) );
                    }

                }
            });
        }


    }
}
